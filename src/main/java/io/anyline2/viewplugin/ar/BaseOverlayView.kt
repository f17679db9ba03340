/*
 * The overlay views kept for one visible overlay. Setting invalidated asks the owner to rebuild
 * the views on its next update; shouldBeRemoved tells the owner whether an overlay missing from
 * a scan is to be dropped now.
 */
package io.anyline2.viewplugin.ar

abstract class BaseOverlayView(var visibleOverlay: BaseVisibleOverlay?) {

    var invalidated = false

    abstract fun shouldBeRemoved(): Boolean
}
