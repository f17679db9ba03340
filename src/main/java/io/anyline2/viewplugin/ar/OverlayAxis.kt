/*
 * The axis an overlay offset or size value applies to.
 */
package io.anyline2.viewplugin.ar

enum class OverlayAxis {
    X,
    Y
}
