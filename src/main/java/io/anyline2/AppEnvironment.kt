/*
 * Value object that collects device, app and SDK build details together with the cache and wrapper
 * settings, and serializes them to JSON through toJsonString for the native core. Every property
 * is read once, at construction. getInstance builds a fresh object on each call rather than
 * caching one.
 */
package io.anyline2

import android.os.Build

class AppEnvironment constructor(val cacheConfig: CacheConfig, val wrapperConfig: WrapperConfig) {

    val osVersion: String = "${Build.VERSION.SDK_INT}"
    val deviceType: String = Build.MANUFACTURER + ":" + Build.MODEL
    /**
     * Throws NullPointerException if the UUID factory returns no instance.
     */
    val uuid: String = ManagesUUID.Factory.getInstance()!!.getUUID()
    val anylineBuildNumber = "520000350"
    val anylineVersionNumber = "52.0.1"
    val appBuildNumber: String = ContextUtils.getAppBuildNumber()
    val appVersionNumber: String = ContextUtils.getAppVersionName()
    val appBundleId: String = ContextUtils.getAppPackageName()
    val platform = "android"
    val envPath: String = ContextUtils.getAbsolutePath()
    val maxRunMetricCollectionSize = 1000

    fun toJsonString(): String = JsonParser.getInstance().createJSONFromAppEnvironment(this).toString()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getInstance(
            cacheConfig: CacheConfig = CacheConfig.Preset.Default,
            wrapperConfig: WrapperConfig = WrapperConfig.Native
        ): AppEnvironment {
            return AppEnvironment(cacheConfig, wrapperConfig)
        }
    }
}
