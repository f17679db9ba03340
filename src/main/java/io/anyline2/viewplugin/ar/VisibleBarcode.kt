/*
 * Turns the barcodes of a scan result into overlays anchored to the image, each with an
 * axis-aligned crop rectangle around its four corner points. fromBarcodeResult builds one overlay
 * per barcode from its flat coordinate list, and getBarcodeImage cuts that rectangle out of the
 * scan image that all of them share.
 */
package io.anyline2.viewplugin.ar

import android.graphics.Bitmap

import io.anyline.plugin.result.Barcode
import io.anyline.plugin.result.BarcodeResult
import io.anyline.plugin.result.CropRect
import io.anyline2.ScanResult
import io.anyline2.core.AnylineException
import io.anyline2.model.ALPoint
import io.anyline2.model.ALSquare

class VisibleBarcode(val value: String, val barcode: Barcode, coordinates: ALSquare, private val scanResult: ScanResult) :
    BaseVisibleOverlay(value, coordinates, OverlayReference.Image) {
    /**
     * Bounding box of the four corners: for tl(10,20), tr(110,15), bl(12,80) and br(108,90) it
     * gives x=10, y=15, width=100 and height=75.
     */
    val imageRect: CropRect = CropRect().apply {
        x = minOf(coordinates.tl.x, coordinates.bl.x)
        y = minOf(coordinates.tl.y, coordinates.tr.y)
        width = maxOf(coordinates.tr.x, coordinates.br.x) - x
        height = maxOf(coordinates.bl.y, coordinates.br.y) - y
    }

    @Throws(AnylineException::class)
    fun getBarcodeImage(): Bitmap? {
        // A rectangle that starts at a negative coordinate or has no area yields null instead of a
        // crop.
        if (imageRect.x < 0 || imageRect.y < 0 || imageRect.width <= 0 || imageRect.height <= 0) {
            return null
        }
        val croppedImage = scanResult.image.crop(imageRect)
        return croppedImage.bitmap
    }

    protected fun finalize() {
        // Releases the native source image when this object is garbage collected.
        scanResult.image.coreImage.delete()
    }

    companion object {
        fun fromBarcodeResult(scanResult: ScanResult, barcodeResult: BarcodeResult): List<VisibleBarcode> {
            val list = mutableListOf<VisibleBarcode>()
            for (barcode in barcodeResult.barcodes) {
                val points = listOf(ALPoint(0, 0), ALPoint(0, 0), ALPoint(0, 0), ALPoint(0, 0))
                // Coordinates come as x,y pairs, so index k fills point k/2; more than eight
                // values would index past the four points.
                for (k in barcode.getCoordinates().indices step 2) {
                    points[k / 2].x = barcode.getCoordinates()[k]
                    points[k / 2].y = barcode.getCoordinates()[k + 1]
                }
                // The third and fourth points are passed to ALSquare in swapped order.
                val alSquare = ALSquare(points[0], points[1], points[3], points[2])
                list.add(
                    VisibleBarcode(
                        barcode.value,
                        barcode,
                        alSquare,
                        scanResult
                    )
                )
            }

            return list
        }
    }
}
