package io.anyline2.viewplugin.ar.config;

/**
 * What an element shows: the text of a TEXT element, or the drawable name of an IMAGE element
 * (empty clears the image).
 */
public class UIFeedbackElementContentConfig {

    private String contentValue = "";

    public String getContentValue() {
        return contentValue;
    }

    public void setContentValue(String contentValue) {
        this.contentValue = contentValue;
    }
}
