/*
 * What a click on a UI feedback element reports: the element's config and its view.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import android.view.View
import io.anyline2.viewplugin.ar.config.UIFeedbackElementConfig

data class UIFeedbackOverlayViewElementEventContent(
    val elementConfig: UIFeedbackElementConfig,
    val view: View
)
