/*
 * Keeps an asset update's parameters in one map that subclasses fill through setParameter and read
 * back. The map is filled one of two ways: from device and plugin values, or from the JSON form
 * that toJSONObject writes, so a context can be saved and rebuilt. Because setParameter removes a
 * key instead of storing null, the map never holds a null value. Each getter casts its value to
 * String.
 */
package io.anyline2.legacy.trainer;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import io.anyline.Version;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Says which assets an update is for: the plugin (its asset variant), the parameters the trainer
 * matches assets by, and the asset version asked for. It reads and writes the JSON form
 * {"currentAssetVersion": "...", "currentContextParams": {...}}.
 */
public abstract class AssetContext {

    private static final String KEY_VERSION = "currentAssetVersion";
    private static final String KEY_PARAMS = "currentContextParams";
    private static final String KEY_ASSET_VARIANT = "assetVariant";

    protected final Map<String, Object> contextParams = new HashMap<>();
    private String assetVersion;

    protected AssetContext(@NonNull Context context, String assetVariant) {
        this(context, assetVariant, null, null);
    }

    protected AssetContext(@NonNull Context context, String assetVariant, String region) {
        this(context, assetVariant, null, region);
    }

    protected AssetContext(@NonNull Context context, String assetVariant, Version version, String region) {
        setParameter("os", "android");
        // The device's first listed ABI is its preferred one; an empty string stands in when none
        // are listed.
        setParameter("arch", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        setParameter(KEY_ASSET_VARIANT, assetVariant);
        setParameter("region", region);
        // With no version, assetVersion stays null, and toJSONObject then leaves the key out,
        // since org.json's put with a null value removes the key.
        assetVersion = version != null ? version.toString() : null;
    }

    protected AssetContext(@NonNull Context context, JSONObject jsonObject) {
        // The null fallback keeps a missing version as null rather than an empty string.
        assetVersion = jsonObject.optString(KEY_VERSION, null);
        JSONObject params = jsonObject.optJSONObject(KEY_PARAMS);
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                setParameter(key, params.opt(key));
            }
        }
    }

    /** A null value removes the parameter. */
    public void setParameter(String key, Object value) {
        if (value == null) {
            contextParams.remove(key);
        } else {
            contextParams.put(key, value);
        }
    }

    public String getPluginId() {
        return (String) contextParams.get(KEY_ASSET_VARIANT);
    }

    public String getStage() {
        return (String) contextParams.get("stage");
    }

    public String getAssetId() {
        return (String) contextParams.get("assetId");
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_VERSION, assetVersion);
            // The current parameters are copied into a nested object under currentContextParams.
            json.put(KEY_PARAMS, new JSONObject(contextParams));
        } catch (JSONException e) {
            // Rethrown unchecked so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
