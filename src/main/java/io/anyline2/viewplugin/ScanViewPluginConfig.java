/*
 * The view side of one view plugin, read from its "viewPluginConfig" JSON object: the cutout
 * (cutoutConfig), the scan feedback (scanFeedbackConfig) and the raw UI feedback configuration
 * (uiFeedbackConfig), which UIFeedbackConfigHolder parses on each start. The object also carries
 * the "pluginConfig" the ScanPlugin reads, so toJsonObject gives back the whole view plugin JSON.
 */
package io.anyline2.viewplugin;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanViewPluginConfig {

    public static final String ATT_VIEW_PLUGIN_CONFIG = "viewPluginConfig";
    public static final String ATT_PLUGIN_CONFIG = "pluginConfig";
    public static final String ATT_CUTOUT_CONFIG = "cutoutConfig";
    public static final String ATT_SCAN_FEEDBACK_CONFIG = "scanFeedbackConfig";
    public static final String ATT_UI_FEEDBACK_CONFIG = "uiFeedbackConfig";

    /**
     * A missing cutoutConfig gives the default cutout.
     */
    public CutoutConfig cutoutConfig = new CutoutConfig();

    public ScanFeedbackConfig scanFeedbackConfig = new ScanFeedbackConfig();

    /**
     * Null when the view plugin has no UI feedback.
     */
    public JSONObject uiFeedbackJsonConfig = null;

    /**
     * The "viewPluginConfig" object as given; null (a JSON without that key) gives the defaults.
     */
    private final JSONObject viewPluginConfig;

    public ScanViewPluginConfig(JSONObject viewPluginConfig) {
        this.viewPluginConfig = viewPluginConfig != null ? viewPluginConfig : new JSONObject();
        JSONObject cutout = this.viewPluginConfig.optJSONObject(ATT_CUTOUT_CONFIG);
        if (cutout != null) {
            cutoutConfig = new CutoutConfig(cutout);
        }
        JSONObject scanFeedback = this.viewPluginConfig.optJSONObject(ATT_SCAN_FEEDBACK_CONFIG);
        if (scanFeedback != null) {
            scanFeedbackConfig = new ScanFeedbackConfig(scanFeedback);
        }
        uiFeedbackJsonConfig = this.viewPluginConfig.optJSONObject(ATT_UI_FEEDBACK_CONFIG);
    }

    /**
     * The view plugin JSON, {"viewPluginConfig": {...}}, as a ScanPlugin reads it; a copy, so
     * changes to it do not reach this config.
     */
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put(ATT_VIEW_PLUGIN_CONFIG, new JSONObject(viewPluginConfig.toString()));
    }
}
