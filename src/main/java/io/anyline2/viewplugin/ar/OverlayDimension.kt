/*
 * Holds a horizontal and a vertical overlay scale and hands each out as an OverlayScale.
 * asOrderedList decides which axis comes first, and mergeToJson writes each axis into its own
 * nested JSON object through OverlayScale.mergeToJson.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayDimensionConfig
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig

import org.json.JSONException
import org.json.JSONObject

data class OverlayDimension(val overlayDimensionConfig: OverlayDimensionConfig) {

  internal enum class JsonAttributes(val attributeName: String) {
    ScaleX("scaleX"),
    ScaleY("scaleY")
  }

  constructor(
    scaleX: OverlayScale,
    scaleY: OverlayScale
  ) : this(OverlayDimensionConfig().apply {
    this.scaleX = scaleX.overlayScaleConfig
    this.scaleY = scaleY.overlayScaleConfig
  })

  internal fun asOrderedList(): List<Pair<OverlayAxis, OverlayScale>> {
    // When the Y scale is KEEP_RATIO, X comes first and Y second; any other Y type puts Y first,
    // whatever X's type is.
    return if (overlayDimensionConfig.scaleY.scaleType == OverlayScaleConfig.OverlayScaleTypeConfig.KEEP_RATIO) {
      listOf(OverlayAxis.X to OverlayScale(overlayDimensionConfig.scaleX), OverlayAxis.Y to OverlayScale(overlayDimensionConfig.scaleY))
    } else {
      listOf(OverlayAxis.Y to OverlayScale(overlayDimensionConfig.scaleY), OverlayAxis.X to OverlayScale(overlayDimensionConfig.scaleX))
    }
  }

  @Throws(JSONException::class)
  fun mergeToJson(json: JSONObject) {
    // An existing scaleX object is reused so its other keys survive, otherwise a new one is made;
    // put then stores that object under the key.
    json.put(JsonAttributes.ScaleX.attributeName, json.optJSONObject(JsonAttributes.ScaleX.attributeName).let {
      (it ?: JSONObject()).also { scaleX ->
        OverlayScale(overlayDimensionConfig.scaleX).mergeToJson(scaleX)
      }
    })
    json.put(JsonAttributes.ScaleY.attributeName, json.optJSONObject(JsonAttributes.ScaleY.attributeName).let {
      (it ?: JSONObject()).also { scaleY ->
        OverlayScale(overlayDimensionConfig.scaleY).mergeToJson(scaleY)
      }
    })
  }
}
