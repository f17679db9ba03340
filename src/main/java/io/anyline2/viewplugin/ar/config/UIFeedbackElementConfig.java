package io.anyline2.viewplugin.ar.config;

import java.util.List;

/**
 * One UI feedback element: which view it is, where it sits relative to the cutout, what it shows
 * and which event shows it. An element without a trigger shows its content from the start; one
 * without a view type is a TEXT element.
 */
public class UIFeedbackElementConfig {

    public enum ViewType {
        TEXT,
        IMAGE
    }

    private String id;
    private ViewType viewType;
    private OverlayConfig overlay;
    private UIFeedbackElementContentConfig content;
    private UIFeedbackElementTriggerConfig trigger;
    private List<UIFeedbackPresetConfig> presets;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public OverlayConfig getOverlay() {
        return overlay;
    }

    public void setOverlay(OverlayConfig overlay) {
        this.overlay = overlay;
    }

    public UIFeedbackElementContentConfig getContent() {
        return content;
    }

    public void setContent(UIFeedbackElementContentConfig content) {
        this.content = content;
    }

    public UIFeedbackElementTriggerConfig getTrigger() {
        return trigger;
    }

    public void setTrigger(UIFeedbackElementTriggerConfig trigger) {
        this.trigger = trigger;
    }

    public List<UIFeedbackPresetConfig> getPresets() {
        return presets;
    }

    public void setPresets(List<UIFeedbackPresetConfig> presets) {
        this.presets = presets;
    }
}
