/*
 * Provides a transparent WebView overlay that loads a bundled HTML page and draws scan cutouts and
 * feedback shapes by running JavaScript built by JSUtil. Scripts run only after that page has
 * finished loading, and earlier calls are dropped. initConfig sets up masks and per-plugin configs
 * for single or composite view plugins. Shape points are mapped from cutout-relative coordinates
 * into view coordinates and resent only when they move by more than a small threshold.
 */
package io.anyline2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.anyline2.camera.CameraView;
import io.anyline2.model.ALPoint;
import io.anyline2.model.ALRect;
import io.anyline2.util.JSUtil;
import io.anyline2.viewplugin.CutoutConfig;
import io.anyline2.viewplugin.ScanFeedbackConfig;
import io.anyline2.viewplugin.ScanViewPlugin;
import io.anyline2.viewplugin.ViewPluginBase;
import io.anyline2.viewplugin.ViewPluginComposite;

import java.util.ArrayList;
import java.util.List;

public class AnylineWebView extends WebView {

    /**
     * Set only by onPageFinished for the bundled page URL; until then loadJavascript discards
     * every script.
     */
    private boolean pageLoaded = false;
    /**
     * Lists of ShapePoint that are reused on each update; one receives view-space points for
     * the JavaScript payload, the other a parallel copy.
     */
    private ArrayList<ShapePoint> cutoutPoints = new ArrayList<>();
    private ArrayList<ShapePoint> feedbackPoints = new ArrayList<>();

    /**
     * Lets the creator learn when scripts will start running, so initConfig can be called after
     * that and is not lost.
     */
    interface PageLoadListener {
        void onPageLoaded();
    }

    public AnylineWebView(Context context) {
        this(context, null);
    }

    public AnylineWebView(Context context, final PageLoadListener pageLoadListener) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        // Disable scroll bars and stop webView from intercepting touch events
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Needed because every drawing call here is carried out as a javascript: URL.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Only the bundled index page marks the view ready; other finished loads leave the
                // flag alone.
                if (url.equals("file:///android_asset/anyline/ui/index.html")) {
                    pageLoaded = true;
                    if (pageLoadListener != null) {
                        pageLoadListener.onPageLoaded();
                    }
                }
            }
        });

        loadUrl("file:///android_asset/anyline/ui/index.html");
    }

    /**
     * Calls made before the page loads are dropped, not queued, so callers have to resend their
     * setup after onPageLoaded.
     */
    protected void loadJavascript(String javascript) {
        if (!pageLoaded) {
            return;
        }

        loadUrl("javascript:" + javascript);
    }

    /**
     * A composite sends one mask per child and then one combined config whose lists are
     * index-aligned per child; a single plugin sends a mask and a config. Either stops when a
     * cutout or visible rect is missing.
     */
    public void initConfig(ViewPluginBase viewPlugin) {

        if (viewPlugin instanceof ViewPluginComposite) {

            ViewPluginComposite composite = (ViewPluginComposite) viewPlugin;
            List<ScanViewPlugin> scanViewPluginList = composite.children();
            List<Rect> pluginRectList = new ArrayList<>();
            List<CutoutConfig> cutoutConfigForCutout = new ArrayList<>();
            List<String> pluginIds = new ArrayList<String>();

            for (int index = 0; index < scanViewPluginList.size(); index++) {
                ScanViewPlugin scanViewPlugin = scanViewPluginList.get(index);
                if (scanViewPlugin.getCutoutRect() == null || scanViewPlugin.getCutoutRect().rectOnVisibleView == null) {
                    return;
                }
                pluginIds.add(scanViewPlugin.id());
                cutoutConfigForCutout.add(scanViewPlugin.getCutoutRect().cutoutConfig);
                pluginRectList.add(scanViewPlugin.getCutoutRect().rectOnVisibleView);
                loadJavascript(JSUtil.setupMask(scanViewPlugin.getCutoutRect().cutoutConfig).toString());
            }

            List<ScanFeedbackConfig> scanFeedbackConfigs = new ArrayList<>();
            for (ScanViewPlugin scanViewPlugin : scanViewPluginList) {
                scanFeedbackConfigs.add(scanViewPlugin.scanViewPluginConfig.scanFeedbackConfig);
            }

            // Both parallel modes share one setup; sequential gets a serial setup, and any other
            // mode receives only the per-child masks.
            if (composite.getProcessingMode() == ViewPluginComposite.ProcessingMode.Parallel ||
                composite.getProcessingMode() == ViewPluginComposite.ProcessingMode.ParallelFirstScan) {
                loadJavascript(JSUtil.setupParallelConfig(getContext(), pluginIds, cutoutConfigForCutout, scanFeedbackConfigs,
                        pluginRectList).toString());
            } else if (composite.getProcessingMode() == ViewPluginComposite.ProcessingMode.Sequential) {
                loadJavascript(JSUtil.setupSerialConfig(getContext(), pluginIds, cutoutConfigForCutout,
                        scanFeedbackConfigs, pluginRectList).toString());
            }
        } else if (viewPlugin instanceof ScanViewPlugin) {
            ScanViewPlugin scanViewPlugin = (ScanViewPlugin) viewPlugin;
            //Setup WebView interface

            if (scanViewPlugin == null || scanViewPlugin.getCutoutRect() == null || scanViewPlugin.getCutoutRect().rectOnVisibleView == null) {
                return;
            }

            loadJavascript(JSUtil.setupMask(scanViewPlugin.getCutoutRect().getCutoutConfig()).toString());
            loadJavascript(JSUtil.setupConfig(getContext(), scanViewPlugin.id(),
                    scanViewPlugin.getCutoutRect().getCutoutConfig(), scanViewPlugin.scanViewPluginConfig.scanFeedbackConfig,
                    scanViewPlugin.getCutoutRect().rectOnVisibleView).toString());
        }
    }

    public void updateCutouts(String pluginId, boolean enabled) {
        loadJavascript(JSUtil.updateCutout(pluginId, enabled).toString());
    }

    public void setCameraView(CameraView cameraView) {
    }

    /**
     * The view is destroyed on detach, so it must not be reattached or reused afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        setWebChromeClient(null);
        clearHistory();
        destroy();
        super.onDetachedFromWindow();
    }

    public void drawDocument(List<PointF> docPoints, String pluginId) {
        loadJavascript(JSUtil.updateFeedbackShape(docPoints, getContext(), pluginId).toString());
    }

    /**
     * A NaN or zero delay sends nothing; any other value, including a negative one, is passed to
     * the page.
     */
    public void setScanDelayTime(double delay, String pluginId) {
        if (Double.isNaN(delay) || delay == 0.0) {
            return;
        }
        loadJavascript(JSUtil.setupDelayTime(delay, pluginId).toString());
    }

    private List<PointF> lastShapePoints;

    /**
     * Filters out shapes that should not be drawn and passes the rest to updateShape with the same
     * geometry parameters.
     */
    public void drawFeedback(List<PointF> shape, ALRect rotatedCutoutRect, float scaleFactor,
                             float frameScaleFactor, String pluginId, String cutoutId, int paddingAlreadyIncludedX,
                             int paddingAlreadyIncludedY, ScanFeedbackConfig.ScanFeedbackStyle feedbackStyle,
                             Rect screenRect) {

        // Only the first four points are inspected below, so shorter shapes are rejected first.
        if (shape.size() < 4) {
            return;
        }

        // A shape whose first four points all sit at the origin is treated as no detection.
        if (shape.get(1).x == 0 && shape.get(0).x == 0 && shape.get(2).x == 0 && shape.get(3).x == 0 &&
                shape.get(3).y == 0 && shape.get(0).y == 0 && shape.get(2).y == 0 && shape.get(1).y == 0) {
            //drop feedback
            return;
        }

        //do not send feedback for a minimal box, unless the style is a rect style
        int minimalBoxWidth = 2;
        // Drops a degenerate box whose second point is exactly 2 to the right of the first and
        // whose other edges have zero difference, for example (10,10),(12,10),(12,10),(12,10),
        // unless the style is Rect or ContourRect; a null style lets it through.
        if (shape.get(1).x - shape.get(0).x == minimalBoxWidth &&
                shape.get(2).x - shape.get(3).x == 0 &&
                shape.get(3).y - shape.get(0).y == 0 &&
                shape.get(2).y - shape.get(1).y == 0 &&
                feedbackStyle != null &&
                feedbackStyle != ScanFeedbackConfig.ScanFeedbackStyle.Rect &&
                feedbackStyle != ScanFeedbackConfig.ScanFeedbackStyle.ContourRect) {
            return;
        }

        updateShape(shape, rotatedCutoutRect, scaleFactor, cutoutId, paddingAlreadyIncludedX,
                paddingAlreadyIncludedY, screenRect, frameScaleFactor);
    }

    /**
     * Skips the update when both the old and new shapes are null, or when they have the same size
     * and every coordinate is within 10 of the last sent shape.
     */
    public void updateShape(List<PointF> shape, ALRect rotatedCutoutRect, float scaleFactor, String cutoutId,
                            int paddingAlreadyIncludedX, int paddingAlreadyIncludedY, Rect screenRect, float frameScaleFactor) {

        // The baseline changes only when a shape is sent, so slow drift builds up: from a last
        // sent x of 100, updates at 105 and 108 are skipped and one at 111 is sent.
        if ((lastShapePoints == null && shape == null) ||
                (lastShapePoints != null && shape != null && lastShapePoints.size() == shape.size())) {
            boolean pointRoundedEqual = true;
            if (lastShapePoints != null && shape != null) {
                for (int i = 0; i < lastShapePoints.size(); i++) {
                    float shapeDiffRelEpsilon = 10f;
                    if (Math.abs(lastShapePoints.get(i).x - shape.get(i).x) > shapeDiffRelEpsilon ||
                            Math.abs(lastShapePoints.get(i).y - shape.get(i).y) > shapeDiffRelEpsilon) {
                        pointRoundedEqual = false;
                        break;
                    }
                }
            }
            if (pointRoundedEqual) {
                return;
            }
        }
        lastShapePoints = shape;
        setAnimatableShapeRelativeToCutout(feedbackPoints, shape, cutoutId, rotatedCutoutRect, paddingAlreadyIncludedX, paddingAlreadyIncludedY,
                scaleFactor, screenRect, frameScaleFactor);

        // The view-space points are computed again into cutoutPoints and sent under the cutout id.
        List<PointF> scaledShape = getViewRelativePointListFromCutoutRelativeShape(shape, cutoutId, rotatedCutoutRect, paddingAlreadyIncludedX,
                paddingAlreadyIncludedY, scaleFactor, screenRect, frameScaleFactor);
        loadJavascript(JSUtil.updateFeedbackShape(scaledShape, getContext(), cutoutId).toString());
    }

    /**
     * Maps each point by adding the cutout origin, multiplying by scaleFactor times
     * frameScaleFactor with truncation to int, then adding the screen rect origin and the
     * paddings; for example (10,20) with cutout (50,60), factors 2 and 0.5, screen (5,7) and
     * paddings 3 and 4 becomes (68,91).
     */
    protected void setAnimatableShapeRelativeToCutout(List<ShapePoint> animatableShape, List<PointF> shape,
                                                      String cutoutId, ALRect rotatedCutoutRect,
                                                      int paddingAlreadyIncludedX, int paddingAlreadyIncludedY,
                                                      float scaleFactor, Rect screenRect, float frameScaleFactor) {

        // Clears the target list first, so its length always equals the input shape's length.
        animatableShape.clear();
        for (int i = 0; i < shape.size(); i++) {
            animatableShape.add(new ShapePoint(shape.get(i)));
        }


        // The translation step is skipped when the cutout rect is null, but scaling still applies.
        if (rotatedCutoutRect != null) {
            for (int i = 0; i < animatableShape.size(); i++) {
                animatableShape.get(i).x += rotatedCutoutRect.x;
                animatableShape.get(i).y += rotatedCutoutRect.y;
            }
        }

        for (int i = 0; i < animatableShape.size(); i++) {
            animatableShape.get(i).x = (int) (animatableShape.get(i).x * scaleFactor * frameScaleFactor);
            animatableShape.get(i).y = (int) (animatableShape.get(i).y * scaleFactor * frameScaleFactor);
        }

        //Offset by the screen rect and the paddings
        if (screenRect != null) {
            for (int i = 0; i < animatableShape.size(); i++) {
                animatableShape.get(i).x += screenRect.left + paddingAlreadyIncludedX;
                animatableShape.get(i).y += screenRect.top + paddingAlreadyIncludedY;
            }
        }
    }

    /**
     * Returns fresh PointF copies of the mapped points, so callers do not hold references into the
     * reused cutoutPoints list.
     */
    public List<PointF> getViewRelativePointListFromCutoutRelativeShape(List<PointF> shape, String cutoutId, ALRect rotatedCutoutRect,
                                                                        int paddingAlreadyIncludedX, int paddingAlreadyIncludedY, float scaleFactor,
                                                                        Rect screenRect, float frameScaleFactor) {

        ArrayList<PointF> convertedShape = new ArrayList<>();

        setAnimatableShapeRelativeToCutout(cutoutPoints, shape, cutoutId, rotatedCutoutRect, paddingAlreadyIncludedX,
                paddingAlreadyIncludedY, scaleFactor, screenRect, frameScaleFactor);

        for (int i = 0; i < cutoutPoints.size(); i++) {
            convertedShape.add(new PointF(cutoutPoints.get(i).x, cutoutPoints.get(i).y));
        }

        return convertedShape;
    }


    /**
     * Lets the WebView see the event but always reports it as unhandled, so touches reach the
     * views underneath the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    public int getScaleWebView(WebView webView) {

        Point wSize = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(wSize);

        // Display width divided by the given view's height, multiplied by 10 and truncated; a
        // width of 1080 and a height of 1920 give 5.
        return (int) ((double) wSize.x / (webView.getBottom() - webView.getTop()) * 10);
    }

    /**
     * Truncates float coordinates to ints when created, so every mapped shape starts from
     * whole-pixel values.
     */
    private final class ShapePoint extends ALPoint {
        ShapePoint(PointF point) {
            super((int) point.x, (int) point.y);
        }
    }

}
