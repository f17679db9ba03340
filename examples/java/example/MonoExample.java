/*
 * The Mono host example (README, "Examples"). Arguments: CAMERA_ID [IMAGE...]
 * It does the Mono host's part only: it registers handlers for a few managed (.NET) types through
 * the Mono runtime stand-in, then drives their Java peers as Android would (the activity's
 * creation, a camera opened through CameraOpener and its state callback, UIChangeListenerImplementor
 * as a ScanViewPlugin's listener fed the images) and prints what reaches each handler.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import fragments.FragmentWithCamera;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.image.ImageProvider;
import io.anyline2.viewplugin.ScanViewPlugin;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.io.anyline2.view.UIChangeListenerImplementor;
import quaderen.DiscoverMerchantListFilterActivity;
import telnono.CameraOpener;
import telnono.CameraStateListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Robolectric's runner gives the test an Android application and a main looper, and Host.run
 * starts it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class MonoExample {

    /**
     * Managed type names carry their assembly after a comma. print cuts each name at its first
     * comma to show only the type, so every name passed to print needs a comma, or substring gets
     * -1 and throws.
     */
    static final String APP = ", TaxFreeShopping.Droid";
    static final String ACTIVITY = "TaxFreeShopping.Droid.Activities.Discover.DiscoverMerchantListFilterActivity" + APP;
    static final String OPENER = "TaxFreeShopping.Droid.Fragments.CameraOpener" + APP;
    static final String STATE = "TaxFreeShopping.Droid.Fragments.CameraStateListener" + APP;
    static final String UI = "IO.Anyline2.View.IUIChangeListenerImplementor, AnylineXamarinSDK.Droid";

    /**
     * The JVM exits with 0 when the test passed, which includes the usage case, and with 1
     * otherwise.
     */
    public static void main(String[] args) {
        Host.run(MonoExample.class, args);
    }

    /** The app's camera fragment. */
    public static class Camera extends FragmentWithCamera {
    }

    /** A managed override that calls base and prints the call. */
    static void print(String type, String... methods) {
        for (String method : methods) {
            Runtime.handle(type, method, call -> {
                // The base runs first and its answer is returned unchanged, so the peer behaves as
                // it would without the handler, and the line prints after anything the base
                // printed.
                Object answer = call.base();
                // Plugins print by id and camera devices by id; anything else goes through
                // String.valueOf, so null prints as null. A call with a plugin and false prints as
                // Type.method(plugin <id>, false).
                System.out.println("  " + type.substring(0, type.indexOf(',')) + "." + method
                        + Arrays.stream(call.args).map(a -> a instanceof ScanViewPlugin ? "plugin " + ((ScanViewPlugin) a).id()
                                : a instanceof CameraDevice ? "camera " + ((CameraDevice) a).getId() : String.valueOf(a))
                        .collect(Collectors.joining(", ", "(", ")")));
                return answer;
            });
        }
    }

    @Test
    public void run() throws Exception {
        // With no arguments it prints the usage and returns normally, so the run still counts as
        // passed.
        if (Host.args().length == 0) {
            System.out.println("usage: CAMERA_ID [IMAGE...]");
            return;
        }
        String cameraId = Host.args()[0];
        Application app = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The only camera known to the manager is the one added here, with id 0, so
        // getCameraIdList below reports [0].
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Handlers are registered before the activity and the peers are built, so the first calls
        // already reach them.
        print(ACTIVITY, "onCreate", "onResume");
        print(STATE, "onOpened", "onError", "onDisconnected");
        print(UI, "delayScanTime", "drawVisualFeedback", "onBlinkAnimation", "onBrightnessUpdate", "onCutoutChanged",
                "onCutoutVisibility", "onScanViewPluginStart", "onScanViewPluginStop");
        // The managed CameraOpener opens the camera it was built for and reports it to its listener.
        Runtime.handle(OPENER, "run", call -> {
            // These are the opener's constructor arguments, in the order it is built with below:
            // index 2 is the camera id, 3 the state listener and 4 the handler the callbacks go
            // to.
            Object[] args = TypeManager.peerOf(call.self).args;
            System.out.println("  CameraOpener.run() opens camera " + args[2]);
            // If the camera cannot be opened, the failure is printed instead of ending the test,
            // and the scan part still runs.
            try {
                manager.openCamera((String) args[2], (CameraStateListener) args[3], (Handler) args[4]);
            } catch (Exception e) {
                System.out.println("  CameraOpener.run(): cannot open camera " + args[2] + ": " + e);
            }
            // run has no result, so the handler answers null.
            return null;
        });

        System.out.println("activity:");
        // setup drives the activity through creation and resume, which is where the onCreate and
        // onResume handlers print.
        DiscoverMerchantListFilterActivity activity = Robolectric.buildActivity(DiscoverMerchantListFilterActivity.class).setup().get();
        System.out.println("camera " + cameraId + " (this device has " + Arrays.toString(manager.getCameraIdList()) + "):");
        // The handler is on the main looper, so the camera's state callbacks wait there until the
        // looper is idled. run is called directly on this thread and reaches the opener's handler.
        new CameraOpener(activity, new Semaphore(1), cameraId, new CameraStateListener(new Camera()),
                new Handler(Looper.getMainLooper())).run();
        // The condition holds at once, so this idles the main looper a single time. Whatever the
        // opening posted, such as onOpened or onError, runs and prints before the scan part
        // begins.
        Host.await(() -> true, 0);

        System.out.println("scan view plugin with UIChangeListenerImplementor as its listener:");
        // ContextUtils reads its context from ContextProvider, and AnylineSdk.init does not run
        // here to store one, so it is set by hand before the plugin exists.
        ContextProvider.setInstance(app);
        // The config path is relative to the working directory, so the example has to run from the
        // project root.
        ScanViewPlugin plugin = new ScanViewPlugin(new JSONObject(new String(Files.readAllBytes(new File("examples/barcode.json").toPath()), "UTF-8")));
        plugin.setUIChangeListener(new UIChangeListenerImplementor());
        ImageProvider imageProvider = new ImageProvider();
        plugin.subscribeToImageProvider(imageProvider);
        // The images are the arguments after the camera id. With only the id, the list is empty
        // and the plugin is built and disposed without a frame.
        for (String name : Arrays.asList(Host.args()).subList(1, Host.args().length)) {
            SdkExample.Frame frame;
            try {
                // A file that no ImageIO reader knows gives an IOException and is skipped; any
                // other exception ends the test as failed.
                frame = SdkExample.frame(name);
            } catch (IOException e) {
                System.out.println(name + ": cannot read it as an image: " + e.getMessage());
                continue;
            }
            System.out.println(name + ":");
            plugin.calcCutOutAndImageCropBounds(app, frame.getWidth(), frame.getHeight(), frame.getWidth(), frame.getHeight(), 0);
            // Each image gets its own start and stop, each followed by one idle of the main
            // looper, so the start and stop handlers print around the frame.
            plugin.start();
            Host.await(() -> true, 0);
            // This waits up to 10 s for the plugin to release the frame; a timeout is not reported
            // here.
            SdkExample.feed(imageProvider, frame);
            plugin.stop();
            Host.await(() -> true, 0);
        }
        plugin.dispose();
    }
}
