/*
 * Holds one serializable text with its confidence; the empty instance has empty text and
 * confidence -1.
 */
package io.anyline.plugin.tire

import kotlinx.serialization.Serializable

@Serializable
data class ResultField(
    val text: String,
    val confidence: Int
) {
    companion object {
        val emptyResultField = ResultField("", -1)
    }
}
