/*
 * Shows the elements of a UI feedback config on the overlays view between start and stop. start
 * adds a TextView or ImageView per element and fills the elements without a trigger; a scan info
 * whose name, or a skipped run whose code, matches an element's trigger fills and shows that
 * element. Elements are placed against the cutout and shown only while the cutout is visible.
 * Messages (missing images) go to the info event of the call that produced them, and clicks on an
 * element go to the click event.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import android.content.Context
import android.graphics.RectF
import android.widget.ImageView
import android.widget.TextView
import io.anyline2.Event
import io.anyline2.view.AnylineOverlayView
import io.anyline2.viewplugin.ar.config.UIFeedbackElementConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementContentConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementTriggerConfig
import org.json.JSONObject

class UIFeedbackOverlays(
    private val context: Context,
    private val view: AnylineOverlayView,
    private val uiFeedbackConfigHolder: UIFeedbackConfigHolder,
    private val clickEvent: Event<UIFeedbackOverlayViewElementEventContent>?,
    private val infoEvent: Event<JSONObject>?
) {

    private class Element(val config: UIFeedbackElementConfig, val viewHolder: UIFeedbackElementOverlayViewHolder) {
        /** Whether the element has content to show: from the start, or once its trigger matched. */
        var active = false
    }

    private val elements = mutableListOf<Element>()
    private var started = false
    private var cutoutRect: RectF? = null
    private var cutoutVisible = false

    /** Does nothing when already started, so a second start keeps the views it made. */
    fun start() {
        if (started) return
        started = true
        val reporter = UIFeedbackOverlayInfoReporter()
        uiFeedbackConfigHolder.elementList.forEach { config ->
            val elementView = when (config.viewType) {
                UIFeedbackElementConfig.ViewType.IMAGE -> ImageView(context)
                else -> TextView(context)
            }
            elementView.setOnClickListener {
                clickEvent?.eventReceived(UIFeedbackOverlayViewElementEventContent(config, elementView))
            }
            val element = Element(config, UIFeedbackElementOverlayViewHolder(elementView, config.overlay))
            element.viewHolder.setVisibility(false)
            view.addView(elementView)
            elements.add(element)
            if (config.trigger == null) show(element, reporter)
        }
        report(reporter, infoEvent)
    }

    fun stop() {
        if (!started) return
        started = false
        elements.forEach { element ->
            element.viewHolder.view?.let {
                it.setOnClickListener(null)
                view.removeView(it)
            }
            element.viewHolder.view = null
        }
        elements.clear()
    }

    fun postScanInfo(scanInfo: JSONObject, infoEvent: Event<JSONObject>?) {
        trigger(UIFeedbackElementTriggerConfig.Type.SCAN_INFO, scanInfo.optString("name"), infoEvent)
    }

    fun postRunSkipped(runSkipped: JSONObject, infoEvent: Event<JSONObject>?) {
        trigger(UIFeedbackElementTriggerConfig.Type.RUN_SKIPPED, runSkipped.optString("code"), infoEvent)
    }

    /**
     * A null rect keeps the last one; without any rect the elements stay hidden. Placing is redone
     * on every visible change, so a moved or resized cutout moves the elements with it.
     */
    fun postCutoutChange(visible: Boolean, cutoutRect: RectF?, infoEvent: Event<JSONObject>?) {
        cutoutRect?.let { this.cutoutRect = RectF(it) }
        cutoutVisible = visible && this.cutoutRect != null
        elements.forEach { element ->
            if (cutoutVisible) place(element)
            element.viewHolder.setVisibility(cutoutVisible && element.active)
        }
    }

    private fun trigger(type: UIFeedbackElementTriggerConfig.Type, name: String, infoEvent: Event<JSONObject>?) {
        if (!started) return
        val reporter = UIFeedbackOverlayInfoReporter()
        elements.filter { it.config.trigger?.type == type && it.config.trigger?.name == name }
            .forEach { show(it, reporter) }
        report(reporter, infoEvent)
    }

    /** Fills the element; an image that took its bitmap's size is placed again. */
    private fun show(element: Element, reporter: UIFeedbackOverlayInfoReporter) {
        element.active = true
        val content = element.config.content ?: UIFeedbackElementContentConfig()
        if (element.viewHolder.updateViewContent(context, content, reporter) && cutoutVisible) {
            place(element)
        }
        element.viewHolder.setVisibility(cutoutVisible)
    }

    private fun place(element: Element) {
        cutoutRect?.let { view.placeOverlayView(it, element.viewHolder) }
    }

    private fun report(reporter: UIFeedbackOverlayInfoReporter, infoEvent: Event<JSONObject>?) {
        reporter.toJson()?.let { infoEvent?.eventReceived(it) }
    }
}
