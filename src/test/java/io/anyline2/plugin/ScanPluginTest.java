/*
 * Drives ScanPlugin through config parsing, start and stop, frame processing and its callbacks.
 * listen routes every callback into one queue, so each test reads events in arrival order with
 * next, which fails if none arrives within 10 seconds. frame builds white test images, optionally
 * with a QR matrix drawn in, and decode reads a code back with ZXing to check that a cutout still
 * holds it.
 */
package io.anyline2.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.moshi.JsonDataException;

import io.anyline.plugin.result.Barcode;
import io.anyline2.ScanResult;
import io.anyline2.core.ScanController;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.image.AnylineImage;
import io.anyline2.model.ALRect;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanPluginTest {

    /**
     * A blocking queue shared by all callbacks, so the test thread can wait for events that may be
     * delivered from other threads.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        ContextProvider.setInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Nests the plugin config under viewPluginConfig.pluginConfig, where the ScanPlugin
     * constructor looks for it; without that level the constructor throws JSONException.
     */
    private static JSONObject config(String pluginConfig) throws JSONException {
        return new JSONObject("{\"viewPluginConfig\":{\"pluginConfig\":" + pluginConfig + "}}");
    }

    /** A white 200x200 RGBA frame, with the code's matrix drawn at (50, 50) when given. */
    private static AnylineImage frame(BitMatrix code) throws Exception {
        byte[] rgba = new byte[200 * 200 * 4];
        Arrays.fill(rgba, (byte) 255);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // A dark module sets R, G and B of pixel (50+x, 50+y) to 0 and leaves the
                    // alpha byte, since the fill end is exclusive; module (0,0) is pixel 10050,
                    // bytes 40200 to 40202.
                    Arrays.fill(rgba, ((50 + y) * 200 + 50 + x) * 4, ((50 + y) * 200 + 50 + x) * 4 + 3, (byte) 0);
                }
            }
        }
        return new AnylineImage(rgba, 200, 200);
    }

    private static String decode(AnylineImage image) throws Exception {
        byte[] rgba = image.getData();
        byte[] gray = new byte[rgba.length / 4];
        // Frames are gray, so the red byte of each pixel serves as luminance.
        for (int i = 0; i < gray.length; i++) gray[i] = rgba[i * 4];
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                gray, image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false)))).getText();
    }

    private Object next() throws InterruptedException {
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("an event arrives", event != null);
        return event;
    }

    private ScanPlugin listen(ScanPlugin plugin) {
        // Start and stop put string markers in the queue; the other callbacks put their payload,
        // which tests cast according to the event they expect.
        plugin.onStartReceived = v -> events.add("start");
        plugin.onStopReceived = v -> events.add("stop");
        plugin.scanInfoReceived = events::add;
        plugin.visualFeedbackReceived = events::add;
        plugin.runSkippedReceived = events::add;
        plugin.errorReceived = events::add;
        plugin.resultReceived = events::add;
        return plugin;
    }

    @Test
    public void barcodePluginScansAFrameAndStopsOnResult() throws Exception {
        ScanPlugin plugin = listen(new ScanPlugin(config(
                "{\"id\":\"qr\",\"cancelOnResult\":true,\"barcodeConfig\":{\"barcodeFormats\":[\"QR_CODE\"]}}")));
        assertEquals(ScanController.PluginType.BARCODE, plugin.getType());
        // The region becomes the result's cropRect: x is 20 below, and the cutout is 160 wide.
        plugin.setRegionOfInterest(new ALRect(20, 20, 160, 160));
        plugin.start();
        assertEquals("start", next());

        // A blank white frame first reports its brightness, 255.
        plugin.processImage(frame(null));
        JSONObject info = (JSONObject) next();
        assertEquals("$brightness", info.getString("name"));
        assertEquals(255, info.getInt("value"));
        while (plugin.isRunning()) Thread.sleep(1); // a frame given while one runs is dropped

        BitMatrix code = new QRCodeWriter().encode("hello anyline", BarcodeFormat.QR_CODE, 100, 100);
        // ZXing gives the drawn part as left, top, width and height inside the 100x100 matrix;
        // adding the 50 offset gives its edges in the frame.
        int[] box = code.getEnclosingRectangle();
        int l = 50 + box[0], t = 50 + box[1], r = l + box[2], b = t + box[3];
        plugin.processImage(frame(code));
        assertEquals("$brightness", ((JSONObject) next()).getString("name"));
        // After scan info come visual feedback, whose first square ends at the code's right edge,
        // then stop, because cancelOnResult is true, and then the result.
        JSONObject outline = ((JSONObject) next()).getJSONArray("squares").getJSONObject(0);
        assertEquals(r, outline.getJSONObject("br").getInt("x"));
        assertEquals("stop", next());
        ScanResult result = (ScanResult) next();
        assertFalse(plugin.isStarted());

        assertEquals("qr", result.getPluginId());
        assertEquals(20, result.getResult().getJSONObject("cropRect").getInt("x"));
        Barcode barcode = result.getPluginResult().getBarcodeResult().getBarcodes().get(0);
        assertEquals("hello anyline", barcode.getValue());
        assertEquals("QR_CODE", barcode.getFormat());
        // Corners run clockwise from the top left.
        assertEquals(Arrays.asList(l, t, r, t, r, b, l, b), barcode.getCoordinates());
        assertEquals(160, result.getCutoutImage().getWidth());
        // The cutout spans 20 to 180 and the code lies within 50 to 150, so it still decodes.
        assertEquals("hello anyline", decode(result.getCutoutImage()));

        plugin.dispose();
    }

    @Test
    public void ocrPluginCopiesItsModelAndSkipsRunsWithoutAnEngine() throws Exception {
        ScanPlugin plugin = listen(new ScanPlugin(config(
                "{\"id\":\"ocr\",\"ocrConfig\":{\"models\":[\"anyline/module_anyline_ocr/sample.any\"]}}")));
        // Constructing the plugin has already copied the model asset into filesDir under
        // trained_models.
        File copied = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "anyline/module_anyline_ocr/trained_models/sample.any");
        assertArrayEquals(RuntimeEnvironment.getApplication().getAssets()
                .open("anyline/module_anyline_ocr/sample.any").readAllBytes(), Files.readAllBytes(copied.toPath()));

        plugin.start();
        next();
        plugin.processImage(frame(null));
        next();
        // After the start marker and the brightness info, the third event carries a reason that
        // mentions OCR.
        assertTrue(((JSONObject) next()).getString("reason").contains("OCR"));
        while (plugin.isRunning()) Thread.sleep(1);
        plugin.stop();
        plugin.dispose();
    }

    @Test
    public void faceDetectionStillDeliversTheResultWhenNoFaceIsFound() throws Exception {
        ScanPlugin plugin = listen(new ScanPlugin(config("{\"id\":\"id\",\"universalIdConfig\":{\"faceDetectionEnabled\":true}}")));
        assertTrue(plugin.isFaceDetectionEnabled());
        plugin.start();
        next();
        // onResult is called directly with a blank frame, so no face is found; the result still
        // arrives, cut to the 100-wide cropRect.
        plugin.onResult(frame(null).getCoreImage(),
                "{\"pluginID\":\"id\",\"cropRect\":{\"x\":0,\"y\":0,\"width\":100,\"height\":120}}");
        ScanResult result = (ScanResult) next();
        assertNull(result.getFaceImage());
        assertEquals(100, result.getCutoutImage().getWidth());
    }

    @Test
    public void badConfigJsonIsRefused() {
        assertThrows(JSONException.class, () -> new ScanPlugin(new JSONObject("{\"pluginConfig\":{}}")));
        // cancelOnResult given as a string instead of a boolean fails in Moshi with
        // JsonDataException.
        assertThrows(JsonDataException.class, () -> new ScanPlugin(config("{\"id\":\"qr\",\"cancelOnResult\":\"yes\",\"barcodeConfig\":{}}")));
    }

    @Test
    public void framesAreReleasedAndDroppedWhileStoppedOrBusy() throws Exception {
        ScanPlugin plugin = listen(new ScanPlugin(config("{\"id\":\"qr\",\"barcodeConfig\":{}}")));
        AnylineImage whileStopped = frame(null);
        // A frame given while stopped is released at once.
        plugin.processImage(whileStopped);
        assertNull(whileStopped.getCoreImage());

        CountDownLatch inside = new CountDownLatch(1), leave = new CountDownLatch(1);
        // This callback blocks the run on its first frame until leave opens, keeping the plugin
        // busy.
        plugin.scanInfoReceived = json -> {
            inside.countDown();
            try { leave.await(); } catch (InterruptedException ignored) { }
        };
        plugin.start();
        plugin.processImage(frame(null));
        assertTrue(inside.await(10, TimeUnit.SECONDS));
        AnylineImage whileBusy = frame(null);
        // A frame given while a run is busy is dropped and released too.
        plugin.processImage(whileBusy);
        assertNull(whileBusy.getCoreImage());
        leave.countDown();
        plugin.stop();
        // The blocking handler replaced the queue's scan-info handler, so only the two markers
        // reached the queue.
        assertEquals(Arrays.asList("start", "stop"), Arrays.asList(events.toArray()));
    }

    @Test
    public void malformedCallbackJsonGivesAnEmptyObject() throws Exception {
        ScanPlugin plugin = listen(new ScanPlugin(config("{\"id\":\"qr\",\"barcodeConfig\":{}}")));
        // Text that isn't a JSON object, whether broken, empty or an array, reaches each listener
        // as an empty JSONObject.
        plugin.onError("not json");
        plugin.onInfo("{");
        plugin.onRunSkipped("");
        plugin.onVisualFeedback("[]");
        for (int i = 0; i < 4; i++) {
            assertEquals(0, ((JSONObject) next()).length());
        }
    }
}
