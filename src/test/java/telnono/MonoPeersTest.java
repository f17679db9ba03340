/*
 * Checks Java peer classes that forward their callbacks to handlers registered by type name and
 * method through Runtime.handle. The handle helper makes each handler call the Java base method,
 * record the peer, the method name and the arguments in calls, and return a fixed answer. Each
 * test drives camera2 callbacks on a shadowed camera, activity and fragment lifecycles, a UI
 * change listener fed by a real ScanViewPlugin, or a map cluster renderer, and compares the exact
 * recorded calls. removeHandlers runs after each test and unregisters every pair listed in
 * handled, so no handler leaks into the next test.
 */
package telnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.R;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.StaticCluster;

import fragments.FragmentWithCamera;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.viewplugin.ScanViewPlugin;
import melderio.MerchantClusterRenderer;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.io.anyline2.view.UIChangeListenerImplementor;
import quaderen.DiscoverMerchantListFilterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.TotalCaptureResultBuilder;

@RunWith(RobolectricTestRunner.class)
public class MonoPeersTest {

    /**
     * The handler keys: each type name ends with APP's suffix, except UI, which carries its own.
     */
    static final String FRAGMENTS = "TaxFreeShopping.Droid.Fragments.", APP = ", TaxFreeShopping.Droid";
    static final String ACTIVITY = "TaxFreeShopping.Droid.Activities.Discover.DiscoverMerchantListFilterActivity" + APP;
    static final String RENDERER = "TaxFreeShopping.Droid.Utils.Map.MerchantClusterRenderer" + APP;
    static final String UI = "IO.Anyline2.View.IUIChangeListenerImplementor, AnylineXamarinSDK.Droid";

    /** A camera fragment of the app. */
    public static class Camera extends FragmentWithCamera {
    }

    /** A camera fragment of the app with its own layout. */
    public static class ShownCamera extends FragmentWithCamera {
        public ShownCamera() {
            // The layout resource gives the fragment its own view; the lifecycle test finds its
            // R.id.window inside the activity's container.
            super(R.layout.amu_info_window);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each handled call: the peer, the method and the call's arguments. */
    private final List<List<Object>> calls = new ArrayList<>();
    /**
     * Every type and method pair registered, kept so removeHandlers can unregister them.
     */
    private final List<String[]> handled = new ArrayList<>();

    /** The managed side of the type's methods: each calls base, records the call and answers. */
    private void handle(String type, Object answer, String... methods) {
        for (String method : methods) {
            handled.add(new String[]{type, method});
            Runtime.handle(type, method, call -> {
                // Base runs first, so the Java superclass still does its work; this is why the
                // handled activity still reaches RESUMED and shows its layout.
                call.base();
                // Each record holds the peer, then the method name, then the call's arguments in
                // order.
                List<Object> record = new ArrayList<>(Arrays.asList(call.self, method));
                record.addAll(Arrays.asList(call.args));
                calls.add(record);
                return answer;
            });
        }
    }

    @After
    public void removeHandlers() {
        for (String[] h : handled) {
            // Passing a null handler unregisters the method, so the peer falls back to base alone.
            Runtime.handle(h[0], h[1], null);
        }
    }

    @Test
    public void cameraPeersReachTheirHandlers() throws Exception {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" on the shadowed CameraManager so that openCamera can succeed.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        handle(FRAGMENTS + "CameraStateListener" + APP, null, "onOpened", "onDisconnected", "onError");
        handle(FRAGMENTS + "CameraCaptureSessionCallback" + APP, null, "onConfigured", "onConfigureFailed");
        handle(FRAGMENTS + "CameraCaptureListener" + APP, null, "onCaptureCompleted", "onCaptureProgressed");
        handle(FRAGMENTS + "CameraCaptureStillPictureSessionCallback" + APP, null, "onCaptureCompleted");
        // The managed CameraOpener opens the camera it was built for.
        Runtime.handle(FRAGMENTS + "CameraOpener" + APP, "run", call -> {
            Object[] args = TypeManager.peerOf(call.self).args;
            manager.openCamera((String) args[2], (CameraStateListener) args[3], (Handler) args[4]);
            return null;
        });
        // Registered directly rather than through handle, so it is added to handled by hand for
        // cleanup.
        handled.add(new String[]{FRAGMENTS + "CameraOpener" + APP, "run"});

        FragmentWithCamera fragment = new Camera();
        CameraStateListener stateListener = new CameraStateListener(fragment);
        // peerOf(...).args holds the constructor arguments, here only the fragment.
        assertEquals(Collections.singletonList(fragment), Arrays.asList(TypeManager.peerOf(stateListener).args));
        new CameraOpener(null, new Semaphore(1), "0", stateListener, new Handler(Looper.getMainLooper())).run();
        // Idling the looper delivers the onOpened callback the camera posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The device is taken from the recorded onOpened arguments, since no other reference to it
        // exists.
        CameraDevice device = (CameraDevice) calls.get(0).get(2);
        assertEquals(Arrays.asList(stateListener, "onOpened", device), calls.get(0));

        CameraCaptureSessionCallback sessionCallback = new CameraCaptureSessionCallback(fragment);
        // An empty output list is enough for the shadow to report onConfigured, which supplies the
        // session as calls index 1.
        device.createCaptureSession(Collections.emptyList(), sessionCallback, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        CameraCaptureSession session = (CameraCaptureSession) calls.get(1).get(2);
        // The remaining callbacks are called directly on the peers with one session, request and
        // result, so each recorded argument can be compared by identity.
        sessionCallback.onConfigureFailed(session);
        CaptureRequest request = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).build();
        TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder().build();
        CameraCaptureListener captureListener = new CameraCaptureListener(fragment);
        captureListener.onCaptureProgressed(session, request, result);
        captureListener.onCaptureCompleted(session, request, result);
        CameraCaptureStillPictureSessionCallback still = new CameraCaptureStillPictureSessionCallback(fragment);
        still.onCaptureCompleted(session, request, result);
        stateListener.onError(device, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        stateListener.onDisconnected(device);
        // subList(1, 8) covers the seven calls that follow onOpened.
        assertEquals(Arrays.asList(Arrays.asList(sessionCallback, "onConfigured", session),
                Arrays.asList(sessionCallback, "onConfigureFailed", session),
                Arrays.asList(captureListener, "onCaptureProgressed", session, request, result),
                Arrays.asList(captureListener, "onCaptureCompleted", session, request, result),
                Arrays.asList(still, "onCaptureCompleted", session, request, result),
                Arrays.asList(stateListener, "onError", device, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE),
                Arrays.asList(stateListener, "onDisconnected", device)), calls.subList(1, 8));
    }

    @Test
    public void activityAndFragmentLifecyclesReachTheirHandlersAndChainToSuper() {
        handle(ACTIVITY, null, "onCreate", "onResume", "onPause");
        handle(FRAGMENTS + "FragmentBase" + APP, null, "onCreate", "onDestroyView");
        // The activity shows its content layout, and the fragment its own in a container of it.
        ActivityController<DiscoverMerchantListFilterActivity> controller =
                ActivityController.of(new DiscoverMerchantListFilterActivity(R.layout.amu_text_bubble)).setup();
        DiscoverMerchantListFilterActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull(activity.findViewById(R.id.amu_text));
        FragmentWithCamera fragment = new ShownCamera();
        ViewGroup container = activity.findViewById(android.R.id.content);
        // commitNow runs the transaction synchronously, so the fragment is resumed and attached
        // once it returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(Lifecycle.State.RESUMED, fragment.getLifecycle().getCurrentState());
        assertSame(container, fragment.requireView().getParent());
        assertNotNull(container.findViewById(R.id.window));
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment destroys its view, which is what records the fragment's
        // onDestroyView.
        assertNull(container.findViewById(R.id.window));
        controller.pause();
        // Both onCreate calls carry a null saved-state argument, because nothing was restored.
        assertEquals(Arrays.asList(Arrays.asList(activity, "onCreate", null), Arrays.asList(activity, "onResume"),
                Arrays.asList(fragment, "onCreate", null), Arrays.asList(fragment, "onDestroyView"),
                Arrays.asList(activity, "onPause")), calls);
        // peerOf also records the type name under which the peer dispatches.
        assertEquals(ACTIVITY, TypeManager.peerOf(activity).type);

        // With no handler the managed type only calls base: the activity still creates and resumes.
        removeHandlers();
        // Built with its no-argument constructor and no handlers, the activity still reaches
        // RESUMED.
        assertEquals(Lifecycle.State.RESUMED, Robolectric.buildActivity(DiscoverMerchantListFilterActivity.class).setup().get().getLifecycle().getCurrentState());
    }

    @Test
    public void uiChangeListenerAndClusterRendererReachTheirHandlers() throws Exception {
        // One handler for each listener method the scan plugin may call below.
        handle(UI, null, "delayScanTime", "drawVisualFeedback", "onBlinkAnimation", "onBrightnessUpdate", "onCutoutChanged",
                "onCutoutVisibility", "onScanViewPluginStart", "onScanViewPluginStop");
        UIChangeListenerImplementor listener = new UIChangeListenerImplementor();
        ContextProvider.setInstance(app);
        ScanViewPlugin plugin = new ScanViewPlugin(new JSONObject("{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"qr\","
                + "\"barcodeConfig\":{}},\"cutoutConfig\":{\"maxWidthPercent\":50},\"scanFeedbackConfig\":{\"style\":\"rect\"}}}"));
        plugin.setUIChangeListener(listener);
        // The view and the frame are both 400x400 at rotation 0.
        plugin.calcCutOutAndImageCropBounds(app, 400, 400, 400, 400, 0);
        plugin.start();
        // A "$brightness" info reaches the listener as onBrightnessUpdate(120).
        plugin.scanPlugin.onInfo("{\"name\":\"$brightness\",\"value\":120}");
        // The rect arrives as its four corners, each 100 less in x and y: (10,20), (20,20),
        // (20,25), (10,25).
        plugin.scanPlugin.onVisualFeedback("{\"rect\":{\"x\":110,\"y\":120,\"width\":10,\"height\":5}}");
        plugin.stop();
        // Idling the main looper delivers the UI callbacks the plugin posted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> cutouts = Collections.singletonList(plugin.getCutoutRect());
        listener.onCutoutChanged(cutouts);
        listener.onBlinkAnimation();
        // The expected order runs delayScanTime, cutout shown, start, brightness, feedback, cutout
        // hidden and stop, followed by the two direct calls.
        assertEquals(Arrays.asList(Arrays.asList(listener, "delayScanTime", plugin), Arrays.asList(listener, "onCutoutVisibility", plugin, true),
                Arrays.asList(listener, "onScanViewPluginStart", plugin), Arrays.asList(listener, "onBrightnessUpdate", 120),
                Arrays.asList(listener, "drawVisualFeedback", plugin, Arrays.asList(10, 20, 20, 20, 20, 25, 10, 25)),
                Arrays.asList(listener, "onCutoutVisibility", plugin, false), Arrays.asList(listener, "onScanViewPluginStop", plugin),
                Arrays.asList(listener, "onCutoutChanged", cutouts), Arrays.asList(listener, "onBlinkAnimation")), calls);

        calls.clear();
        // These handlers answer false for every call.
        handle(RENDERER, false, "shouldRenderAsCluster", "onBeforeClusterItemRendered");
        MerchantClusterRenderer renderer = renderer();
        StaticCluster<ClusterItem> cluster = cluster(5);
        MarkerOptions options = new MarkerOptions();
        // The handler's false wins even for a cluster of 5, which base alone renders as a cluster
        // further down.
        assertFalse(renderer.shouldRenderAsCluster(cluster));
        renderer.onBeforeClusterItemRendered(cluster.getItems().iterator().next(), options);
        assertEquals(Arrays.asList(Arrays.asList(renderer, "shouldRenderAsCluster", cluster),
                Arrays.asList(renderer, "onBeforeClusterItemRendered", cluster.getItems().iterator().next(), options)), calls);
    }

    @Test
    public void dispatcherPassesArgumentsAndAnswersOrFallsBackToBase() throws Exception {
        // int, boolean and object arguments arrive boxed, a null object as null.
        handle(UI, null, "onBrightnessUpdate", "onCutoutVisibility", "drawVisualFeedback");
        UIChangeListenerImplementor listener = new UIChangeListenerImplementor();
        // A negative int arrives boxed, with its sign intact.
        listener.onBrightnessUpdate(-7);
        listener.onCutoutVisibility(null, false);
        listener.drawVisualFeedback(null, "points");
        assertEquals(Arrays.asList(Arrays.asList(listener, "onBrightnessUpdate", -7), Arrays.asList(listener, "onCutoutVisibility", null, false),
                Arrays.asList(listener, "drawVisualFeedback", null, "points")), calls);

        // A boolean answer is the handler's, whatever base would say.
        MerchantClusterRenderer renderer = renderer();
        // A handler registered after the renderer was built still takes effect on its next call.
        handle(RENDERER, true, "shouldRenderAsCluster");
        // Base alone answers false for a single-item cluster, as shown below.
        assertTrue(renderer.shouldRenderAsCluster(cluster(1)));

        // With no handler for the type: the Java super method's work and answer, or nothing where
        // Java has no super method (an interface or abstract method).
        removeHandlers();
        calls.clear();
        // Without handlers, base decides: a 5-item cluster renders as a cluster and a 1-item
        // cluster does not.
        assertTrue(renderer.shouldRenderAsCluster(cluster(5)));
        assertFalse(renderer.shouldRenderAsCluster(cluster(1)));
        MarkerOptions options = new MarkerOptions();
        renderer.onBeforeClusterItemRendered(cluster(1).getItems().iterator().next(), options);
        // Base sets the marker title from the item's title, here item 0's.
        assertEquals("place 0", options.getTitle());
        listener.onBrightnessUpdate(1);
        // The listener is built with no arguments and given a null device; with no super method to
        // fall back on, the call does nothing and records nothing.
        new CameraStateListener().onOpened(null);
        assertEquals(Collections.emptyList(), calls);
    }

    private MerchantClusterRenderer renderer() {
        // GoogleMap needs a delegate; a proxy that answers null to every method is enough to
        // construct the renderer.
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> null));
        return new MerchantClusterRenderer(app, map, new ClusterManager<>(app, map));
    }

    /** A cluster of size places, each titled with its number. */
    private static StaticCluster<ClusterItem> cluster(int size) {
        // Every item reports the cluster's own position.
        StaticCluster<ClusterItem> cluster = new StaticCluster<>(new LatLng(48.2, 16.4));
        for (int i = 0; i < size; i++) {
            String title = "place " + i;
            // Each item keeps the title of its own loop step, so item i is titled "place i".
            cluster.add(new ClusterItem() {
                public LatLng getPosition() { return cluster.getPosition(); }
                public String getTitle() { return title; }
                public String getSnippet() { return null; }
                public Float getZIndex() { return null; }
            });
        }
        return cluster;
    }
}
