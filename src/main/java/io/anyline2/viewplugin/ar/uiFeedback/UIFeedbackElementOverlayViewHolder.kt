/*
 * Places one UI feedback element over the camera view and fills it with content. Anchor, offset
 * and size come from the optional overlay config, and fall back to the base holder's values when
 * the config or that field is absent. updateViewContent writes text into a TextView or loads a
 * named drawable into an ImageView. It records missing images in the shared reporter and tells the
 * caller whether the view's size was replaced.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import io.anyline2.viewplugin.ar.OverlayAnchor
import io.anyline2.viewplugin.ar.OverlayDimension
import io.anyline2.viewplugin.ar.OverlayViewHolder
import io.anyline2.viewplugin.ar.config.OverlayConfig
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementContentConfig

class UIFeedbackElementOverlayViewHolder(view: View?, private val overlayConfig: OverlayConfig?) : OverlayViewHolder(view) {
    override fun getAnchor(): OverlayAnchor {
        return overlayConfig?.let { OverlayAnchor(it.anchor) } ?: super.getAnchor()
    }

    override fun getOffset(): OverlayDimension {
        return overlayConfig?.offsetDimension?.let { OverlayDimension(it) } ?: super.getOffset()
    }

    override fun getSize(): OverlayDimension {
        return overlayConfig?.sizeDimension?.let { OverlayDimension(it) } ?: super.getSize()
    }

    /**
     * Returns false when there is no view or the view keeps its size, and true only after an image
     * view's layout was reset to the bitmap size.
     */
    fun updateViewContent(context: Context, elementContent: UIFeedbackElementContentConfig, reporter: UIFeedbackOverlayInfoReporter): Boolean {
        var imageSizeDidChange = false
        getView()?.let { view ->
            when (view) {
                is TextView -> {
                    view.text = elementContent.contentValue
                }

                is ImageView -> {
                    // An empty content value clears the image rather than looking up a resource.
                    if (elementContent.contentValue.isEmpty()) {
                        view.setImageBitmap(null)
                    } else {
                        val resId = context.resources.getIdentifier(elementContent.contentValue, "drawable", context.packageName)
                        // getIdentifier returns 0 when the app package has no drawable with that
                        // name; the image then stays unchanged and only a warning is recorded.
                        if (resId == 0) {
                            reporter.reportMessage(
                                UIFeedbackOverlayInfoEntry(
                                    UIFeedbackOverlayInfoEntry.Level.Warning,
                                    "Image not found for resource ${elementContent.contentValue}."
                                )
                            )
                        } else {
                            val bitmap = BitmapFactory.decodeResource(context.resources, resId)
                            if (bitmap != null) {
                                // size resolves through getSize, so the config's scale types
                                // decide here; if either axis keeps ratio, the view is resized to
                                // the bitmap's pixel width and height.
                                if (size.overlayDimensionConfig.scaleX.scaleType == OverlayScaleConfig.OverlayScaleTypeConfig.KEEP_RATIO ||
                                    size.overlayDimensionConfig.scaleY.scaleType == OverlayScaleConfig.OverlayScaleTypeConfig.KEEP_RATIO){
                                    imageSizeDidChange = true
                                    view.layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
                                }
                                view.setImageBitmap(bitmap)
                            }
                        }
                    }
                }
            }
            // The view is shown after every update, whatever its type or the outcome of the image
            // lookup.
            setVisibility(true)
        }
        return imageSizeDidChange
    }

    fun setVisibility(visible: Boolean) {
        getView()?.let { view ->
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
