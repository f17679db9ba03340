/*
 * Stand-in for the native core's network status (io.anyline2.core.NetworkStatus, a native library
 * nobody serves).
 */
package io.anyline2.core

enum class NetworkStatus {
    Success,
    Failure
}
