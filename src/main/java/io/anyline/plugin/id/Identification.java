/*
 * Builds an identity result from a raw scan result by parsing its "resultJson" string in the
 * package-private constructor. The JSON's layoutDefinition object supplies type, country and
 * layout name, and each entry under "result" supplies a field's text and confidence. Texts go into
 * resultData and confidences go into fieldConfidences. The accessors only read resultData and the
 * layout data, which never change after construction.
 */
package io.anyline.plugin.id;

import io.anyline.models.AnylineRawResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Identification extends ID<UniversalIdFieldConfidences> {

    String layoutType;
    String layoutCountry;
    String layoutName;
    LayoutDefinition layoutDefinition;

    /**
     * Raw map from field name to text, returned as a Map<String, String> by getResultData through
     * an unchecked conversion.
     */
    HashMap resultData = new HashMap<>();

    Identification(AnylineRawResult result) {

        List<String> fieldNames = new ArrayList<>();
        fieldConfidences = new UniversalIdFieldConfidences();

        // Without a "resultJson" entry, resultData stays empty and layoutDefinition stays null.
        if (result.getCoreResult().hasResult("resultJson")) {
            String resultJson = result.getResult("resultJson");
            try {
                JSONObject o = new JSONObject(resultJson);
                JSONObject ld = (JSONObject) o.opt("layoutDefinition");
                if (ld != null) {
                    layoutType = ld.optString("type");
                    layoutCountry = ld.optString("country");
                    layoutName = ld.optString("layout");
                }
                layoutDefinition = new LayoutDefinition(layoutType, layoutCountry, layoutName);
                JSONObject resultJsonObject = o.optJSONObject("result");
                if (resultJsonObject == null) resultJsonObject = new JSONObject();
                // For an entry such as {"field":{"text":"ABC","confidence":87}}, resultData maps
                // field to "ABC" and the confidences record 87. optString and optInt give "" and 0
                // for missing keys.
                Iterator<String> it = resultJsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject entry = resultJsonObject.optJSONObject(key);
                    String value = entry.optString("text");
                    int confidence = entry.optInt("confidence");
                    resultData.put(key, value);
                    fieldConfidences.addField(key, confidence);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @return A list of names of the fields contained within this identity document
     */
    public List<String> getFieldNames() {
        // Returns a fresh copy on each call, ordered by the HashMap, not by the JSON order.
        return new ArrayList<>(resultData.keySet());
    }

    /**
     * @return The layoutDefinition of the scanned ID Document
     */
    public LayoutDefinition getLayoutDefinition() {
        return layoutDefinition;
    }

    /**
     * @return A map containing all fields and values of this identity document
     */
    public Map<String, String> getResultData() {
        return resultData;
    }

    /**
     * Gets a result value by a field name
     *
     * @param fieldName The name of the field to get the result of
     * @return A result value for the given field name
     */
    public String getValue(String fieldName) {
        // Returns null for a field that is not present.
        return (String) resultData.get(fieldName);
    }

    /**
     * Checks if the result data contains a field with the given fieldname and returns true in this case
     *
     * @param fieldName The name of the field to test if it's included in this identity document
     * @return True if the field is contained within this identity document
     */
    public boolean hasField(String fieldName) {
        return resultData.containsKey(fieldName);
    }

}
