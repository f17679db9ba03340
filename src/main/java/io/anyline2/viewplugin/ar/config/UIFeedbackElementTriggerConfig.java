package io.anyline2.viewplugin.ar.config;

import java.util.List;

/**
 * The event that shows an element: a scan info whose "name", or a skipped run whose "code", equals
 * name.
 */
public class UIFeedbackElementTriggerConfig {

    public enum Type {
        SCAN_INFO,
        RUN_SKIPPED
    }

    private Type type;
    private String name;
    private List<UIFeedbackPresetConfig> presets;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<UIFeedbackPresetConfig> getPresets() {
        return presets;
    }

    public void setPresets(List<UIFeedbackPresetConfig> presets) {
        this.presets = presets;
    }
}
