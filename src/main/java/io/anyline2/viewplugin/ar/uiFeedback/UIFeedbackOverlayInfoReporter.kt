/*
 * Collects feedback entries in the order they are reported; hasErrors checks only for the Error
 * level. toJson returns null when nothing was reported, and otherwise an object whose messages
 * array holds each entry's JSON.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import org.json.JSONArray
import org.json.JSONObject

class UIFeedbackOverlayInfoReporter {
    private val entries = ArrayList<UIFeedbackOverlayInfoEntry>()

    fun reportMessage(entry: UIFeedbackOverlayInfoEntry) {
        entries.add(entry)
    }

    fun hasErrors(): Boolean {
        return entries.any { it.level == UIFeedbackOverlayInfoEntry.Level.Error }
    }

    fun toJson(): JSONObject? {
        if (entries.isEmpty()) return null
        return JSONObject().apply {
            val jsonArray = JSONArray()
            entries.forEach {
                jsonArray.put(it.toJson())
            }
            put("messages", jsonArray)
        }
    }
}
