/*
 * Wraps a native scan controller as a start/stop scanning plugin that processes camera frames on a
 * single background thread and turns the controller's string callbacks into typed events. The
 * constructor parses the nested plugin config, creates the controller with a callback that
 * forwards to this object's public handlers, and then prepares OCR model assets or the
 * face-detection flag. Frames go from processImage to a worker thread and into processFrame, and
 * image ownership ends there. The started flag, the executor and the result path are tied
 * together: stop cancels the controller and discards the executor, and results that arrive while
 * stopped are ignored.
 */
package io.anyline2.plugin;

import android.content.Context;
import android.util.Log;

import io.anyline.plugin.config.OcrConfig;
import io.anyline2.ALRectToROIMapper;
import io.anyline2.AnylineSdk;
import io.anyline2.Event;
import io.anyline2.Mapper;
import io.anyline2.ROIToALRectMapper;
import io.anyline2.ScanResult;
import io.anyline2.camera.FaceDetector;
import io.anyline2.core.AnylineException;
import io.anyline2.core.AnylineImage;
import io.anyline2.core.PluginCallback;
import io.anyline2.core.ROI;
import io.anyline2.core.ScanController;
import io.anyline2.di.assetcontroller.AssetControllerProvider;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.di.scancontroller.ScanControllerProvider;
import io.anyline2.image.ImageProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.util.AssetUtil;
import io.anyline2.model.ALRect;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanPlugin {

    /**
     * Guarded by lock; read through isStarted so frame submission and result delivery see a
     * consistent value across threads.
     */
    private boolean started;

    /**
     * Listener slots assigned directly by callers; a null slot means the matching callback is
     * dropped without any conversion work.
     */
    public Event<Void> onStartReceived;
    public Event<ScanResult> resultReceived;
    public Event<JSONObject> errorReceived;
    public Event<JSONObject> scanInfoReceived;
    public Event<JSONObject> visualFeedbackReceived;
    public Event<JSONObject> runSkippedReceived;
    public Event<Void> onStopReceived;
    /**
     * True only while the worker thread is inside scanController.process; volatile because it is
     * read from caller threads, the callback path and dispose.
     */
    private volatile boolean running;

    private final Mapper<ALRect, ROI> rectToRoiMapper = ALRectToROIMapper.getInstance();
    private final Mapper<ROI, ALRect> roiToRectMapper = ROIToALRectMapper.getInstance();

    /**
     * Protects started and executor together, so start and stop cannot interleave between the flag
     * change and executor creation or shutdown.
     */
    private final Object lock = new Object();

    private PluginCallback callback;
    private ScanController scanController;
    private ImageProvider imageProvider;
    /**
     * Created lazily by start and set back to null by stop, because a shut-down executor accepts
     * no further tasks.
     */
    private ExecutorService executor = null;
    private AssetContext assetContext;
    private ScanPluginConfig pluginConfig;
    private String id;
    private boolean faceDetectionEnabled = false;

    public ScanPlugin(JSONObject config) throws AnylineException, JSONException {
        this(config, null);
    }

    /**
     * A null assetContext means OCR model files are copied into app storage here; a non-null one
     * skips that copy.
     */
    public ScanPlugin(JSONObject config, AssetContext assetContext) throws AnylineException, JSONException {
        this.assetContext = assetContext;
        // Only the nested viewPluginConfig.pluginConfig object feeds ScanPluginConfig;
        // getJSONObject throws JSONException if either key is missing.
        JSONObject scanPluginConfig = config
                .getJSONObject("viewPluginConfig")
                .getJSONObject("pluginConfig");
        pluginConfig = new ScanPluginConfig(scanPluginConfig);
        id = pluginConfig.getId();

        // Forwards every controller callback to the public handler of the same name, so the
        // listener null checks and started checks in those handlers apply to native events too.
        callback = new PluginCallback() {
            @Override
            public void onResult(AnylineImage cutoutImage, String jsonResult) {
                ScanPlugin.this.onResult(cutoutImage, jsonResult);
            }

            @Override
            public void onError(String jsonError) {
                ScanPlugin.this.onError(jsonError);
            }

            @Override
            public void onInfo(String jsonEvent) {
                ScanPlugin.this.onInfo(jsonEvent);
            }

            @Override
            public void onRunSkipped(String vfResult) {
                ScanPlugin.this.onRunSkipped(vfResult);
            }

            @Override
            public void onVisualFeedback(String jsonFeedback) {
                ScanPlugin.this.onVisualFeedback(jsonFeedback);
            }
        };

        // The controller receives the whole config, not just the nested plugin part.
        scanController = ScanControllerProvider.Factory.getInstance()
                .provideScanController(config, callback, assetContext);
        imageProvider = ImageProvider.Factory.getInstance();
        // Must run after the controller exists, because applyConfig asks the controller for the
        // plugin type.
        applyConfig(config);
    }

    /**
     * Copies the OCR model assets or reads the face detection setting, depending on the plugin type.
     */
    private void applyConfig(JSONObject pluginConfig) throws JSONException {
        // Here the parameter pluginConfig is the full JSON config and this.pluginConfig is the
        // parsed wrapper, so the model list comes from the wrapper and the raw JSON only feeds the
        // asset-path lookup.
        if (getType() == ScanController.PluginType.OCR) {
            // Copy trained models
            if (assetContext == null) {
                Context context = ContextProvider.getInstance();
                OcrConfig ocrConfig = this.pluginConfig.getPluginConfig().getOcrConfig();
                if (ocrConfig != null) {
                    if (!ocrConfig.getModels().isEmpty()) {
                        // For each trained model:
                        for (int i = 0; i < ocrConfig.getModels().size(); i++) {
                            copyModelAsset(context, pluginConfig, ocrConfig.getModels().get(i));
                        }
                    }
                    // Copy the custom command file if configured
                    if (ocrConfig.getCustomCmdFile() != null && !ocrConfig.getCustomCmdFile().isEmpty()) {
                        copyModelAsset(context, pluginConfig, ocrConfig.getCustomCmdFile());
                    }
                }
            }
        } else if (getType() == ScanController.PluginType.ID) {
            if (this.pluginConfig.getPluginConfig().getUniversalIdConfig() != null) {
                faceDetectionEnabled = this.pluginConfig.getPluginConfig().getUniversalIdConfig().getFaceDetectionEnabled();
            } else if (this.pluginConfig.getPluginConfig().getMrzConfig() != null) {
                faceDetectionEnabled = this.pluginConfig.getPluginConfig().getMrzConfig().getFaceDetectionEnabled();
            }
        }
    }

    /**
     * Builds the destination from the asset controller's path and the source asset name, then
     * copies the file; an IOException becomes an unchecked exception, which makes the constructor
     * fail.
     */
    private static void copyModelAsset(Context context, JSONObject pluginConfig, String modelFile) throws JSONException {
        // setup trained models path
        String trainedDataPath =
                AssetControllerProvider.Factory.getInstance().provideAssetController(pluginConfig, null).getPath();
        // Files ending in .any go under a trained_models subfolder unless the name already starts
        // with it; for example, base path "p" and model "a.any" give "p/trained_models", while
        // "trained_models/a.any" leaves "p" unchanged.
        if (modelFile.endsWith(".any")) {
            trainedDataPath += (modelFile.startsWith("trained_models") ? "" : "/trained_models");
        }
        File cacheDir = new File(context.getFilesDir(), trainedDataPath);

        String assetPathPrefix = AnylineSdk.INSTANCE.getAssetPathPrefix();
        // An empty SDK prefix uses the bare model name; prefix "x" with model "a.any" gives
        // "x/a.any".
        String assetPath = (assetPathPrefix.isEmpty() ? "" : assetPathPrefix + "/") + modelFile;
        try {
            AssetUtil.copyAssetFileWithoutPath(context, assetPath, new File(trainedDataPath), false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller hands over ownership of the image: it is either queued for processFrame, which
     * releases it, or released right here when the plugin is stopped, busy, or has no executor.
     */
    public void processImage(io.anyline2.image.AnylineImage image) throws AnylineException {
        if (this.isStarted() && !this.isRunning()) {
            Executor executor = this.executor;
            if (executor != null) {
                try {
                    executor.execute(() -> processFrame(image));
                    return;
                } catch (RejectedExecutionException e) {
                    // stop shut this executor down meanwhile
                }
            }
        }
        // Reached for every frame that is not queued, so skipped frames do not keep their buffers.
        image.release();
    }

    /**
     * Checks the state again because the plugin may have stopped, or an earlier queued frame may
     * be running, by the time this task runs on the worker thread.
     */
    private void processFrame(io.anyline2.image.AnylineImage image) {
        if (isStarted() && !isRunning()) {
            try {
                // Set before the native call and cleared in finally, so dispose's wait and
                // processImage's busy check also hold when processing throws.
                running = true;

                scanController.process(image.getCoreImage(), true);

            } catch (AnylineException e) {
                // A processing failure goes through the same path as a native error, so
                // errorReceived sees the exception's reason as JSON text.
                callback.onError(e.reason());
            } finally {
                running = false;
            }
        }

        // Released on both the processed and the skipped path, so each queued frame is released
        // exactly once.
        image.release();
    }

    /**
     * Converts between the controller's ROI type and ALRect in both directions through the shared
     * mapper singletons.
     */
    public ALRect getRegionOfInterest() {
        return roiToRectMapper.map(scanController.getROI());
    }

    public void setRegionOfInterest(ALRect value) {
        scanController.setROI(rectToRoiMapper.map(value));
    }

    public ScanController.PluginType getType() {
        return scanController.getPluginType();
    }

    public boolean isStarted() {
        synchronized (lock) {
            return started;
        }
    }

    /**
     * Calling start again while started does nothing; the start event fires outside the lock, so
     * listener code never runs while the lock is held.
     */
    public void start() {
        synchronized (lock) {
            if (started) {
                return;
            }
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            started = true;
        }

        if (onStartReceived != null) {
            onStartReceived.eventReceived(null);
        }
    }

    /**
     * Calling stop again while stopped does nothing; otherwise it cancels the controller,
     * interrupts the worker with shutdownNow, releases the frames still queued and drops the
     * executor so the next start builds a new one.
     */
    public void stop() {
        synchronized (lock) {
            if (!started) {
                return;
            }
            started = false;
            scanController.cancel();
            if (executor != null) {
                for (Runnable queued : executor.shutdownNow()) queued.run(); // not started: releases
            }
            executor = null;
        }

        if (onStopReceived != null) {
            onStopReceived.eventReceived(null);
        }
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    public String getId() {
        return id;
    }

    public ScanPluginConfig getScanPluginConfig() {
        return pluginConfig;
    }

    public boolean isFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

    /**
     * Invoked from the controller callback; it delivers exactly one ScanResult per accepted
     * result, either right away or from the face detector's handler.
     */
    public void onResult(final AnylineImage cutoutImage, String jsonResult) {
        // Results that arrive after stop are dropped; with no resultReceived listener,
        // cancel-on-result is not applied either.
        if(!isStarted()) return;
        if (resultReceived != null) {

            // Stopping comes before delivery, so onStopReceived fires before resultReceived, and
            // later frames are rejected while listeners handle the result.
            if (pluginConfig.shouldCancelOnResult()) {
                stop();
            }

            try {
                // Rebuilds the cutout as an image-package AnylineImage from the buffer and its
                // dimensions, with float sizes truncated to int.
                io.anyline2.image.AnylineImage scanImage = new io.anyline2.image.AnylineImage(
                        cutoutImage.getBuffer(),
                        (int)cutoutImage.getWidth(),
                        (int)cutoutImage.getHeight()
                );
                final ScanResult result = new ScanResult(scanImage, jsonResult);

                // With face detection on, the result is still delivered if detection fails or its
                // setup throws, just without a face image.
                if (!isFaceDetectionEnabled()) {
                    resultReceived.eventReceived(result);
                } else {
                    try {
                        FaceDetector faceDetector = new FaceDetector(new FaceDetector.FaceDetectionResultHandler() {
                            @Override
                            public void onSuccess(io.anyline2.image.AnylineImage faceImage) {
                                result.setFaceImage(faceImage);
                                resultReceived.eventReceived(result);
                            }

                            @Override
                            public void onFailure(String msg) {
                                resultReceived.eventReceived(result);
                            }
                        });
                        faceDetector.startFaceDetection(result.getCutoutImage());
                    } catch (Exception e) {
                        resultReceived.eventReceived(result);
                    }
                }
            } catch (AnylineException e) {
                // An AnylineException while building the result is only logged, so no result event
                // is raised for that scan.
                Log.e("ScanPlugin", e.getMessage());
            }
        }
    }

    /**
     * This handler and the three below parse the callback text into JSON; malformed text yields an
     * empty JSONObject, so a listener never receives null.
     */
    public void onError(String jsonError) {
        if (errorReceived != null) {
            JSONObject json;
            try {
                json = new JSONObject(jsonError);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            errorReceived.eventReceived(json);
        }
    }

    public void onInfo(String jsonEvent) {
        if (scanInfoReceived != null) {
            JSONObject json;
            try {
                json = new JSONObject(jsonEvent);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            scanInfoReceived.eventReceived(json);
        }
    }

    public void onRunSkipped(String vfResult) {
        if (runSkippedReceived != null) {
            JSONObject json;
            try {
                json = new JSONObject(vfResult);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            runSkippedReceived.eventReceived(json);
        }
    }

    public void onVisualFeedback(String jsonFeedback) {
        if (visualFeedbackReceived != null) {
            JSONObject json;
            try {
                json = new JSONObject(jsonFeedback);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            visualFeedbackReceived.eventReceived(json);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Same teardown as dispose, run by the garbage collector; it spins until no frame is being
     * processed before deleting the controller.
     */
    @Override
    protected void finalize() {
        while(isRunning()) {}
        if (scanController != null) {
            scanController.delete();
        }
        scanController = null;
        errorReceived = null;
        resultReceived = null;
        scanInfoReceived = null;
        visualFeedbackReceived = null;
    }

    /**
     * Stops the plugin, waits until no frame is processing, then deletes the controller and clears
     * the listeners; the plugin cannot scan after this because scanController is null.
     */
    public void dispose() {
        stop();
        while(isRunning()) {}
        if (scanController != null) {
            scanController.delete();
        }
        scanController = null;
        errorReceived = null;
        resultReceived = null;
        scanInfoReceived = null;
        visualFeedbackReceived = null;
    }
}
