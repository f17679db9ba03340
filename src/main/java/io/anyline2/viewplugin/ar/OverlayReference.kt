/*
 * What the square of a visible overlay is measured in. Image: pixels of the scan image (the camera
 * frame as it is delivered), which the overlays view maps onto itself.
 */
package io.anyline2.viewplugin.ar

enum class OverlayReference {
    Image
}
