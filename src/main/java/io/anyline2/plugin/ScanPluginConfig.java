/*
 * Parses plugin JSON into a PluginConfig through the provider factory and gives read access to its
 * id, start delay and cancel-on-result flag, plus conversion back to JSON; a parse IOException is
 * rethrown unchecked.
 */
package io.anyline2.plugin;

import io.anyline.plugin.config.PluginConfig;
import io.anyline2.di.config.PluginConfigProvider;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanPluginConfig {
    private PluginConfig pluginConfig;

    public ScanPluginConfig(JSONObject jsonConfig) {
        try {
            pluginConfig = PluginConfigProvider.Factory.getInstance()
                    .providePluginConfig(jsonConfig);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return pluginConfig.getId();
    }

    public int getStartScanDelay() {
        return pluginConfig.getStartScanDelay();
    }

    public boolean shouldCancelOnResult() {
        return pluginConfig.getCancelOnResult();
    }

    public JSONObject toJsonObject() throws JSONException {
        return PluginConfigProvider.Factory.getInstance().toJsonObject(pluginConfig);
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }
}
