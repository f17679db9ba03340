/*
 * Wraps one ScanPlugin and turns its callbacks into UI work and app-facing events. The ScanPlugin
 * is built either from a ScanViewPluginConfig or from raw JSON. Frames from an ImageProvider are
 * passed to the ScanPlugin to process. Native barcode hits are serialized into a PluginResult JSON
 * and handed to the ScanPlugin as a result. Visual feedback, scan info, skipped runs and results
 * go to the UIChangeListener, to the optional UIFeedbackOverlays and, through mainHandler, to the
 * app's events. The overlays live only between the plugin's start and stop callbacks, and two
 * timing counters are shared by the feedback, skip, start and result paths.
 */
package io.anyline2.viewplugin;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline.plugin.result.BarcodeResult;
import io.anyline.plugin.result.CropRect;
import io.anyline.plugin.result.PluginResult;
import io.anyline2.Event;
import io.anyline2.ScanResult;
import io.anyline2.core.AnylineException;
import io.anyline2.image.AnylineImage;
import io.anyline2.image.ImageProvider;
import io.anyline2.image.NativeBarcodeProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.model.ALContourVector;
import io.anyline2.model.ALGeometry;
import io.anyline2.model.ALPoint;
import io.anyline2.model.ALRect;
import io.anyline2.model.ALSquare;
import io.anyline2.model.ALSquareVector;
import io.anyline2.model.AnylineYuvImage;
import io.anyline2.plugin.ScanPlugin;
import io.anyline2.view.CutoutRect;
import io.anyline2.view.UIChangeListener;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackConfigHolder;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayInfoEntry;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayViewElementEventContent;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a leaf view plugin: its active and child lists hold only itself, so a caller gets
 * exactly one ScanPlugin to drive.
 */
public class ScanViewPlugin extends ViewPluginBase {

    public ScanPlugin scanPlugin;

    public ScanViewPluginConfig scanViewPluginConfig;

    /**
     * Keeps the JSON this plugin was built from, which getOriginalJsonObject returns. With the
     * config constructor it is the config's toJsonObject result.
     */
    private final JSONObject originalJsonObject;

    /**
     * Copied from the ScanPlugin when it is set up, so id() still answers after dispose sets
     * scanPlugin to null.
     */
    private String pluginId = null;

    private UIChangeListener uiChangeListener = null;

    /**
     * Bound to the main looper; the app-facing events, overlay updates and result feedback are
     * posted here so they run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in onScanPluginStarted when the UI feedback config parses and cleared in
     * onScanPluginStopped; while null, no overlay updates are sent.
     */
    private UIFeedbackOverlays uiFeedbackOverlays = null;

    /**
     * Forwards overlay element clicks to the listener, paired with this plugin; a click with no
     * listener set is dropped.
     */
    private Event<UIFeedbackOverlayViewElementEventContent> uiFeedbackElementClickedEvent = new Event<UIFeedbackOverlayViewElementEventContent>() {
        @Override
        public void eventReceived(UIFeedbackOverlayViewElementEventContent value) {
            if (uiChangeListener != null) {
                uiChangeListener.onUIFeedbackElementClicked(new Pair<>(ScanViewPlugin.this, value));
            }
        }
    };

    /**
     * Null until calcCutOutAndImageCropBounds runs. The start path checks it for null, but the
     * visibility event passes it to the overlays as it is.
     */
    protected CutoutRect cutoutRect;

    /**
     * Any failure, including one while building the ScanPlugin, is rethrown as a plain Exception
     * that wraps the cause.
     */
    public ScanViewPlugin(ScanViewPluginConfig scanViewPluginConfig) throws Exception {
        try {
            this.scanViewPluginConfig = scanViewPluginConfig;
            originalJsonObject = scanViewPluginConfig.toJsonObject();
            initScanPlugin(scanViewPluginConfig.toJsonObject(), null);
        } catch (Exception e) {
            throw new Exception("Unable to create a ScanViewPlugin with ScanViewPluginConfig", e);
        }
    }

    public ScanViewPlugin(JSONObject jsonObject) throws AnylineException, JSONException {
        this(jsonObject, null);
    }

    /**
     * The whole JSON goes to the ScanPlugin, while only its "viewPluginConfig" object builds the
     * view config; optJSONObject yields null when that key is missing.
     */
    public ScanViewPlugin(JSONObject jsonObject, AssetContext assetContext) throws AnylineException, JSONException {
        this.originalJsonObject = jsonObject;
        JSONObject viewPluginConfig = jsonObject.optJSONObject(ScanViewPluginConfig.ATT_VIEW_PLUGIN_CONFIG);
        this.scanViewPluginConfig = new ScanViewPluginConfig(viewPluginConfig);
        initScanPlugin(jsonObject, assetContext);
    }

    /**
     * Order matters: the ScanPlugin must exist before its hooks and id can be read, and the
     * feedback events are assigned last. The callbacks wired here still check those events for
     * null before firing them.
     */
    private void initScanPlugin(JSONObject jsonObject, AssetContext assetContext) throws AnylineException, JSONException {
        scanPlugin = new ScanPlugin(jsonObject, assetContext);
        scanPlugin.onStartReceived = this::onScanPluginStarted;
        scanPlugin.onStopReceived = this::onScanPluginStopped;
        pluginId = scanPlugin.getId();
        wireScanPluginCallbacks();
        initFeedbackEvents();
    }

    /**
     * Installs lambdas into the ScanPlugin's callback fields; from then on, the ScanPlugin drives
     * everything below through these.
     */
    private void wireScanPluginCallbacks() {
        // VISUAL FEEDBACK
        if (scanPlugin != null) {
            scanPlugin.visualFeedbackReceived = (object) -> {
                try {
                    // Adds the whole seconds elapsed since the previous feedback to
                    // processingTimeTotal. The first feedback after a reset (lastFeedbackTime 0)
                    // adds 0; if the last stamp was 100 and now is 103, it adds 3.
                    long lastFeedbackTime = this.lastFeedbackTime.get();
                    long currFeedbackTime = lastFeedbackTime != 0 ? (System.currentTimeMillis() / 1000) - lastFeedbackTime : 0;
                    processingTimeTotal.addAndGet(currFeedbackTime);
                    this.lastFeedbackTime.set(System.currentTimeMillis() / 1000);
                    ALGeometry alGeometry = null;
                    // The feedback style decides which JSON keys are read. Any other style builds
                    // no geometry, so only the raw app event below fires.
                    switch (scanViewPluginConfig.scanFeedbackConfig.feedbackStyle) {
                        case ContourPoint:
                        case ContourRect:
                        case ContourUnderline:
                            if (object.has("contours")) {
                                alGeometry = new ALContourVector(object.getJSONArray("contours"));
                            }
                            break;
                        // The keys are checked in turn and a later match overwrites an earlier
                        // one, so "squares" wins over "square", which wins over "rect".
                        case Rect:
                            if (object.has("rect")) {
                                alGeometry = new ALRect(object.getJSONObject("rect"));
                            }
                            if (object.has("square")) {
                                alGeometry = new ALSquare(object.getJSONObject("square"));
                            }
                            if (object.has("squares")) {
                                alGeometry = new ALSquareVector(new ArrayList<>());
                                JSONArray jsonArray = object.getJSONArray("squares");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ALSquare alSquare = new ALSquare(jsonArray.getJSONObject(i));
                                    ((ALSquareVector) alGeometry).squares.add(alSquare);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // With no usable geometry the listener draws nothing, but the raw object is
                    // still posted to the app.
                    if (alGeometry != null) {
                        if (visualFeedbackReceivedEvent != null) {
                            visualFeedbackReceivedEvent.eventReceived(new Pair<>(this, alGeometry));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure ends the callback here, so the app-facing
                    // visualFeedbackReceived post below is skipped for that object.
                    throw new UnsupportedOperationException("Unable to propagate visual feedback", e);
                }
                // propagate to registered event only for user (if exists)
                mainHandler.post(() -> {
                    if (visualFeedbackReceived != null) {
                        visualFeedbackReceived.eventReceived(object);
                    }
                });
            };

            // INFO
            this.scanPlugin.scanInfoReceived = (object) -> {
                // brightness updates are handled right away, not on the main thread
                if (object.optString("name").equals("$brightness")) {
                    // A "$brightness" entry with no "value" reports 0.
                    if (brightnessUpdatedEvent != null) {
                        brightnessUpdatedEvent.eventReceived(object.optInt("value", 0));
                    }
                }
                // Every info object, brightness included, is also sent to the overlays and then to
                // the app on the main thread.
                mainHandler.post(() -> {
                    if (uiFeedbackOverlays != null) {
                        uiFeedbackOverlays.postScanInfo(object, uiFeedbackInfoReceived);
                    }
                    if (scanInfoReceived != null) {
                        scanInfoReceived.eventReceived(object);
                    }
                });
            };

            this.scanPlugin.runSkippedReceived = this::notifyRunSkipped;

            this.scanPlugin.errorReceived = (object) -> mainHandler.post(() -> {
                if (errorReceived != null) {
                    errorReceived.eventReceived(object);
                }
            });

            this.scanPlugin.resultReceived = this::onScanResult;
        }
    }

    /**
     * Total seconds between visual feedbacks. It is reset on start and on each result, and by
     * notifyRunSkipped once it passes 9000.
     */
    private AtomicLong processingTimeTotal = new AtomicLong(0);
    /**
     * Seconds timestamp of the latest visual feedback; 0 means none yet since the last reset.
     */
    private AtomicLong lastFeedbackTime = new AtomicLong(0);

    /**
     * Clears both timing counters once the total exceeds 9000 seconds, so the next feedback starts
     * counting from 0 again.
     */
    private void notifyRunSkipped(final JSONObject runSkipped) {
        if (processingTimeTotal.get() > 9000) {
            processingTimeTotal.set(0);
            lastFeedbackTime.set(0);
        }
        mainHandler.post(() -> {
            // UI Feedback events go directly to the UIFeedbackOverlays
            if (uiFeedbackOverlays != null) {
                uiFeedbackOverlays.postRunSkipped(runSkipped, uiFeedbackInfoReceived);
            }
            if (runSkippedReceived != null) {
                runSkippedReceived.eventReceived(runSkipped);
            }
        });
    }

    /**
     * Builds the cutout rect and uses its area on the image as region of interest.
     */
    public void calcCutOutAndImageCropBounds(Context context, int viewWidth, int viewHeight, int imageWidth, int imageHeight, float rotation) {
        // A new CutoutRect replaces any earlier one each time this is called, for example when the
        // view size or rotation changes.
        cutoutRect = new CutoutRect(context, scanViewPluginConfig.cutoutConfig);
        cutoutRect.calcCutOutAndImageCropBounds(viewWidth, viewHeight, imageWidth, imageHeight, rotation);
        // The cutout's image-space rect becomes the ScanPlugin's region of interest, which the
        // visual feedback code later subtracts from each point.
        this.setROI(new ALRect(new RectF(cutoutRect.rectOnImage)));
        if (uiChangeListener != null && uiChangeListener.getOverlaysView() != null) {
            // The overlays view maps what is found in frames onto itself through this cutout.
            uiChangeListener.getOverlaysView().setCutoutRect(cutoutRect);
        }
        if (uiFeedbackOverlays != null) {
            // The overlays are told the cutout is visible with its new geometry.
            uiFeedbackOverlays.postCutoutChange(true, cutoutRect, uiFeedbackInfoReceived);
        }
    }

    @Override
    public List<ScanViewPlugin> children() {
        return getActiveScanViewPlugin();
    }

    @Override
    public void dispose() {
        // These are cleared before stopping. If stopping leads to onScanPluginStopped, its null
        // checks then skip the listener and visibility steps. The app-facing public events are
        // left as they are.
        brightnessUpdatedEvent = null;
        cutoutVisibilityChangedEvent = null;
        resultBeepTriggeredEvent = null;
        resultBlinkTriggeredEvent = null;
        visualFeedbackReceivedEvent = null;
        uiChangeListener = null;

        imageReceivedEvent = null;

        if (scanPlugin != null) {
            // The plugin is stopped only if it was started, then disposed and dropped. After this,
            // getROI returns null and isStarted returns false.
            if (scanPlugin.isStarted()) {
                scanPlugin.stop();
            }
            scanPlugin.dispose();
            scanPlugin = null;
        }
    }

    @Override
    public List<ScanViewPlugin> getActiveScanViewPlugin() {
        // Immutable one-element list, so getFirstActiveScanViewPlugin always returns this plugin.
        return Collections.singletonList(this);
    }

    public CutoutRect getCutoutRect() {
        return cutoutRect;
    }

    protected JSONObject getOriginalJsonObject() {
        return originalJsonObject;
    }

    @Override
    public String id() {
        return this.pluginId;
    }


    /**
     * Null when there is no ScanPlugin, for example after dispose.
     */
    public ALRect getROI() {
        if (scanPlugin != null) {
            return scanPlugin.getRegionOfInterest();
        }
        return null;
    }

    @Override
    public boolean isScanPluginRunning() {
        if (scanPlugin != null) {
            return scanPlugin.isRunning();
        }
        return false;
    }

    @Override
    public boolean isStarted() {
        if (scanPlugin != null) {
            return scanPlugin.isStarted();
        }
        return false;
    }

    @Override
    public void setUIChangeListener(UIChangeListener uiChangeListener) {
        this.uiChangeListener = uiChangeListener;
    }

    public void setROI(ALRect alRect) {
        if (scanPlugin != null) {
            scanPlugin.setRegionOfInterest(alRect);
        }
    }

    @Override
    public void start() {
        // The timing counters are reset, the listener may delay scanning, and this plugin's cutout
        // is marked visible before the ScanPlugin starts.
        processingTimeTotal.set(0);
        lastFeedbackTime.set(0);
        if (uiChangeListener != null) {
            uiChangeListener.delayScanTime(this);
        }
        if (cutoutVisibilityChangedEvent != null) {
            // A list holding only this id, so the visibility handler computes visible = true.
            cutoutVisibilityChangedEvent.eventReceived(Arrays.asList(id()));
        }
        if (scanPlugin != null) {
            scanPlugin.start();
        }
    }

    @Override
    public void stop() {
        if (scanPlugin != null) {
            scanPlugin.stop();
        }
    }

    private void initFeedbackEvents() {
        // Vibration lives inside the beep event, and onScanResult fires this event only when
        // beepOnResult is set. So vibrateOnResult takes effect only together with beepOnResult.
        this.resultBeepTriggeredEvent = (Event<ScanResult>) event -> {
            if (scanViewPluginConfig.scanFeedbackConfig.beepOnResult) {
                playBeepSound();
            }
            if (scanViewPluginConfig.scanFeedbackConfig.vibrateOnResult) {
                vibrate();
            }
        };

        this.resultBlinkTriggeredEvent = (Event<ScanResult>) event -> {
            if (uiChangeListener != null) {
                uiChangeListener.onBlinkAnimation();
            }
        };

        this.brightnessUpdatedEvent = brightnessValue -> {
            if (uiChangeListener != null) {
                uiChangeListener.onBrightnessUpdate(brightnessValue);
            }
        };

        // The cutout is visible only if this plugin's id is in the list; the empty list sent on
        // stop hides it.
        this.cutoutVisibilityChangedEvent = activePluginIDs -> {
            // we want to propagate this event to the cutoutView, but also to the UIFeedbackOverlays(if exist)
            boolean cutoutVisible = activePluginIDs.contains(id());
            if (uiChangeListener != null) {
                uiChangeListener.onCutoutVisibility(this, cutoutVisible);
            }
            if (uiFeedbackOverlays != null) {
                uiFeedbackOverlays.postCutoutChange(cutoutVisible, cutoutRect, uiFeedbackInfoReceived);
            }
        };

        // send the visual feedback points to the uiChangeListener
        this.visualFeedbackReceivedEvent = event -> {
            if (uiChangeListener != null) {
                // the points are passed on relative to the ROI of the ScanPlugin
                ALRect rectOfInterest = event.first.getROI();
                List<ALPoint> points = new ArrayList<>();
                ALGeometry geometry = event.second;
                // A rect is turned into a square first so that all shapes yield corner points the
                // same way.
                if (geometry instanceof ALRect) {
                    points.addAll(new ALSquare((ALRect) geometry).getPoints());
                } else if (geometry instanceof ALSquare) {
                    points.addAll(((ALSquare) geometry).getPoints());
                } else if (geometry instanceof ALContourVector) {
                    ALContourVector alContourVector = (ALContourVector) geometry;
                    for (ALRect rect : alContourVector.rects) {
                        points.addAll(new ALSquare(rect).getPoints());
                    }
                } else if (geometry instanceof ALSquareVector) {
                    ALSquareVector alSquareVector = (ALSquareVector) geometry;
                    for (ALSquare square : alSquareVector.squares) {
                        points.addAll(square.getPoints());
                    }
                } else {
                    // Geometry of any other type draws nothing.
                    return;
                }
                // Coordinates are flattened into alternating x, y values relative to the ROI
                // origin. A point (150, 220) with the ROI at (100, 200) becomes 50, 20.
                ArrayList<Integer> pointsCoordinate = new ArrayList<>();
                for (ALPoint point : points) {
                    pointsCoordinate.add(point.x - rectOfInterest.x);
                    pointsCoordinate.add(point.y - rectOfInterest.y);
                }
                uiChangeListener.drawVisualFeedback(this, pointsCoordinate);
            }
        };
    }

    /**
     * Runs on every start: it informs the listener, then parses the UI feedback config afresh and
     * builds overlays if the parse succeeds.
     */
    private void onScanPluginStarted(Void value) {
        if (uiChangeListener != null) {
            uiChangeListener.onScanViewPluginStart(this);
        }
        // ui feedback configurations
        JSONObject uiFeedbackConfig = scanViewPluginConfig.uiFeedbackJsonConfig;
        if (uiFeedbackConfig != null) {
            UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult result = UIFeedbackConfigHolder.fromJson(uiFeedbackConfig);
            if (uiChangeListener != null && result instanceof UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success) {
                UIFeedbackConfigHolder uiFeedbackConfigHolder = ((UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success) result).getUiFeedbackConfigHolder();
                // With a listener, the overlays view is enabled, and the overlays are built on the
                // listener's overlays view and its context.
                uiChangeListener.enableOverlaysView(true);
                uiFeedbackOverlays = new UIFeedbackOverlays(uiChangeListener.getOverlaysView().getContext(),
                        uiChangeListener.getOverlaysView(), uiFeedbackConfigHolder,
                        uiFeedbackElementClickedEvent, uiFeedbackInfoReceived);
                if (this.isStarted()) {
                    uiFeedbackOverlays.start();
                    if (cutoutRect != null)
                        uiFeedbackOverlays.postCutoutChange(true, cutoutRect, uiFeedbackInfoReceived);
                }
            } else if (result instanceof UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Error) {
                // On a parse error no overlays are created; the reporter records why.
                result.getReporter().reportMessage(new UIFeedbackOverlayInfoEntry(
                                UIFeedbackOverlayInfoEntry.Level.Error,
                                "One or more critical errors were found while parsing the UIFeedback configuration. UIFeedback functionality will not be available for this ScanViewPlugin.")
                );
            }
            // The reporter's messages, from a success or an error, are sent to the app when toJson
            // yields a non-null object.
            if (this.uiFeedbackInfoReceived != null) {
                JSONObject jsonMessages = result.getReporter().toJson();
                if (jsonMessages != null)
                    this.uiFeedbackInfoReceived.eventReceived(jsonMessages);
            }
        }
        // Starts any overlays and sends them the cutout if one has been computed.
        if (uiFeedbackOverlays != null) {
            uiFeedbackOverlays.start();
            if (cutoutRect != null)
                uiFeedbackOverlays.postCutoutChange(true, cutoutRect, uiFeedbackInfoReceived);
        }
    }

    /**
     * Sends an empty active list so the cutout is hidden, informs the listener, then stops the
     * overlays and drops them, so the next start builds them anew.
     */
    private void onScanPluginStopped(Void value) {
        if (cutoutVisibilityChangedEvent != null) {
            cutoutVisibilityChangedEvent.eventReceived(Collections.emptyList());
        }
        if (uiChangeListener != null) {
            uiChangeListener.onScanViewPluginStop(this);
        }
        if (uiFeedbackOverlays != null) {
            uiFeedbackOverlays.stop();
            uiFeedbackOverlays = null;
        }
    }

    /**
     * Allows to subscribe to the ImageProvider
     */
    @Override
    public void subscribeToImageProvider(ImageProvider imageProvider) {
        // Registers the shared frame handler below; unsubscribing passes that same instance.
        imageProvider.addImageReceivedEventListener(imageReceivedEvent);
    }

    /**
     * Allows to unsubscribe from the ImageProvider
     */
    @Override
    public void unsubscribeFromImageProvider(ImageProvider imageProvider) {
        imageProvider.removeImageReceivedEventListener(imageReceivedEvent);
    }

    /**
     * This ScanViewPlugin will subscribe to the NativeBarcodeProvider
     */
    @Override
    public void subscribeToNativeBarcodeProvider(NativeBarcodeProvider nativeBarcodeProvider, List<BarcodeFormat> enabledFormats) {
        nativeBarcodeProvider.addNativeBarcodeReceivedEventListener(nativeBarcodeReceivedEvent, enabledFormats);
    }

    /**
     * Stop this ScanViewPlugin to subscribe to the NativeBarcodeProvider
     */
    @Override
    public void unsubscribeFromNativeBarcodeProvider(NativeBarcodeProvider nativeBarcodeProvider) {
        nativeBarcodeProvider.removeNativeBarcodeReceivedEventListener(nativeBarcodeReceivedEvent);
    }

    /**
     * Passes each frame to the ScanPlugin. Once it is gone (after dispose), the frame is released
     * here instead. Processing errors are logged and not rethrown.
     */
    private Event<AnylineImage> imageReceivedEvent = new Event<AnylineImage>() {
        @Override
        public void eventReceived(AnylineImage image) {
            try {
                // Pass on the image
                if (scanPlugin != null) {
                    scanPlugin.processImage(image);
                } else {
                    image.release();
                }
            } catch (AnylineException e) {
                Log.e("ScanViewPlugin", e.getMessage());
            }
        }
    };

    /**
     * Turns a native barcode hit into a ScanPlugin result. The YUV frame becomes a bitmap-backed
     * image, and a PluginResult with this plugin's id, the barcode and a crop covering the full
     * frame is serialized to JSON. For a 1280x720 frame the crop is (0, 0, 1280, 720).
     */
    private Event<Pair<AnylineYuvImage, BarcodeResult>> nativeBarcodeReceivedEvent = new Event<Pair<AnylineYuvImage, BarcodeResult>>() {
        @Override
        public void eventReceived(Pair<AnylineYuvImage, BarcodeResult> value) {
            io.anyline2.model.AnylineImage nativeImage = new io.anyline2.model.AnylineImage(value.first);
            try {
                AnylineImage image = new AnylineImage(nativeImage.getAnylineImage().getBitmap());
                CropRect cropRect = new CropRect();
                cropRect.setX(0);
                cropRect.setY(0);
                cropRect.setWidth(image.getWidth());
                cropRect.setHeight(image.getHeight());
                PluginResult pluginResult = new PluginResult();
                pluginResult.setPluginID(ScanViewPlugin.this.id());
                pluginResult.setBarcodeResult(value.second);
                pluginResult.setCropRect(cropRect);
                // A new Moshi instance and adapter are built for every barcode event.
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<PluginResult> adapter = moshi.adapter(PluginResult.class);
                String resultJson = adapter.toJson(pluginResult);
                try {
                    if (scanPlugin != null) {
                        scanPlugin.onResult(image.getCoreImage(), resultJson);
                    }
                } finally {
                    // The converted image is released after the hand-off, even one that throws,
                    // and without a ScanPlugin; AnylineException becomes an unchecked
                    // RuntimeException.
                    image.release();
                }
            } catch (AnylineException e) {
                throw new RuntimeException(e);
            }

        }
    };

    /**
     * The timing counters are reset at once. On the main thread, the beep and blink events fire
     * only when enabled in the config, and the app's resultReceived fires last in every case.
     */
    private void onScanResult(ScanResult scanResult) {
        processingTimeTotal.set(0);
        lastFeedbackTime.set(0);
        mainHandler.post(() -> {
            Event<ScanResult> resultEvent;
            if (scanViewPluginConfig.scanFeedbackConfig.beepOnResult) {
                resultEvent = resultBeepTriggeredEvent;
                if (resultEvent != null) resultEvent.eventReceived(scanResult);
            }
            if (scanViewPluginConfig.scanFeedbackConfig.blinkAnimationOnResult) {
                resultEvent = resultBlinkTriggeredEvent;
                if (resultEvent != null) resultEvent.eventReceived(scanResult);
            }
            if (resultReceived != null) resultReceived.eventReceived(scanResult);
        });
    }
}
