package io.anyline2.viewplugin.ar.config;

import java.util.List;

/**
 * The elements of a UI feedback configuration, as a PRESET definition's resolved content holds
 * them.
 */
public class UIFeedbackConfig {

    private List<UIFeedbackElementConfig> elements;

    public List<UIFeedbackElementConfig> getElements() {
        return elements;
    }

    public void setElements(List<UIFeedbackElementConfig> elements) {
        this.elements = elements;
    }
}
