package io.anyline2.viewplugin.ar.config;

import java.util.List;

/**
 * Where an overlay element sits relative to its reference (for UI feedback the cutout): the anchor
 * inside the reference, an optional offset and an optional size. "presets" is only read while
 * presets are resolved; resolution removes it before the config is used.
 */
public class OverlayConfig {

    /**
     * The nine points of the reference an overlay is aligned to, row first: TOP_LEFT puts the
     * overlay's top-left corner on the reference's top-left corner, CENTER centres it.
     */
    public enum OverlayAnchorConfig {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }

    private OverlayAnchorConfig anchor = OverlayAnchorConfig.CENTER;
    private OverlayDimensionConfig offsetDimension;
    private OverlayDimensionConfig sizeDimension;
    private List<UIFeedbackPresetConfig> presets;

    public OverlayAnchorConfig getAnchor() {
        return anchor;
    }

    public void setAnchor(OverlayAnchorConfig anchor) {
        this.anchor = anchor;
    }

    public OverlayDimensionConfig getOffsetDimension() {
        return offsetDimension;
    }

    public void setOffsetDimension(OverlayDimensionConfig offsetDimension) {
        this.offsetDimension = offsetDimension;
    }

    public OverlayDimensionConfig getSizeDimension() {
        return sizeDimension;
    }

    public void setSizeDimension(OverlayDimensionConfig sizeDimension) {
        this.sizeDimension = sizeDimension;
    }

    public List<UIFeedbackPresetConfig> getPresets() {
        return presets;
    }

    public void setPresets(List<UIFeedbackPresetConfig> presets) {
        this.presets = presets;
    }
}
