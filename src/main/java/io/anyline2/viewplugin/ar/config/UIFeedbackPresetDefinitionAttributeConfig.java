package io.anyline2.viewplugin.ar.config;

/**
 * An attribute a preset declares: every "elementName" key of its content whose value is "$name"
 * takes the value the preset entry gives.
 */
public class UIFeedbackPresetDefinitionAttributeConfig {

    private String name;
    private String elementName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
}
