/*
 * The layer over the camera view that holds overlay views. placeOverlayView sizes and positions
 * one holder's view from its anchor, offset and size against a reference rectangle given in this
 * layer's coordinates (for UI feedback the cutout on the visible view), or against a visible
 * overlay's square in scan-image pixels, mapped onto this layer by the view plugin's cutout.
 */
package io.anyline2.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import io.anyline2.viewplugin.ar.BaseOverlayView
import io.anyline2.viewplugin.ar.OverlayAnchor
import io.anyline2.viewplugin.ar.OverlayAxis
import io.anyline2.viewplugin.ar.OverlayDimension
import io.anyline2.viewplugin.ar.OverlayViewHolder
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig.OverlayScaleTypeConfig
import kotlin.math.roundToInt

class AnylineOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Set by the view plugin whose overlays view this is, each time it works out its cutout; its
     * imageToView maps scan-image pixels onto this layer. While it is null they are taken as
     * layer pixels.
     */
    var cutoutRect: CutoutRect? = null

    /** Places the view against the bounds of the overlay's square; nothing for a released one. */
    fun placeOverlayView(overlay: BaseOverlayView, overlayViewHolder: OverlayViewHolder) {
        val points = overlay.visibleOverlay?.coordinates?.points ?: return
        val rect = RectF(points.minOf { it.x }.toFloat(), points.minOf { it.y }.toFloat(),
            points.maxOf { it.x }.toFloat(), points.maxOf { it.y }.toFloat())
        cutoutRect?.imageToView?.mapRect(rect)
        placeOverlayView(rect, overlayViewHolder)
    }

    /**
     * The size and the offset are worked out in the order OverlayDimension gives, so a KEEP_RATIO
     * axis can use the other axis' result. The view's aspect ratio is taken from its current
     * layout size (an image view has its bitmap's), or 1 while it has none. The anchor then
     * aligns the view inside the reference, and the offset moves it from there.
     */
    fun placeOverlayView(referenceRect: RectF, overlayViewHolder: OverlayViewHolder) {
        val view = overlayViewHolder.view ?: return
        val ratio = view.layoutParams?.takeIf { it.width > 0 && it.height > 0 }
            ?.let { it.width.toFloat() / it.height } ?: 1f
        val size = resolve(overlayViewHolder.size, referenceRect, ratio)
        val offset = resolve(overlayViewHolder.offset, referenceRect, ratio)
        val width = size.first.coerceAtLeast(0f)
        val height = size.second.coerceAtLeast(0f)
        val anchor = overlayViewHolder.anchor
        val left = when (anchor.xAnchor) {
            OverlayAnchor.XAnchor.LEFT -> referenceRect.left
            OverlayAnchor.XAnchor.CENTER -> referenceRect.centerX() - width / 2
            OverlayAnchor.XAnchor.RIGHT -> referenceRect.right - width
        } + offset.first
        val top = when (anchor.yAnchor) {
            OverlayAnchor.YAnchor.TOP -> referenceRect.top
            OverlayAnchor.YAnchor.CENTER -> referenceRect.centerY() - height / 2
            OverlayAnchor.YAnchor.BOTTOM -> referenceRect.bottom - height
        } + offset.second
        view.layoutParams = LayoutParams(width.roundToInt(), height.roundToInt()).apply {
            gravity = Gravity.TOP or Gravity.LEFT
            leftMargin = left.roundToInt()
            topMargin = top.roundToInt()
        }
    }

    /** Returns the x and y values of a dimension in pixels. */
    private fun resolve(dimension: OverlayDimension, referenceRect: RectF, ratio: Float): Pair<Float, Float> {
        var x = 0f
        var y = 0f
        dimension.asOrderedList().forEach { (axis, scale) ->
            val value = scale.overlayScaleConfig.scaleValue.toFloat()
            val resolved = when (scale.overlayScaleConfig.scaleType) {
                OverlayScaleTypeConfig.FIXED_PX -> value
                OverlayScaleTypeConfig.OVERLAY -> value * if (axis == OverlayAxis.X) referenceRect.width() else referenceRect.height()
                OverlayScaleTypeConfig.KEEP_RATIO -> value * if (axis == OverlayAxis.X) y * ratio else x / ratio
            }
            if (axis == OverlayAxis.X) x = resolved else y = resolved
        }
        return x to y
    }
}
