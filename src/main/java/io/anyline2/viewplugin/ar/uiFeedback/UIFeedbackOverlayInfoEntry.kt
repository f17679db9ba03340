/*
 * Holds one feedback message with a level and converts it to and from a JSON object with level and
 * message keys.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import org.json.JSONException
import org.json.JSONObject

data class UIFeedbackOverlayInfoEntry(val level: Level, val message: String) {

    enum class Level {
        Info,
        Warning,
        Error;
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("level", level.name)
            put("message", message)
        }
    }

    companion object {

        @JvmStatic
        fun fromJson(json: JSONObject): UIFeedbackOverlayInfoEntry {
            return UIFeedbackOverlayInfoEntry(
                    level = json.optString("level").let {
                        when (it) {
                            "Warning" -> Level.Warning
                            "Error" -> Level.Error
                            else -> Level.Info
                        }
                    },
                    message = json.optString("message")
            )
        }

    }


}
