/*
 * Base for the callbacks that build, refresh and tear down the views drawn over one detected
 * barcode. The setter for clearTimeoutMills throws for any value outside 500–5000 ms.
 */
package io.anyline2.viewplugin.ar

abstract class BarcodeOverlayListener {

    var clearTimeoutMills: Long = 1000 // In milliseconds:
        set(value) {
            if (value >= 500L && value <= 5000L) {
                field = value
            } else {
                throw Exception("clearTimeoutMills must be between 500ms and 5s")
            }
        }

    abstract fun onCreate(overlayView: BarcodeOverlayView): List<OverlayViewHolder>
    open fun onUpdate(viewHolders: List<OverlayViewHolder>, barcodeOverlayView: BarcodeOverlayView) {}
    open fun onRemove(viewHolders: List<OverlayViewHolder>, barcodeOverlayView: BarcodeOverlayView) {}
}
