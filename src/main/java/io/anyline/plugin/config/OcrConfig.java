package io.anyline.plugin.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The OCR plugin's settings: the trained model files it reads (asset names, for example
 * "a.any") and an optional custom command file.
 */
public class OcrConfig {

    private List<String> models = new ArrayList<>();
    private String customCmdFile;

    public List<String> getModels() {
        return models;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public String getCustomCmdFile() {
        return customCmdFile;
    }

    public void setCustomCmdFile(String customCmdFile) {
        this.customCmdFile = customCmdFile;
    }
}
