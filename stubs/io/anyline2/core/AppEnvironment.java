/*
 * Stand-in for the SDK's native core (a native library that no registry serves): the store of
 * the app environment JSON that the core's other parts read.
 */
package io.anyline2.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppEnvironment {

    private static JSONObject environment;

    private AppEnvironment() {
    }

    public static synchronized void initWithJsonString(String json) {
        try {
            environment = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("app environment is no JSON object: " + e.getMessage());
        }
    }

    static synchronized JSONObject get() {
        return environment;
    }

    public static synchronized void reset() {
        environment = null;
    }
}
