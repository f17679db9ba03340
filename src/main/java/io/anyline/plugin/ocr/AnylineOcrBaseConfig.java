/*
 * Serializes a concrete config into a JSON object string by reflecting over its own private
 * fields. Lists and arrays become JSON arrays, maps become JSON objects, and other values are put
 * as they are.
 */
package io.anyline.plugin.ocr;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for an OCR configuration
 *
 */
public abstract class AnylineOcrBaseConfig {

    @Override
    public String toString() {
        // getDeclaredFields covers only the runtime subclass's own fields, so inherited fields are
        // left out.
        Field[] fields = this.getClass().getDeclaredFields();
        JSONObject params = new JSONObject();

        try {
            for (Field field : fields) {
                // Compares all modifiers for equality, so a field that is private static or
                // private final does not match and is skipped.
                if (field.getModifiers() == Modifier.PRIVATE) {
                    field.setAccessible(true);
                    String name =  field.getName();
                    Class<?> type = field.getType();
                    Object value = field.get(this);

                    // Null fields are left out, so their keys are missing from the output.
                    if(value != null) {
                        // True only when the declared type is List itself or one of its
                        // supertypes; a field declared as ArrayList falls through to the later
                        // branches.
                        if (type.isAssignableFrom(List.class)) {
                            JSONArray list = new JSONArray();
                            for(int i = 0; i < ((List) value).size(); i++) {
                                list.put(((List)value).get(i));
                            }
                            params.put(name, list);
                        } else if(value.getClass().isArray()) {
                            JSONArray array = new JSONArray();
                            int length = Array.getLength(value);
                            for (int i = 0; i < length; i++) {
                                array.put(Array.get(value, i));
                            }
                            params.put(name, array);
                        } else if (type.isAssignableFrom(Map.class)) {
                            JSONObject map = new JSONObject();
                            for(Object key: ((Map) value).keySet()) {
                                // Keys are cast to String, and values are stored unchanged.
                                map.put((String) key, ((Map) value).get(key));
                            }
                            params.put(name, map);
                        } else {
                            params.put(name, value);
                        }

                    }
                }
            }
        } catch (IllegalAccessException e) {
            Log.e("AnylineOcrBaseConfig", "could not access field: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("AnylineOcrBaseConfig", "JsonException " + e.getMessage());
        }
        return params.toString();
    }
}
