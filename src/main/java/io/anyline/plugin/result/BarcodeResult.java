package io.anyline.plugin.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The barcodes one scan found, as the result JSON holds them under "barcodeResult".
 */
public class BarcodeResult {

    private List<Barcode> barcodes = new ArrayList<>();

    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<Barcode> barcodes) {
        this.barcodes = barcodes;
    }
}
