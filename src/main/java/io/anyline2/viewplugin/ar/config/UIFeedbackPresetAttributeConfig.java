package io.anyline2.viewplugin.ar.config;

/**
 * One attribute value a preset entry supplies; a value "$name" takes the value of the enclosing
 * preset's attribute of that name.
 */
public class UIFeedbackPresetAttributeConfig {

    private String attributeName;
    private String attributeValue;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
