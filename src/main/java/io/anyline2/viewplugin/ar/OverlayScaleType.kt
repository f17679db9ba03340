/*
 * Wraps a scale type config and writes its toString text under scaleType.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayScaleConfig

import org.json.JSONException
import org.json.JSONObject

data class OverlayScaleType(val overlayScaleTypeConfig: OverlayScaleConfig.OverlayScaleTypeConfig) {

  internal enum class JsonAttributes(val attributeName: String) {
    ScaleType("scaleType")
  }

  @Throws(JSONException::class)
  fun mergeToJson(json: JSONObject) {
    // An existing scaleType entry wins, so merging into JSON that already names a type leaves it
    // unchanged.
    if (!json.has(JsonAttributes.ScaleType.attributeName)) {
      json.put(JsonAttributes.ScaleType.attributeName, overlayScaleTypeConfig.toString())
    }
  }
}
