/*
 * Holds one tire scan result as a serializable data class, with one ResultField per segment of the
 * tire code and the optional segments nullable. A single file-level Json configuration backs
 * toJson, which encodes the whole result, including every nested ResultField. toString returns
 * just the raw code text.
 */
package io.anyline.plugin.tire

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Built once and shared by every toJson call, so the configuration is not rebuilt per call;
 * prettyPrint makes the output indented and multi-line.
 */
private val prettyJson = Json { prettyPrint = true }

/**
 * Specific tire scan results containing details such as the tire width, ratio, etc.
 *
 * @property text contains the recognized tire code, i.e. the raw text of the tire code.
 * @property prettifiedString contains a formatted version of the tire code.
 * @property prettifiedStringWithMeta adds metadata to [prettifiedString], such as if a segment wasn't recognized.
 * @property vehicleType describes what type of vehicle the tire is made for.
 * @property width cross-section width of the tire.
 * @property ratio aspect ratio of height to width - i.e. the height of the tire as a percentage of the width.
 * @property construction the construction type of the tire.
 * @property diameter the diameter of the wheels the tire is made for.
 * @property commercialTire describes what type of commercial vehicle the tire is made for.
 * @property loadIndex e.g. 80 - the maximum load capacity on a tire.
 * @property speedRating the maximum speed the tire is rated for.
 * @property extraLoad the extra load marking of the tire.
 * @property winter e.g. M+S - the winter rating of the tire.
 */

@Serializable
public data class TireScanDetailedResult(
    val text: ResultField,
    val prettifiedString: ResultField?,
    val prettifiedStringWithMeta: ResultField?,
    val vehicleType: ResultField?,
    val width: ResultField,
    val ratio: ResultField,
    val construction: ResultField,
    val diameter: ResultField,
    val commercialTire: ResultField?,
    val loadIndex: ResultField?,
    val speedRating: ResultField?,
    val extraLoad: ResultField?,
    val winter: ResultField?,
) {
    /**
     * Converts the [TireScanDetailedResult] including the [ResultField] data to a string in a JSON format
     */
    public fun toJson(): String = prettyJson.encodeToString(this)

    /**
     * Replaces the generated data-class listing of all thirteen fields, so string templates and
     * logs show only the recognized code; call toJson when the segment details are needed.
     */
    override fun toString(): String {
        return text.text
    }
}
