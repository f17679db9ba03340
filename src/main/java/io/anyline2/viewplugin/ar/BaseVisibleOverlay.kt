/*
 * Something detected in a scan that overlay views are drawn over: its square and what that
 * square is measured in. The value names the detection; subclasses keep it as they need.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.model.ALSquare

open class BaseVisibleOverlay(value: String, val coordinates: ALSquare, val overlayReference: OverlayReference)
