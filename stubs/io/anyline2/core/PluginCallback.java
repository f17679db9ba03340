/*
 * Stand-in for the native core's PluginCallback (io.anyline2.core, a native library nobody
 * serves): what the scan controller reports while it processes frames, each as JSON text.
 */
package io.anyline2.core;

public interface PluginCallback {

    /**
     * The full frame the result came from, and the result JSON (pluginID, the plugin's result,
     * cropRect, blobKey).
     */
    void onResult(AnylineImage cutoutImage, String jsonResult);

    void onError(String jsonError);

    void onInfo(String jsonEvent);

    void onRunSkipped(String vfResult);

    void onVisualFeedback(String jsonFeedback);
}
