package io.anyline.plugin.result;

import java.util.ArrayList;
import java.util.List;

/**
 * One barcode found: its decoded text, its format name (a BarcodeFormat name such as "QR_CODE")
 * and its corners in image pixels as x, y pairs in outline order: top-left, top-right,
 * bottom-right, bottom-left.
 */
public class Barcode {

    private String value;
    private String format;
    private List<Integer> coordinates = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public List<Integer> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Integer> coordinates) {
        this.coordinates = coordinates;
    }
}
