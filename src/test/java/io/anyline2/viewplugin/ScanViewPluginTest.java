/*
 * Runs a QR-code view plugin under Robolectric and checks what it reports to its view, the app and
 * the device. Frames are white RGBA buffers holding a generated code, pushed through an image
 * provider and scanned on worker threads. Results are therefore awaited by idling the main looper,
 * while the recording Listener stands in for the view. Further tests feed visual feedback and scan
 * info straight into the plugin's scan plugin. They check the drawn geometry, the UI feedback
 * overlay views and the info messages sent back.
 */
package io.anyline2.viewplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.anyline.plugin.result.Barcode;
import io.anyline.plugin.result.BarcodeResult;
import io.anyline2.Event;
import io.anyline2.ScanResult;
import io.anyline2.di.SoundUtilProvider;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.image.AnylineImage;
import io.anyline2.image.ImageProvider;
import io.anyline2.image.NativeBarcodeProvider;
import io.anyline2.model.AnylineYuvImage;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayViewElementEventContent;
import io.anyline2.view.AnylineOverlayView;
import io.anyline2.view.CutoutRect;
import io.anyline2.view.UIChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanViewPluginTest {

    /** Records what a view plugin tells its view. */
    public static class Listener implements UIChangeListener {
        /**
         * Synchronised and volatile because callbacks may arrive on worker threads while the test
         * thread reads.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        volatile Object points;
        /**
         * Stays -1 until a brightness update arrives.
         */
        volatile int brightness = -1;

        public void delayScanTime(ScanViewPlugin p) { }
        public void drawVisualFeedback(ScanViewPlugin p, Object points) { this.points = points; }
        public void onBlinkAnimation() { calls.add("blink"); }
        public void onBrightnessUpdate(int b) { brightness = b; }
        public void onCutoutChanged(List<CutoutRect> c) { }
        public void onCutoutVisibility(ScanViewPlugin p, boolean v) { calls.add(p.id() + (v ? " shown" : " hidden")); }
        public void onScanViewPluginStart(ScanViewPlugin p) { calls.add(p.id() + " start"); }
        public void onScanViewPluginStop(ScanViewPlugin p) { }
    }

    /** A white RGBA frame with an 84 px QR code whose top-left corner is at (x, y). */
    public static AnylineImage qrFrame(int width, int height, int x, int y) throws Exception {
        // Margin 0 leaves no quiet zone in the 84 by 84 matrix, so the code's corners are at (x,
        // y) and (x + 84, y + 84), as the scan test expects.
        return frame(new QRCodeWriter().encode("code", BarcodeFormat.QR_CODE, 84, 84,
                Collections.singletonMap(EncodeHintType.MARGIN, 0)), width, height, x, y);
    }

    /** A white RGBA frame with the code drawn from (x, y). */
    public static AnylineImage frame(BitMatrix code, int width, int height, int x, int y) throws Exception {
        // Four bytes per pixel, all 0xff: opaque white.
        byte[] rgba = new byte[width * height * 4];
        Arrays.fill(rgba, (byte) 0xff);
        int w = code.getWidth();
        // Walks the matrix row by row, with i % w the column and i / w the row.
        for (int i = 0; i < w * code.getHeight(); i++) {
            if (code.get(i % w, i / w)) {
                // Zeroes the three colour bytes of the pixel at (x + column, y + row), leaving
                // alpha at 0xff; the code must fit inside the frame.
                Arrays.fill(rgba, ((y + i / w) * width + x + i % w) * 4, ((y + i / w) * width + x + i % w) * 4 + 3, (byte) 0);
            }
        }
        return new AnylineImage(rgba, width, height);
    }

    /** Runs the main looper until the condition holds (frames are scanned on worker threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms, roughly five seconds, and the final assert
        // then fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();

    private ScanViewPlugin plugin(String scanFeedbackConfig) throws Exception {
        ContextProvider.setInstance(app);
        ScanViewPlugin plugin = new ScanViewPlugin(new JSONObject("{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"qr\","
                + "\"barcodeConfig\":{}},\"cutoutConfig\":{\"maxWidthPercent\":50},\"scanFeedbackConfig\":" + scanFeedbackConfig + "}}"));
        plugin.setUIChangeListener(listener);
        // A 400 by 400 view and frame with maxWidthPercent 50 put the cutout at 100..300 on both
        // axes.
        plugin.calcCutOutAndImageCropBounds(app, 400, 400, 400, 400, 0);
        return plugin;
    }

    @Test
    public void scansFramesAndHandsFeedbackAndResultsToTheView() throws Exception {
        // The app declares the vibrate permission, which is granted at install.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Marking the permission granted lets vibrateOnResult reach the shadow vibrator checked
        // below.
        info.requestedPermissions = new String[]{Manifest.permission.VIBRATE};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        ScanViewPlugin plugin = plugin("{\"beepOnResult\":true,\"vibrateOnResult\":true,\"blinkAnimationOnResult\":true}");
        List<ScanResult> results = new ArrayList<>();
        // Stores null for a result delivered off the main thread, so the value asserts below also
        // check the thread.
        plugin.resultReceived = result -> results.add(Looper.myLooper() == Looper.getMainLooper() ? result : null);
        ImageProvider imageProvider = new ImageProvider();
        plugin.subscribeToImageProvider(imageProvider);
        plugin.start();
        // The code occupies 150..234 by 160..244 on the frame, inside the 100..300 cutout.
        imageProvider.provideImage(qrFrame(400, 400, 150, 160));
        await(() -> results.size() == 1);

        assertEquals("code", results.get(0).getPluginResult().getBarcodeResult().getBarcodes().get(0).getValue());
        // The code's corners, clockwise from the top-left, relative to the region of interest (the
        // cutout, 100..300 on the frame).
        assertEquals(Arrays.asList(50, 60, 134, 60, 134, 144, 50, 144), listener.points);
        assertEquals(232, listener.brightness, 5);
        assertTrue(listener.calls.contains("blink"));
        assertTrue(shadowOf(SoundUtilProvider.INSTANCE.provideSoundUtil().getSoundPool())
                .wasPathPlayed(new File(app.getCacheDir(), ViewPluginBase.SOUND_BEEP).getPath()));
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A native barcode reader's hit on a YUV frame becomes a result over the whole frame.
        List<Event<Pair<AnylineYuvImage, BarcodeResult>>> hits = new ArrayList<>();
        // This provider only keeps the listener the plugin registers, so the test can fire a hit
        // itself.
        plugin.subscribeToNativeBarcodeProvider(new NativeBarcodeProvider() {
            public void addNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> l,
                    List<io.anyline.plugin.barcode.BarcodeFormat> formats) { hits.add(l); }
            public void removeNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> l) { }
        }, null);
        BarcodeResult barcodeResult = new BarcodeResult();
        barcodeResult.setBarcodes(Collections.singletonList(new Barcode()));
        barcodeResult.getBarcodes().get(0).setValue("native");
        // A 6 by 4 YUV 4:2:0 frame needs 6 × 4 × 3 / 2 = 36 bytes.
        hits.get(0).eventReceived(new Pair<>(new AnylineYuvImage(new byte[6 * 4 * 3 / 2], 6, 4), barcodeResult));
        await(() -> results.size() == 2);
        assertEquals("native", results.get(1).getPluginResult().getBarcodeResult().getBarcodes().get(0).getValue());
        // The cutout image is the whole 6 px wide frame, not a crop.
        assertEquals(6, results.get(1).getCutoutImage().getWidth());
    }

    @Test
    public void feedbackStyleChoosesTheGeometryDrawn() throws Exception {
        String feedback = "{\"rect\":{\"x\":110,\"y\":120,\"width\":10,\"height\":5},\"square\":{\"tl\":{\"x\":101,\"y\":102},"
                + "\"tr\":{\"x\":103,\"y\":102},\"bl\":{\"x\":101,\"y\":104},\"br\":{\"x\":103,\"y\":104}},"
                + "\"contours\":[{\"x\":100,\"y\":100,\"width\":2,\"height\":3}]}";
        // Rect takes the square over the rect, contour styles the contours, and "none" draws
        // nothing; the app gets the raw feedback every time.
        String[] styles = {"rect", "contour_underline", "none"};
        // Drawn points come out relative to the cutout origin (100, 100). Square corner (101, 102)
        // becomes (1, 2), and the 2 by 3 contour at (100, 100) becomes the box 0..2 by 0..3. The
        // rect entry at (110, 120) appears in no expected list.
        List<?>[] expected = {Arrays.asList(1, 2, 3, 2, 3, 4, 1, 4), Arrays.asList(0, 0, 2, 0, 2, 3, 0, 3), null};
        for (int i = 0; i < styles.length; i++) {
            // Reset so that a style which draws nothing shows as null rather than as the previous
            // run's points.
            listener.points = null;
            ScanViewPlugin plugin = plugin("{\"style\":\"" + styles[i] + "\"}");
            List<JSONObject> raw = new ArrayList<>();
            plugin.visualFeedbackReceived = raw::add;
            // Feeds the feedback JSON straight into the scan plugin, without any frame.
            plugin.scanPlugin.onVisualFeedback(feedback);
            // Runs pending main-looper work before the drawn points are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], listener.points);
            assertEquals(1, raw.size());
        }
    }

    @Test
    public void uiFeedbackElementsGoOnTheOverlaysViewAndReportBack() throws Exception {
        AnylineOverlayView overlays = new AnylineOverlayView(app);
        List<Object> clicked = new ArrayList<>();
        // A Listener that also supplies the overlays view and records the ids of clicked elements.
        UIChangeListener overlaysListener = new Listener() {
            public AnylineOverlayView getOverlaysView() { return overlays; }
            public void onUIFeedbackElementClicked(Pair<ScanViewPlugin, UIFeedbackOverlayViewElementEventContent> event) {
                clicked.add(event.second.getElementConfig().getId());
            }
        };
        List<JSONObject> infos = new ArrayList<>();
        // One element stays hidden until the tooDark scan info arrives, plus one preset whose text
        // attribute is set to Hold still.
        ScanViewPlugin plugin = uiFeedbackPlugin(overlaysListener, infos, "{\"elements\":[{\"id\":\"dark\",\"viewType\":\"TEXT\","
                + "\"content\":{\"contentValue\":\"Too dark\"},\"trigger\":{\"type\":\"SCAN_INFO\",\"name\":\"tooDark\"}}],"
                + "\"presets\":[{\"presetName\":\"hint_above_cutout\",\"presetAttributes\":"
                + "[{\"attributeName\":\"text\",\"attributeValue\":\"Hold still\"}]}]}");
        // The element's view is added first and the preset's second.
        await(() -> overlays.getChildCount() == 2);
        TextView dark = (TextView) overlays.getChildAt(0);
        TextView hint = (TextView) overlays.getChildAt(1);
        assertEquals("Hold still", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, dark.getVisibility());
        // Scan info whose name matches the element's trigger makes that element visible.
        plugin.scanPlugin.onInfo("{\"name\":\"tooDark\"}");
        await(() -> dark.getVisibility() == View.VISIBLE);
        dark.performClick();
        assertEquals(Collections.singletonList("dark"), clicked);
        plugin.stop();
        uiFeedbackPlugin(null, infos, "{\"elements\":[]}").stop(); // no listener: no overlays, no crash

        infos.clear();
        // An unknown preset name is reported through uiFeedbackInfoReceived as an Error-level
        // message.
        uiFeedbackPlugin(overlaysListener, infos, "{\"presets\":[{\"presetName\":\"nope\"}]}");
        await(() -> !infos.isEmpty());
        assertTrue(infos.get(0).toString().contains("{\"level\":\"Error\",\"message\":\"Preset definition nope not found.\"}"));
    }

    /**
     * Sets the listener, info sink and cutout bounds, then starts the plugin; callers only await
     * and inspect afterwards.
     */
    private ScanViewPlugin uiFeedbackPlugin(UIChangeListener listener, List<JSONObject> infos, String uiFeedbackConfig) throws Exception {
        ContextProvider.setInstance(app);
        ScanViewPlugin plugin = new ScanViewPlugin(new JSONObject("{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"qr\","
                + "\"barcodeConfig\":{}},\"cutoutConfig\":{\"maxWidthPercent\":50},\"uiFeedbackConfig\":" + uiFeedbackConfig + "}}"));
        plugin.setUIChangeListener(listener);
        plugin.uiFeedbackInfoReceived = infos::add;
        plugin.calcCutOutAndImageCropBounds(app, 400, 400, 400, 400, 0);
        plugin.start();
        return plugin;
    }
}
