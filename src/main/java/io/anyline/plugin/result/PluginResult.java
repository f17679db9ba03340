package io.anyline.plugin.result;

/**
 * The typed form of a scan's result JSON: the id of the plugin that found it, the plugin's
 * result (a barcode result for barcode plugins) and the rectangle of the image it was found in.
 */
public class PluginResult {

    private String pluginID;
    private BarcodeResult barcodeResult;
    private CropRect cropRect;

    public String getPluginID() {
        return pluginID;
    }

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public BarcodeResult getBarcodeResult() {
        return barcodeResult;
    }

    public void setBarcodeResult(BarcodeResult barcodeResult) {
        this.barcodeResult = barcodeResult;
    }

    public CropRect getCropRect() {
        return cropRect;
    }

    public void setCropRect(CropRect cropRect) {
        this.cropRect = cropRect;
    }
}
