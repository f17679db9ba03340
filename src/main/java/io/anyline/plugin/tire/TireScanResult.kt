package io.anyline.plugin.tire

import android.graphics.PointF

import io.anyline.models.AnylineImage
import io.anyline.plugin.ScanResult

/**
 * TireScanResult class that extends ScanResult. Contains the result string<br></br>
 *
 * getResult: returns the recognized text
 */
open class TireScanResult(
    /**
     * ID of the plugin
     */
    id: String?,
    points: List<PointF>?, confidence: Int?,
    image: AnylineImage?,
    fullImage: AnylineImage?,
    /**
     * The result as a String
     */
    result: String,
    blobKey: String?
) : ScanResult<String>(id, points, confidence, image, fullImage, result, blobKey)
