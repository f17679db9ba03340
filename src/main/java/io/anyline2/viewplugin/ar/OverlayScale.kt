/*
 * Wraps an OverlayScaleConfig, built from a Float value and an OverlayScaleType, and writes it to
 * JSON.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayScaleConfig

import org.json.JSONException
import org.json.JSONObject

data class OverlayScale(val overlayScaleConfig: OverlayScaleConfig) {

  internal enum class JsonAttributes(val attributeName: String) {
    ScaleValue("scaleValue")
  }

  constructor(scaleValue: Float, scaleType: OverlayScaleType) : this(OverlayScaleConfig().apply {
    // Widened to Double, so 0.1f becomes about 0.10000000149, not 0.1.
    this.scaleValue = scaleValue.toDouble()
    this.scaleType = scaleType.overlayScaleTypeConfig
  })

  @Throws(JSONException::class)
  fun mergeToJson(json: JSONObject) {
    // The value always overwrites an existing key, while the type is added only if absent.
    json.put(JsonAttributes.ScaleValue.attributeName, overlayScaleConfig.scaleValue)
    OverlayScaleType(overlayScaleConfig.scaleType).mergeToJson(json)
  }
}
