/*
 * Describes the wrapper that hosts the SDK; toJSONObject emits the wrapper name and plugin
 * version, so Flutter gives "name" set to "flutter".
 */
package io.anyline2

import org.json.JSONObject

class WrapperInfo(
    val wrapperType: WrapperType,
    val wrapperPluginVersion: String
) {
    fun toJSONObject(): JSONObject = JSONObject().also { jsonObject ->
        jsonObject.put("name", wrapperType.wrapperName)
        jsonObject.put("pluginVersion", wrapperPluginVersion)
    }

    enum class WrapperType(val wrapperName: String) {
        ReactNative("reactNative"),
        Cordova("cordova"),
        Flutter("flutter"),
        DotNet("dotNet")
    }
}
