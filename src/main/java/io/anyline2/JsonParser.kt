/*
 * Turns the SDK's values into the JSON the core reads, and the core's JSON strings into objects.
 */
package io.anyline2

import org.json.JSONException
import org.json.JSONObject

/**
 * There is one shared instance, reached through getInstance; the constructor is private.
 */
class JsonParser private constructor() {

    /**
     * Each field of the environment goes under its own key, in the form the core reads.
     */
    fun createJSONFromAppEnvironment(appEnvironment: AppEnvironment): JSONObject = JSONObject().apply {
        put("osVersion", appEnvironment.osVersion)
        put("deviceType", appEnvironment.deviceType)
        put("uuid", appEnvironment.uuid)
        put("anylineBuildNumber", appEnvironment.anylineBuildNumber)
        put("anylineVersionNumber", appEnvironment.anylineVersionNumber)
        put("appBuildNumber", appEnvironment.appBuildNumber)
        put("appVersionNumber", appEnvironment.appVersionNumber)
        put("appBundleId", appEnvironment.appBundleId)
        put("platform", appEnvironment.platform)
        put("envPath", appEnvironment.envPath)
        put("maxRunMetricCollectionSize", appEnvironment.maxRunMetricCollectionSize)
        // The cache config is written as its class's simple name, so CacheConfig.Preset.Default
        // gives Default.
        put("cacheConfig", appEnvironment.cacheConfig.javaClass.simpleName)
        // A native app writes wrapper as JSON null; a wrapper writes its info as a nested object.
        when (val wrapperConfig = appEnvironment.wrapperConfig) {
            is WrapperConfig.Native -> put("wrapper", JSONObject.NULL)
            is WrapperConfig.Wrapper -> put("wrapper", wrapperConfig.wrapperInfo.toJSONObject())
        }
    }

    /** A string that is no JSON object gives an empty object. */
    fun createJSONFromString(json: String?): JSONObject = try {
        // Null becomes the empty string, which JSONObject rejects. So null, empty text, malformed
        // text and a JSON array all give an empty object.
        JSONObject(json ?: "")
    } catch (e: JSONException) {
        JSONObject()
    }

    companion object {
        private val instance = JsonParser()

        @JvmStatic
        fun getInstance(): JsonParser = instance
    }
}
