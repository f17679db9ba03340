/*
 * A plain bean for a preset definition's content, filled from JSON through its setters: a list of
 * nested preset entries and four content parts, each with a getter and a setter. Which of the
 * parts is read depends on the definition's Type. None of the fields has a default value, so any
 * part or list the JSON leaves out reads as null, not as an empty list.
 */
package io.anyline2.viewplugin.ar.config;

import java.util.List;

/**
 * A preset's content: the part its kind uses (elements for PRESET, element, trigger or overlay for
 * the others) and presets merged in first.
 */
public class UIFeedbackPresetContentConfig {

    /**
     * Null when the content names no further presets.
     */
    private List<UIFeedbackPresetConfig> presets;
    private List<UIFeedbackElementConfig> elements;
    /**
     * Unlike elements this is a single element, which holds its own overlay, trigger and presets.
     */
    private UIFeedbackElementConfig element;
    private UIFeedbackElementTriggerConfig trigger;
    private OverlayConfig overlay;

    public List<UIFeedbackPresetConfig> getPresets() {
        return presets;
    }

    public void setPresets(List<UIFeedbackPresetConfig> presets) {
        this.presets = presets;
    }

    public List<UIFeedbackElementConfig> getElements() {
        return elements;
    }

    public void setElements(List<UIFeedbackElementConfig> elements) {
        this.elements = elements;
    }

    public UIFeedbackElementConfig getElement() {
        return element;
    }

    public void setElement(UIFeedbackElementConfig element) {
        this.element = element;
    }

    public UIFeedbackElementTriggerConfig getTrigger() {
        return trigger;
    }

    public void setTrigger(UIFeedbackElementTriggerConfig trigger) {
        this.trigger = trigger;
    }

    public OverlayConfig getOverlay() {
        return overlay;
    }

    public void setOverlay(OverlayConfig overlay) {
        this.overlay = overlay;
    }
}
