package io.anyline.plugin.config;

/**
 * The "pluginConfig" part of a view plugin's JSON config: the plugin's id, how long to wait
 * before scanning, whether to stop after the first result, and the settings of the plugin kind
 * it holds (OCR or an ID kind).
 */
public class PluginConfig {

    private String id;
    private int startScanDelay = 0;
    private boolean cancelOnResult = false;
    private OcrConfig ocrConfig;
    private UniversalIdConfig universalIdConfig;
    private MrzConfig mrzConfig;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStartScanDelay() {
        return startScanDelay;
    }

    public void setStartScanDelay(int startScanDelay) {
        this.startScanDelay = startScanDelay;
    }

    public boolean getCancelOnResult() {
        return cancelOnResult;
    }

    public void setCancelOnResult(boolean cancelOnResult) {
        this.cancelOnResult = cancelOnResult;
    }

    public OcrConfig getOcrConfig() {
        return ocrConfig;
    }

    public void setOcrConfig(OcrConfig ocrConfig) {
        this.ocrConfig = ocrConfig;
    }

    public UniversalIdConfig getUniversalIdConfig() {
        return universalIdConfig;
    }

    public void setUniversalIdConfig(UniversalIdConfig universalIdConfig) {
        this.universalIdConfig = universalIdConfig;
    }

    public MrzConfig getMrzConfig() {
        return mrzConfig;
    }

    public void setMrzConfig(MrzConfig mrzConfig) {
        this.mrzConfig = mrzConfig;
    }
}
