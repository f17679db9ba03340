package io.anyline.plugin.tire

import android.graphics.PointF

import io.anyline.models.AnylineImage

/**
 * TireSizeScanResult class that extends TireScanResult. Contains the result string<br></br>
 *
 * getResult: returns the text of the detailed result<br></br>
 * getDetailedResult: returns all fields of the result as a [TireScanDetailedResult]
 */
class TireSizeScanResult(
    id: String?,
    points: List<PointF>?,
    confidence: Int?,
    image: AnylineImage?,
    fullImage: AnylineImage?,
    /**
     * The result as a TireScanDetailedResult
     */
    val detailedResult: TireScanDetailedResult,
    blobKey: String?
) : TireScanResult(id, points, confidence, image, fullImage, detailedResult.text.text, blobKey)
