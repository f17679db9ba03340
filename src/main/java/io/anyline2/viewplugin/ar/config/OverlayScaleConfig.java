package io.anyline2.viewplugin.ar.config;

/**
 * One axis of an offset or size: a value and how it is read.
 */
public class OverlayScaleConfig {

    /**
     * FIXED_PX: the value in pixels. OVERLAY: the value times the reference's extent on the same
     * axis (1.0 is the full cutout width or height). KEEP_RATIO: the value times the other axis'
     * result, scaled by the view's own aspect ratio, so the other axis is worked out first.
     */
    public enum OverlayScaleTypeConfig {
        FIXED_PX,
        OVERLAY,
        KEEP_RATIO
    }

    private double scaleValue;
    private OverlayScaleTypeConfig scaleType = OverlayScaleTypeConfig.FIXED_PX;

    public double getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(double scaleValue) {
        this.scaleValue = scaleValue;
    }

    public OverlayScaleTypeConfig getScaleType() {
        return scaleType;
    }

    public void setScaleType(OverlayScaleTypeConfig scaleType) {
        this.scaleType = scaleType;
    }
}
