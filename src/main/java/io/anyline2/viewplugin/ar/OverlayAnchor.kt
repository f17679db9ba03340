/*
 * Wraps one of nine OverlayAnchorConfig positions and lets callers build or read it as a separate
 * horizontal and vertical part. The two-argument constructor maps an (x, y) pair onto a config
 * value, and xAnchor and yAnchor map the config back, so both directions must stay in step when a
 * position is added.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayConfig.OverlayAnchorConfig

import org.json.JSONException
import org.json.JSONObject

data class OverlayAnchor(val overlayAnchorConfig: OverlayAnchorConfig) {

  internal enum class JsonAttributes(val attributeName: String) {
    Anchor("anchor")
  }

  /**
   * Picks the config by horizontal part first, then vertical; for example RIGHT with TOP gives
   * TOP_RIGHT. Both whens cover every enum value, so a new enum constant fails to compile until it
   * is mapped here.
   */
  constructor(yAnchor: YAnchor, xAnchor: XAnchor): this(
    when (xAnchor) {
      XAnchor.LEFT -> {
        when(yAnchor) {
          YAnchor.TOP -> OverlayAnchorConfig.TOP_LEFT
          YAnchor.CENTER -> OverlayAnchorConfig.CENTER_LEFT
          YAnchor.BOTTOM -> OverlayAnchorConfig.BOTTOM_LEFT
        }
      }
      XAnchor.CENTER -> {
        when(yAnchor) {
          YAnchor.TOP -> OverlayAnchorConfig.TOP_CENTER
          YAnchor.CENTER -> OverlayAnchorConfig.CENTER
          YAnchor.BOTTOM -> OverlayAnchorConfig.BOTTOM_CENTER
        }
      }
      XAnchor.RIGHT -> {
        when(yAnchor) {
          YAnchor.TOP -> OverlayAnchorConfig.TOP_RIGHT
          YAnchor.CENTER -> OverlayAnchorConfig.CENTER_RIGHT
          YAnchor.BOTTOM -> OverlayAnchorConfig.BOTTOM_RIGHT
        }
      }
    }
  )

  enum class XAnchor {
    LEFT,
    CENTER,
    RIGHT
  }

  enum class YAnchor {
    TOP,
    CENTER,
    BOTTOM
  }

  /**
   * Taken from the config's column: the three LEFT configs give LEFT, while CENTER and its TOP and
   * BOTTOM neighbours give CENTER.
   */
  internal val xAnchor = when (overlayAnchorConfig) {
    OverlayAnchorConfig.TOP_LEFT, OverlayAnchorConfig.CENTER_LEFT, OverlayAnchorConfig.BOTTOM_LEFT -> XAnchor.LEFT
    OverlayAnchorConfig.TOP_CENTER, OverlayAnchorConfig.CENTER, OverlayAnchorConfig.BOTTOM_CENTER -> XAnchor.CENTER
    OverlayAnchorConfig.TOP_RIGHT, OverlayAnchorConfig.CENTER_RIGHT, OverlayAnchorConfig.BOTTOM_RIGHT -> XAnchor.RIGHT
  }

  /**
   * Taken from the config's row, the reverse of the constructor's inner when; CENTER_RIGHT gives
   * CENTER.
   */
  internal val yAnchor = when (overlayAnchorConfig) {
    OverlayAnchorConfig.TOP_LEFT, OverlayAnchorConfig.TOP_CENTER, OverlayAnchorConfig.TOP_RIGHT -> YAnchor.TOP
    OverlayAnchorConfig.CENTER_LEFT, OverlayAnchorConfig.CENTER, OverlayAnchorConfig.CENTER_RIGHT -> YAnchor.CENTER
    OverlayAnchorConfig.BOTTOM_LEFT, OverlayAnchorConfig.BOTTOM_CENTER, OverlayAnchorConfig.BOTTOM_RIGHT -> YAnchor.BOTTOM
  }

  @Throws(JSONException::class)
  fun mergeToJson(json: JSONObject) {
    // an anchor already present in the json is kept
    if (!json.has(JsonAttributes.Anchor.attributeName)) {
      // Stored as the config's toString text.
      json.put(JsonAttributes.Anchor.attributeName, overlayAnchorConfig.toString())
    }
  }
}
