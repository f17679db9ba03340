/*
 * Holds what all view plugins share: internal feedback events that subclasses assign and fire,
 * public events that app code sets, and the beep sound and vibration used on results. The
 * constructor loads the beep sound, so creating any view plugin needs the beep asset. Subclasses
 * implement lifecycle, identity and provider subscription.
 */
package io.anyline2.viewplugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.Pair;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline2.Event;
import io.anyline2.ScanResult;
import io.anyline2.di.SoundUtilProvider;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.image.ImageProvider;
import io.anyline2.image.NativeBarcodeProvider;
import io.anyline2.model.ALGeometry;
import io.anyline2.util.SoundUtil;
import io.anyline2.view.UIChangeListener;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public abstract class ViewPluginBase {

    /**
     * Asset path loaded when the plugin is built and played by playBeepSound.
     */
    protected static final String SOUND_BEEP = "anyline/sounds/beep.wav";

    private SoundUtil soundUtil;

    /**
     * Internal events a subclass assigns during setup and may clear on dispose.
     */
    protected Event<Integer> brightnessUpdatedEvent;
    protected Event resultBeepTriggeredEvent;
    protected Event resultBlinkTriggeredEvent;
    protected Event<Pair<ScanViewPlugin, ALGeometry>> visualFeedbackReceivedEvent;
    protected Event<List<String>> cutoutVisibilityChangedEvent;

    /**
     * Set by app code; subclasses check each one for null before firing.
     */
    public Event<JSONObject> errorReceived;
    public Event<JSONObject> runSkippedReceived;
    public Event<JSONObject> scanInfoReceived;
    public Event<JSONObject> uiFeedbackInfoReceived;
    public Event<JSONObject> visualFeedbackReceived;
    public Event<ScanResult> resultReceived;
    public Event<List<ScanResult>> resultsReceived;

    /**
     * Loading the sound here means a missing or unreadable beep asset makes plugin construction
     * fail with IllegalArgumentException.
     */
    public ViewPluginBase() {
        loadBeepSound();
    }

    public abstract List<ScanViewPlugin> children();

    public abstract void dispose();

    public abstract List<ScanViewPlugin> getActiveScanViewPlugin();

    public abstract String id();

    public abstract boolean isScanPluginRunning();

    public abstract boolean isStarted();

    public abstract void setUIChangeListener(UIChangeListener uiChangeListener);

    public abstract void start();

    public abstract void stop();

    public abstract void subscribeToImageProvider(ImageProvider imageProvider);

    public abstract void subscribeToNativeBarcodeProvider(NativeBarcodeProvider nativeBarcodeProvider, List<BarcodeFormat> enabledFormats);

    public abstract void unsubscribeFromImageProvider(ImageProvider imageProvider);

    public abstract void unsubscribeFromNativeBarcodeProvider(NativeBarcodeProvider nativeBarcodeProvider);

    /**
     * Returns the first active plugin, or null when the active list is empty.
     */
    public ScanViewPlugin getFirstActiveScanViewPlugin() {
        List<ScanViewPlugin> activeScanViewPlugins = getActiveScanViewPlugin();
        if (!activeScanViewPlugins.isEmpty()) {
            return activeScanViewPlugins.get(0);
        }
        return null;
    }

    private void loadBeepSound() {
        soundUtil = SoundUtilProvider.INSTANCE.provideSoundUtil();
        try {
            soundUtil.loadSoundFromAssets(SOUND_BEEP);
        } catch (IOException e) {
            throw new IllegalArgumentException("Sound file (" + SOUND_BEEP + ")" + "could not be opened or does not exist.");
        }
    }

    /**
     * Throws if the app lacks the VIBRATE permission. Devices without a vibrator get no vibration
     * and no error; otherwise it vibrates for 200 ms.
     */
    public void vibrate() {
        Context context = ContextProvider.getInstance();
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(Manifest.permission.VIBRATE, context.getPackageName());
        if (hasPerm == PackageManager.PERMISSION_DENIED) {
            throw new RuntimeException("Vibrate on result enabled, but vibrate permission missing. " +
                    "Add permission <uses-permission android:name=\"android.permission.VIBRATE\"/>");
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            v.vibrate(200);
        }
    }

    /**
     * Does nothing when soundUtil is null.
     */
    public void playBeepSound() {
        if (soundUtil != null)
            soundUtil.playSound(SOUND_BEEP);
    }
}
