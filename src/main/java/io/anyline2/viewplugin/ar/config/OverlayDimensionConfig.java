package io.anyline2.viewplugin.ar.config;

/**
 * A horizontal and a vertical scale, used both for an overlay's offset and for its size. An axis
 * the JSON leaves out is 0 pixels.
 */
public class OverlayDimensionConfig {

    private OverlayScaleConfig scaleX = new OverlayScaleConfig();
    private OverlayScaleConfig scaleY = new OverlayScaleConfig();

    public OverlayScaleConfig getScaleX() {
        return scaleX;
    }

    public void setScaleX(OverlayScaleConfig scaleX) {
        this.scaleX = scaleX;
    }

    public OverlayScaleConfig getScaleY() {
        return scaleY;
    }

    public void setScaleY(OverlayScaleConfig scaleY) {
        this.scaleY = scaleY;
    }
}
