package io.anyline2.viewplugin;

import io.anyline2.core.AnylineException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One child of a ViewPluginComposite: a ScanViewPlugin built from its entry in the composite's
 * "viewPlugins" array, which knows the composite it belongs to.
 */
public class ViewPluginEntry extends ScanViewPlugin {

    public final ViewPluginComposite composite;

    public ViewPluginEntry(ViewPluginComposite composite, JSONObject jsonObject) throws AnylineException, JSONException {
        super(jsonObject);
        this.composite = composite;
    }
}
