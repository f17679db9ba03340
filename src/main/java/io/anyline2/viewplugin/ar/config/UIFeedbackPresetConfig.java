package io.anyline2.viewplugin.ar.config;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a "presets" array: the preset it names and the values it gives the preset's
 * attributes.
 */
public class UIFeedbackPresetConfig {

    private String presetName;
    private List<UIFeedbackPresetAttributeConfig> presetAttributes = new ArrayList<>();

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public List<UIFeedbackPresetAttributeConfig> getPresetAttributes() {
        return presetAttributes;
    }

    public void setPresetAttributes(List<UIFeedbackPresetAttributeConfig> presetAttributes) {
        this.presetAttributes = presetAttributes;
    }
}
