/*
 * Wraps an OCR scan plugin in a view plugin, sizes its cutout to suit the type of OCR config it
 * holds, and tracks device motion while scanning runs. Both constructors take the accelerometer
 * from the system sensor service and call configureCutout last, after the base constructor has
 * run. start resets the motion state and registers the sensor listener before starting the base
 * plugin, and stop stops the base before unregistering. The listener and start share the
 * acceleration fields: the listener keeps a decaying sum of changes in acceleration magnitude and
 * a moving average of its last four values.
 */
package io.anyline.plugin.ocr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.CutoutConfig;
import io.anyline.view.ScanViewPluginConfig;

import java.util.ArrayDeque;

public class OcrScanViewPlugin extends AbstractScanViewPlugin {

    /**
     * Kept so copyTrainedData can pass it to the scan plugin, which needs a context to copy files.
     */
    private Context context;

    /**
     * The last two magnitudes of the acceleration vector, in m/s²; the listener shifts current
     * into previous on each event, and start seeds both.
     */
    private float previousAcceleration;
    private float currentAcceleration;
    public static final int NO_MOTION = 0;
    private final Sensor accelerometer;
    private final SensorManager sensorManager;
    /**
     * Running total of the values now in deltaWindow, updated as entries enter and leave so the
     * average needs no loop over the window.
     */
    private float deltaSum = 0.0f;
    private ArrayDeque<Float> deltaWindow = new ArrayDeque<>(4);
    /**
     * Each new change adds to this after it decays by ten percent, so a steady change d per event
     * drives it towards 10 × d; start resets it to zero.
     */
    private float filteredDelta;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events that arrive while there is no scan plugin are dropped, leaving the motion
            // state untouched.
            if (scanPlugin == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                previousAcceleration = currentAcceleration;

                // The vector length does not depend on how the device is held; for example, x=0,
                // y=0, z=9.81 gives 9.81 for a phone lying still.
                currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);

                float deltaAcceleration = currentAcceleration - previousAcceleration;

                // Taking the absolute value makes a rise and a fall in magnitude both count as
                // motion.
                deltaAcceleration = Math.abs(deltaAcceleration);

                // Example: a filteredDelta of 1.0 and a new change of 0.5 give 1.0 × 0.9 + 0.5 =
                // 1.4.
                filteredDelta = filteredDelta * 0.9f + deltaAcceleration;

                // Once four entries are held, the oldest leaves the window and is taken off the
                // sum, so the window never holds more than four values.
                if (deltaWindow.size() >= 4 ){
                    deltaSum -= deltaWindow.removeFirst();
                }

                deltaWindow.add(filteredDelta);
                deltaSum += filteredDelta;

                // The window has at least one entry after the add above, so this never divides by
                // zero; for example, entries 1, 2, 3, 4 give 10 / 4 = 2.5.
                float averageAcceleration = deltaSum / deltaWindow.size();
                if(averageAcceleration > 2.7f) {
                    int i = NO_MOTION;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Instantiating the OcrScanViewPlugin with a config file.
     *
     * @param context
     * @param scanPluginConfig
     * @param scanViewPluginConfig
     */
    public OcrScanViewPlugin(@NonNull Context context, @NonNull AnylineOcrBaseConfig scanPluginConfig, @NonNull ScanViewPluginConfig scanViewPluginConfig, String language) {
        // The scan plugin is built here from the language and config, so the cutout setup below
        // sees this config.
        super(context, new OcrScanPlugin(context, language, scanPluginConfig), scanViewPluginConfig);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.context = context;
        configureCutout();

    }

    /**
     * Instantiating the OcrScanViewPlugin.
     *
     * @param context
     * @param scanPlugin
     * @param scanViewPluginConfig
     */
    public OcrScanViewPlugin(@NonNull Context context, @NonNull AbstractScanPlugin scanPlugin, @NonNull ScanViewPluginConfig scanViewPluginConfig) {
        super(context, scanPlugin, scanViewPluginConfig);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.context = context;
        configureCutout();
    }

    /**
     * Copies the required trained data files to a destination on the device's storage.
     *
     * @param fileRegex            the regex describing the required data files
     * @param destinationDirectory the absolute path to the directory where the data should be copied to
     */
    public void copyTrainedData(String fileRegex, String destinationDirectory) {
        ((OcrScanPlugin) scanPlugin).copyTrainedData(context, fileRegex, destinationDirectory);
    }

    /**
     * @return Returns the Anyline OCR scan configuration
     */
    public AnylineOcrBaseConfig getAnylineOcrConfig() {
        if (scanPlugin != null) {
            return ((OcrScanPlugin) scanPlugin).getAnylineOcrConfig();
        }
        return null;
    }

    /**
     * @param anylineOcrConfig the Anyline OCR scan configuration
     */
    public void setAnylineOcrConfig(AnylineOcrBaseConfig anylineOcrConfig) {
        if (scanPlugin != null) {
            ((OcrScanPlugin) scanPlugin).setAnylineOcrConfig(anylineOcrConfig);
        }
    }

    @Override
    public void start() {
        // Both magnitudes are seeded with standard gravity so that the first reading from a
        // resting device gives a change near zero, not a jump of about 9.81 from zero.
        currentAcceleration = SensorManager.GRAVITY_EARTH;
        previousAcceleration = SensorManager.GRAVITY_EARTH;
        filteredDelta = 0;
        // The listener is registered before the base plugin starts, so motion is tracked for the
        // whole scan.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        super.start();
    }

    @Override
    public void stop() {
        // The base plugin stops first; the listener is unregistered afterwards, so motion tracking
        // lasts until scanning has stopped.
        super.stop();
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Adjusts the cutout ratio and size to match the configured Anyline OCR config.
     */
    private void configureCutout() {
        // The config type chooses the cutout: VIN, horizontal container and vertical container
        // each get a fixed ratio and default width, cattle tag gets a square ratio, and any other
        // config leaves the cutout unchanged.
        if (scanPlugin != null) {
            AnylineOcrBaseConfig anylineOcrBaseConfig = ((OcrScanPlugin)scanPlugin).getAnylineOcrConfig();
            if (anylineOcrBaseConfig != null && anylineOcrBaseConfig instanceof AnylineVINConfig) {
                CutoutConfig cutout = getScanViewPluginConfig().getCutoutConfig();
                cutout.setRatio(5.1666f);

                // A width of 0 together with a maxWidthPercent of 100 counts as unset, so only
                // then is a width filled in; the ratio is overwritten in every case.
                if(cutout.getWidth() == 0 && cutout.getMaxWidthPercent() == 100) {
                    cutout.setWidth(720);
                }

            } else if (anylineOcrBaseConfig != null && anylineOcrBaseConfig instanceof AnylineContainerConfig) {
                CutoutConfig cutout = getScanViewPluginConfig().getCutoutConfig();

                AnylineContainerConfig containerConfig = ((AnylineContainerConfig) anylineOcrBaseConfig);
                if (containerConfig.getScanMode().equals(AnylineContainerConfig.ContainerScanMode.VERTICAL)) {

                    if(cutout.getWidth() == 0 && cutout.getMaxWidthPercent() == 100) {
                        cutout.setWidth(144);
                    }
                    cutout.setRatio(0.2f);

                    ((OcrScanPlugin) scanPlugin).setAnylineOcrConfig(anylineOcrBaseConfig);
                } else {

                    if(cutout.getWidth() == 0 && cutout.getMaxWidthPercent() == 100) {
                        cutout.setWidth(720);
                    }
                    cutout.setRatio(5.0f);

                    ((OcrScanPlugin) scanPlugin).setAnylineOcrConfig(anylineOcrBaseConfig);
                }

            } else if (anylineOcrBaseConfig != null && anylineOcrBaseConfig instanceof AnylineCattleTagConfig) {
                 CutoutConfig cutout = getScanViewPluginConfig().getCutoutConfig();

                // For cattle tags, the width limits, height limit and crop padding change only
                // together with the default width, so a cutout sized by the caller keeps all of
                // its own values.
                if(cutout.getWidth() == 0 && cutout.getMaxWidthPercent() == 100) {
                    cutout.setWidth(720);
                    cutout.setMaxWidthPercent(80);
                    cutout.setMaxHeightPercent(80);
                    cutout.setCropPaddingX(60);
                    cutout.setCropPaddingY(60);
                }
                // The ratio of 1.0 applies even when the caller has set the width.
                cutout.setRatio(1.0f);
            }
        }
    }
}
