/*
 * Reads a JSON config asset through AssetUtil and splits it in two: the "viewPlugin" object goes
 * into the plugin config, and the rest goes into the scan-view config. Both getters reload and
 * re-split the asset on every call and store the result in shared fields. Each returns null when
 * no asset name is set or AssetUtil returns null.
 */
package io.anyline.view;

import android.content.Context;

import io.anyline.util.AssetUtil;

import java.io.IOException;

import org.json.JSONObject;

public class AnylineViewConfig {

    private Context context;
    /**
     * A null name makes both getters return null without reading anything.
     */
    private String assetName;
    private JSONObject assetsJson;
    /**
     * Not reset between loads, so if the asset has no "viewPlugin", an earlier value remains.
     */
    private JSONObject viewPluginJson;

    public AnylineViewConfig(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }


    /**
     * Load the ScanView-config for initializing the view
     *
     * @return the view config
     */
    public IAnylineViewConfig getScanViewConfig() {

        // Any failure is rethrown as a RuntimeException. An IOException is wrapped twice: once by
        // the inner catch, then again by this one.
        try {
            boolean configLoaded = false;
            try {
                if (this.assetName != null) {
                    assetsJson = AssetUtil.getAnylineAssetsJson(context, assetName);
                    if (assetsJson != null) {
                        if (assetsJson.optJSONObject("viewPlugin") != null) {
                            viewPluginJson = assetsJson.optJSONObject("viewPlugin");
                            // Removes the plugin part so the scan-view config receives only the
                            // remaining keys.
                            assetsJson.remove("viewPlugin");
                        }
                        configLoaded = true;
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (configLoaded) {
                // Built from the asset JSON without its "viewPlugin" entry.
                return new BaseScanViewConfig(context, assetsJson);
            }
            return null;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Load the ScanViewPlugin-config for initializing the view plugin
     *
     * @return the view config
     */
    public IAnylineViewConfig getScanViewPluginConfig() {

        try {
            boolean configLoaded = false;
            try {
                if (this.assetName != null) {
                    assetsJson = AssetUtil.getAnylineAssetsJson(context, assetName);
                    if (assetsJson != null) {
                        if (assetsJson.optJSONObject("viewPlugin") != null) {
                            viewPluginJson = assetsJson.optJSONObject("viewPlugin");
                            assetsJson.remove("viewPlugin");
                        }
                        configLoaded = true;
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (configLoaded) {
                // Receives viewPluginJson, which may be null or left over from an earlier load
                // when the asset has no "viewPlugin" object.
                return new ScanViewPluginConfig(context, viewPluginJson);
            }
            return null;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
