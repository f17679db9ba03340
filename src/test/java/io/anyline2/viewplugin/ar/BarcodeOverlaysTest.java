/*
 * Checks the barcode AR overlays, which keep one listener-made view per visible barcode on an
 * AnylineOverlayView layer through create, update and remove callbacks. They place each view by
 * mapping frame coordinates through the layer's cutout scale and rotation. Results come either
 * from a real ScanViewPlugin fed generated Code 128 and QR frames, or from ScanResults built by
 * hand. The overlays are started, and their clear timer's first run is drained, before any result
 * is posted; stop then removes every view. The shared listener also holds the clear timeout, which
 * only accepts values within a range.
 */
package io.anyline2.viewplugin.ar;

import static io.anyline2.viewplugin.ScanViewPluginTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import io.anyline.plugin.result.Barcode;
import io.anyline2.ScanResult;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.image.AnylineImage;
import io.anyline2.image.ImageProvider;
import io.anyline2.model.ALPoint;
import io.anyline2.model.ALSquare;
import io.anyline2.view.AnylineOverlayView;
import io.anyline2.view.CutoutRect;
import io.anyline2.viewplugin.CutoutConfig;
import io.anyline2.viewplugin.ScanViewPlugin;
import io.anyline2.viewplugin.ScanViewPluginTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeOverlaysTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AnylineOverlayView layer = new AnylineOverlayView(app);
    private final List<String> calls = new ArrayList<>();
    /**
     * Set on each onCreate to that call's code, so a test can read the crop of the code created
     * most recently.
     */
    private VisibleBarcode created;

    /** One plain view per code; records the calls and the last code created. */
    private final BarcodeOverlayListener listener = new BarcodeOverlayListener() {
        public List<OverlayViewHolder> onCreate(BarcodeOverlayView overlayView) {
            calls.add("create " + overlayView.getVisibleBarcode().getValue());
            created = overlayView.getVisibleBarcode();
            // One holder per code; its plain View is the child the tests later find on the layer
            // and measure.
            return Collections.singletonList(new OverlayViewHolder(new View(app)));
        }
        public void onUpdate(List<? extends OverlayViewHolder> holders, BarcodeOverlayView overlayView) {
            calls.add("update " + overlayView.getVisibleBarcode().getValue());
        }
        public void onRemove(List<? extends OverlayViewHolder> holders, BarcodeOverlayView overlayView) {
            calls.add("remove " + overlayView.getVisibleBarcode().getValue());
        }
    };

    /**
     * Reads the placement the overlays wrote into the view's FrameLayout params, as left, top,
     * width and height.
     */
    private static int[] placed(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height};
    }

    /** Starts the overlays once the first run of their clear timer (which clears at once) is done. */
    private BarcodeOverlays started() throws InterruptedException {
        BarcodeOverlays overlays = new BarcodeOverlays(new BarcodeOverlays.DrawMode.DrawView(app, layer, listener));
        overlays.start();
        // The pause lets the timer fire once, and idling the main looper runs the clear it posted;
        // otherwise that clear could remove overlays the test posts next.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return overlays;
    }

    @Test
    public void overlaysFollowTheCodesAScanViewPluginFinds() throws Exception {
        ContextProvider.setInstance(app);
        ScanViewPlugin plugin = new ScanViewPlugin(new JSONObject("{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"bar\","
                + "\"barcodeConfig\":{}},\"cutoutConfig\":{\"maxWidthPercent\":80}}}"));
        plugin.setUIChangeListener(new ScanViewPluginTest.Listener() {
            public AnylineOverlayView getOverlaysView() { return layer; }
        });
        // The 400x400 frame is shown twice its size on the 800x800 view.
        plugin.calcCutOutAndImageCropBounds(app, 800, 800, 400, 400, 0);
        // Set before the overlays start, so the 5000 ms timeout outlasts the whole scan and
        // nothing is cleared while the test is still feeding frames.
        listener.setClearTimeoutMills(5000);
        BarcodeOverlays overlays = started();
        List<ScanResult> results = new ArrayList<>();
        plugin.resultReceived = result -> {
            results.add(result);
            // Each plugin result is forwarded to the overlays, which is how they learn which codes
            // are visible.
            overlays.postResult(result);
        };
        ImageProvider frames = new ImageProvider();
        plugin.subscribeToImageProvider(frames);
        plugin.start();
        // A 158x40 px Code 128 at (120, 180), fed twice: its view covers the whole code, and the
        // second sighting updates it.
        BitMatrix code128 = new Code128Writer().encode("AR-1", BarcodeFormat.CODE_128, 158, 40,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        for (int n = 1; n <= 2; n++) {
            frames.provideImage(ScanViewPluginTest.frame(code128, 400, 400, 120, 180));
            // A final copy of n for the lambda.
            int count = n;
            // The test also waits until the scan plugin is idle, because a frame that arrives
            // while it is still running would be dropped.
            await(() -> results.size() == count && !plugin.scanPlugin.isRunning());
        }
        assertEquals(1, layer.getChildCount());
        View codeView = layer.getChildAt(0);
        // The view is twice the frame's size (800 / 400 = 2): x 120 gives 240, y 180 gives 360,
        // width 158 gives 316 and height 40 gives 80.
        assertArrayEquals(new int[]{240, 360, 316, 80}, placed(codeView));
        Bitmap crop = created.getBarcodeImage();
        // The crop is taken in frame pixels, so it keeps the code's 158x40 size rather than the
        // 316x80 view size.
        assertEquals(158, crop.getWidth());
        assertEquals(40, crop.getHeight());

        // A frame with another code: the first one's view goes, the new code gets its own.
        frames.provideImage(ScanViewPluginTest.qrFrame(400, 400, 200, 150));
        await(() -> results.size() == 3);
        assertEquals(1, layer.getChildCount());
        assertNotSame(codeView, layer.getChildAt(0));
        // Doubling from the frame again: 200 gives 400 and 150 gives 300, and 168 on the view is
        // 84 frame pixels per side.
        assertArrayEquals(new int[]{400, 300, 168, 168}, placed(layer.getChildAt(0)));

        overlays.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layer.getChildCount());
        // The list holds every listener call across the three results and stop; the final "remove
        // code" comes from stop.
        assertEquals(List.of("create AR-1", "update AR-1", "update AR-1", "create code", "remove AR-1", "update code",
                "remove code"), calls);
        plugin.stop();
    }

    private ScanResult result(String value, int x0, int y0, int x1, int y1) throws Exception {
        // The frame is a blank RGBA buffer (4 bytes per pixel); the coordinates give the
        // rectangle's corners as (x0,y0), (x1,y0), (x1,y1), (x0,y1).
        return new ScanResult(new AnylineImage(new byte[400 * 400 * 4], 400, 400), "{\"pluginID\":\"bar\","
                + "\"barcodeResult\":{\"barcodes\":[{\"value\":\"" + value + "\",\"coordinates\":["
                + x0 + "," + y0 + "," + x1 + "," + y0 + "," + x1 + "," + y1 + "," + x0 + "," + y1 + "]}]}}");
    }

    @Test
    public void overlaysGoWhenTheirFramesRunOutOrResultsStop() throws Exception {
        // Each missed frame uses up one of the frames an overlay may outlast.
        BarcodeOverlayView countdown = new BarcodeOverlayView(null, listener, 2);
        assertFalse(countdown.shouldBeRemoved());
        assertFalse(countdown.shouldBeRemoved());
        assertTrue(countdown.shouldBeRemoved());

        // With no result for longer than the timeout, every overlay is cleared.
        listener.setClearTimeoutMills(500);
        BarcodeOverlays overlays = started();
        long posted = System.currentTimeMillis();
        overlays.postResult(result("a", 10, 10, 50, 30));
        // The view exists right after postResult, with no looper idle in between.
        assertEquals(1, layer.getChildCount());
        await(() -> layer.getChildCount() == 0);
        // The overlay was cleared only once more than the 500 ms timeout had passed since the
        // post.
        assertTrue(System.currentTimeMillis() - posted > 500);
        overlays.stop();

        // A timeout outside 500..5000 ms is refused and the last one kept.
        assertThrows(Exception.class, () -> listener.setClearTimeoutMills(499));
        assertThrows(Exception.class, () -> listener.setClearTimeoutMills(5001));
        // The failed calls leave the 500 set earlier in place.
        assertEquals(500, listener.getClearTimeoutMills());
    }

    @Test
    public void overlaysArePlacedOverTheTurnedFrameAndCropTheirCode() throws Exception {
        // An 800x400 frame turned a quarter clockwise fills the 400x800 view: frame x gives view y,
        // frame y gives 400 - view x.
        CutoutRect cutout = new CutoutRect(app, new CutoutConfig(new JSONObject("{}")));
        // The arguments are view width and height (400x800), frame width and height (800x400) and
        // a rotation of 90 degrees.
        cutout.calcCutOutAndImageCropBounds(400, 800, 800, 400, 90);
        layer.setCutoutRect(cutout);
        BarcodeOverlays overlays = started();
        overlays.postResult(result("a", 100, 50, 300, 150));
        // The box spans x 100..300 and y 50..150 at scale 1: the x range gives top 100 and height
        // 200, and view x = 400 - y maps y 150..50 to 250..350, so left is 250 and width 100.
        assertArrayEquals(new int[]{250, 100, 100, 200}, placed(layer.getChildAt(0)));
        overlays.stop();

        // The crop is the code's box; an empty box gives none.
        ScanResult scanResult = result("a", 0, 0, 0, 0);
        // The crop is the bounding box of the four corners: x from 10 to 110 gives width 100, and
        // y from 15 to 90 gives height 75.
        VisibleBarcode visible = new VisibleBarcode("a", new Barcode(), new ALSquare(new ALPoint(10, 20),
                new ALPoint(110, 15), new ALPoint(12, 80), new ALPoint(108, 90)), scanResult);
        Bitmap bitmap = visible.getBarcodeImage();
        assertEquals(100, bitmap.getWidth());
        assertEquals(75, bitmap.getHeight());
        // Built from the zero-size box in scanResult, the visible barcode has no crop at all.
        assertNull(VisibleBarcode.Companion.fromBarcodeResult(scanResult, scanResult.getPluginResult().getBarcodeResult())
                .get(0).getBarcodeImage());
    }
}
