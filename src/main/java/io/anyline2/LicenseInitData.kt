/*
 * What the core's licence check gets besides the key: the app environment it checks the licence
 * against.
 */
package io.anyline2

object LicenseInitData {
    @JvmStatic
    fun get(): String = AppEnvironment.getInstance().toJsonString()
}
