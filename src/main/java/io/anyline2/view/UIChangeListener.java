package io.anyline2.view;

import android.util.Pair;

import io.anyline2.viewplugin.ScanViewPlugin;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayViewElementEventContent;

import java.util.List;

/**
 * What a view plugin asks of the view that shows it: cutouts, feedback, brightness, blink and the
 * overlays view for UI feedback elements. The last three have defaults, so a listener without UI
 * feedback support (such as the Mono implementor) need not implement them.
 */
public interface UIChangeListener {

    void delayScanTime(ScanViewPlugin scanViewPlugin);

    /**
     * The feedback points as alternating x, y values (a List of Integer) relative to the region
     * of interest of the plugin.
     */
    void drawVisualFeedback(ScanViewPlugin scanViewPlugin, Object points);

    void onBlinkAnimation();

    void onBrightnessUpdate(int brightness);

    void onCutoutChanged(List<CutoutRect> cutoutRects);

    void onCutoutVisibility(ScanViewPlugin scanViewPlugin, boolean visible);

    void onScanViewPluginStart(ScanViewPlugin scanViewPlugin);

    void onScanViewPluginStop(ScanViewPlugin scanViewPlugin);

    default void onUIFeedbackElementClicked(Pair<ScanViewPlugin, UIFeedbackOverlayViewElementEventContent> event) {
    }

    default void enableOverlaysView(boolean enable) {
    }

    /**
     * The view UI feedback elements are placed on; null when the listener has none.
     */
    default AnylineOverlayView getOverlaysView() {
        return null;
    }
}
