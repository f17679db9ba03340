/*
 * Holds one detected barcode: its format, value, coordinates, a base64 string and, for PDF417
 * codes, parsed content. The fields are filled through setters after construction and serialized
 * by toJSONObject.
 */
package io.anyline.plugin.barcode;

import androidx.annotation.NonNull;

import io.anyline.opencv.core.Point;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Barcode {
    protected static final String identifier = "ean";
    @NonNull
    protected BarcodeFormat barcodeFormat;

    protected String base64;
    protected List<Point> coordinates;
    protected PDF417 parsedPDF417;
    @NonNull
    protected String value;

    /**
     * Protected, so only this package or subclasses create instances, and they must then set the
     * non-null format and value fields.
     */
    protected Barcode() {
    }

    /**
     * Gets the barcode format of the detected barcode
     *
     * @return The format of the barcode
     */
    public @NonNull
    BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    public String getBase64() {
        return base64;
    }

    public List<Point> getCoordinates() {
        return coordinates;
    }

    public PDF417 getParsedPDF417() {
        return parsedPDF417;
    }

    /**
     * Gets the parsed barcode value.
     *
     * @return The barcode value
     */
    public @NonNull
    String getValue() {
        return value;
    }

    public void setBarcodeFormat(@NonNull BarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setCoordinates(List<Point> coordinates) {
        this.coordinates = coordinates;
    }

    public void setParsedPDF417(PDF417 parsedPDF417) {
        this.parsedPDF417 = parsedPDF417;
    }

    public void setValue(@NonNull String value) {
        this.value = value;
    }

    /**
     * Builds a new object on each call, with the keys value, format, coordinates, base64 and
     * pdf417.
     */
    public JSONObject toJSONObject(){
        JSONObject result;

        result = new JSONObject();

        try {
            result.put("value", this.getValue());
            result.put("format", this.getBarcodeFormat());
            result.put("coordinates", this.getCoordinates());
            // With org.json, putting a null value removes the key, so unset fields and the missing
            // pdf417 data are left out rather than written as null.
            result.put("base64", this.getBase64());
            // only PDF417 barcodes carry parsed data
            result.put("pdf417", this.getParsedPDF417() != null ? this.getParsedPDF417().toJSONObject() : null);
        } catch (JSONException e) {
            // Any JSONException stops the remaining puts and is only printed, so a partly filled
            // object is still returned.
            e.printStackTrace();
        }

        return result;
    }
}
