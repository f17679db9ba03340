package io.anyline2.viewplugin.ar.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundled preset: its id (the name entries refer to), display name, kind, declared attributes
 * and content. The kind says which part of the content is merged where the preset is named.
 */
public class UIFeedbackPresetDefinitionConfig {

    public enum Type {
        PRESET,
        PRESET_ELEMENT,
        PRESET_ELEMENT_TRIGGER,
        PRESET_ELEMENT_OVERLAY
    }

    private String presetId;
    private String name;
    private Type type;
    private List<UIFeedbackPresetDefinitionAttributeConfig> attributes = new ArrayList<>();
    private UIFeedbackPresetContentConfig presetContent;

    public String getPresetId() {
        return presetId;
    }

    public void setPresetId(String presetId) {
        this.presetId = presetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public List<UIFeedbackPresetDefinitionAttributeConfig> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<UIFeedbackPresetDefinitionAttributeConfig> attributes) {
        this.attributes = attributes;
    }

    public UIFeedbackPresetContentConfig getPresetContent() {
        return presetContent;
    }

    public void setPresetContent(UIFeedbackPresetContentConfig presetContent) {
        this.presetContent = presetContent;
    }
}
