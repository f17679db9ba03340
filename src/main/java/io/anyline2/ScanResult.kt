/*
 * Wraps one scan. The raw result JSON is parsed into a JSONObject at construction, while the typed
 * PluginResult is decoded again with Moshi on every access. The cutout image is the full image
 * cropped to the plugin result's rectangle, and corrected results are reported under this result's
 * blob key.
 */
package io.anyline2

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import io.anyline.plugin.result.PluginResult
import io.anyline2.image.AnylineImage
import org.json.JSONObject

class ScanResult internal constructor(
    val image: AnylineImage,
    private val resultJson: String,
) {
    val result: JSONObject = JsonParser.getInstance().createJSONFromString(resultJson)
    /**
     * optString returns an empty string when the key is absent.
     */
    val pluginId: String = result.optString("pluginID")
    val blobKey: String = result.optString("blobKey")
    var faceImage: AnylineImage? = null

    /**
     * The crop runs once, on the first read of cutoutImage, and its result is kept; that first
     * read also decodes pluginResult.
     */
    private val cutoutImageLazy = lazy { image.crop(pluginResult.cropRect) }
    val cutoutImage: AnylineImage get() = cutoutImageLazy.value

    /**
     * A JSON null decodes to null and is turned into JsonDataException.
     */
    val pluginResult: PluginResult get() = Moshi.Builder().build().adapter(PluginResult::class.java).fromJson(resultJson) ?: throw JsonDataException()

    /**
     * Reports a corrected result for this blob key
     *
     * @param correctedResult The corrected result
     */
    @Throws(IllegalArgumentException::class)
    fun reportCorrectedResult(correctedResult: String) {
        // The corrected text is sent as a single-entry map under the key "result".
        val resultHashMap = HashMap<String, String>().apply { put("result", correctedResult) }
        CorrectedResultReporting.Factory.getInstance()
            .reportCorrectedResult(blobKey, resultHashMap)
    }

    /**
     * Reports a corrected result for this blob key
     *
     * @param correctedResult The corrected result
     * @param signature       A signature for this blob key
     */
    @Throws(IllegalArgumentException::class)
    fun reportCorrectedResult(correctedResult: String, signature: String?) {
        val resultHashMap = HashMap<String, String>().apply { put("result", correctedResult) }
        CorrectedResultReporting.Factory.getInstance()
            .reportCorrectedResult(blobKey, resultHashMap, signature)
    }

    companion object
}
