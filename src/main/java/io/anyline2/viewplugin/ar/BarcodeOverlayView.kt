/*
 * Ties one detected barcode to the view holders its listener builds for it. Create must run first,
 * because update and remove act only on the stored holders. remainingFrames counts how many
 * missing frames the overlay may outlast before it is removed.
 */
package io.anyline2.viewplugin.ar

class BarcodeOverlayView(
    visibleBarcode: VisibleBarcode?,
    private val barcodeOverlayListener: BarcodeOverlayListener,
    private var remainingFrames: Int = 0
) :
    BaseOverlayView(visibleBarcode) {

    internal var viewHolders: List<OverlayViewHolder>? = null
    var visibleBarcode: VisibleBarcode? = visibleBarcode
        set(value) {
            super.visibleOverlay = value
            field = value
        }

    internal fun create(): List<OverlayViewHolder> {
        val views = barcodeOverlayListener.onCreate(this)
        viewHolders = views
        return views
    }

    internal fun remove(removeBarcode: Boolean = true) {
        viewHolders?.let { holder ->
            barcodeOverlayListener.onRemove(holder, this)
            holder.forEach {
                it.view = null
            }
        }
        if (removeBarcode) visibleBarcode = null
    }

    internal fun update() {
        viewHolders?.let {
            barcodeOverlayListener.onUpdate(it, this)
        }
    }

    /**
     * Each call uses up one frame. With the default of 0, the first missed frame returns true.
     * With 2, it returns false twice (2→1, then 1→0) and true on the third.
     */
    override fun shouldBeRemoved(): Boolean {
        if (remainingFrames <= 0) {
            return true
        }
        remainingFrames--
        return false
    }
}
