/*
 * Checks how a composite of two barcode scan view plugins behaves in its processing modes:
 * parallel, parallelFirstScan and sequential. build creates the composite from JSON, sizes each
 * child's cutout, hooks the result callback and starts it. It must run before scan, which pushes
 * synthetic QR frames through the shared ImageProvider until a condition holds. Each delivered
 * result list is reduced to its plugin ids, so the tests can check which children reported and in
 * what order.
 */
package io.anyline2.viewplugin;

import static io.anyline2.viewplugin.ScanViewPluginTest.await;
import static io.anyline2.viewplugin.ScanViewPluginTest.qrFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.anyline2.ScanResult;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.image.ImageProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPluginCompositeTest {

    private ViewPluginComposite composite;
    private final ScanViewPluginTest.Listener listener = new ScanViewPluginTest.Listener();
    private ImageProvider imageProvider;
    /**
     * One entry per list handed to resultsReceived, holding the plugin ids in list order; it is
     * never cleared, so a second build in the same test appends after the first build's entries.
     */
    private final List<List<String>> delivered = new ArrayList<>();

    /** Two QR children, "top" with its cutout in the upper and "bottom" in the lower half. */
    private void build(String mode) throws Exception {
        ContextProvider.setInstance(RuntimeEnvironment.getApplication());
        // %<s reuses the preceding argument, so the id "top" also yields the alignment "top_half",
        // and "bottom" yields "bottom_half".
        String child = "{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"%s\",\"barcodeConfig\":{}},"
                + "\"cutoutConfig\":{\"alignment\":\"%<s_half\"}}}";
        composite = new ViewPluginComposite(new JSONObject("{\"viewPluginCompositeConfig\":{\"id\":\"both\",\"processingMode\":\""
                + mode + "\",\"viewPlugins\":[" + String.format(child, "top") + "," + String.format(child, "bottom") + "]}}"));
        composite.setUIChangeListener(listener);
        for (ScanViewPlugin plugin : composite.children()) {
            // Cutouts must exist before frames arrive; the 200x400 view matches the 200x400 frames
            // fed later, at rotation 0, so frame and view coordinates share one scale.
            plugin.calcCutOutAndImageCropBounds(RuntimeEnvironment.getApplication(), 200, 400, 200, 400, 0);
        }
        composite.resultsReceived = results -> delivered.add(
                results.stream().map(ScanResult::getPluginId).collect(Collectors.toList()));
        imageProvider = new ImageProvider();
        composite.subscribeToImageProvider(imageProvider);
        composite.start();
    }

    /** Frames with a code at height y until done (a busy child drops frames). */
    private void scan(int y, BooleanSupplier done) throws Exception {
        await(() -> {
            try {
                // With a 400 px tall frame, y 58 falls in the upper half, which the "top" cutout
                // covers, and y 258 in the lower half, which the "bottom" cutout covers.
                imageProvider.provideImage(qrFrame(200, 400, 58, y));
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failing frame is rethrown
                // unchecked and fails the wait.
                throw new IllegalStateException(e);
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void runsChildrenInParallelAndParallelFirstScan() throws Exception {
        build("parallel");
        assertTrue(composite.children().get(0).isStarted() && composite.children().get(1).isStarted());
        // A frame too small for the bottom cutout: the core's error reaches the child and the composite.
        List<JSONObject> errors = new ArrayList<>();
        composite.errorReceived = errors::add;
        imageProvider.provideImage(qrFrame(200, 100, 0, 0));
        await(() -> !errors.isEmpty());
        assertEquals("InvalidArgument", errors.get(0).getString("code"));
        // Once "top" has read the code at y 58 it leaves the active set, so one active child
        // remains; results are held back until every child has one, which is why delivered is
        // still empty below.
        scan(58, () -> composite.getActiveScanViewPlugin().size() == 1);
        assertEquals("bottom", composite.getFirstActiveScanViewPlugin().id());
        assertTrue(listener.calls.contains("top hidden") && !listener.calls.contains("bottom hidden"));
        assertTrue(delivered.isEmpty());
        scan(258, () -> delivered.size() == 1);
        // The ids come in child order, top then bottom, not in the order in which the codes were
        // found.
        assertEquals(Arrays.asList("top", "bottom"), delivered.get(0));
        composite.dispose();

        // delivered still holds the parallel run's entry, so this mode's single result is at index
        // 1 and the wait is for size 2.
        build("parallelFirstScan");
        scan(258, () -> delivered.size() == 2);
        assertEquals(Arrays.asList("bottom"), delivered.get(1));
        // A single child's result is enough here, and the composite stops itself after delivering
        // it.
        assertFalse(composite.isStarted());
    }

    @Test
    public void sequentialRunsOneChildAtATimeInOrder() throws Exception {
        build("sequential");
        // Only the first child is shown and started; the listener sees "top shown" twice before
        // "top start".
        assertEquals(Arrays.asList("top shown", "top shown", "top start"), listener.calls);
        assertFalse(composite.children().get(1).isStarted());
        // getIndex moves to 1 once "top" has its result, handing control to "bottom".
        scan(58, () -> composite.getIndex() == 1);
        assertEquals("bottom", composite.getFirstActiveScanViewPlugin().id());
        assertTrue(listener.calls.containsAll(Arrays.asList("top hidden", "bottom shown", "bottom start")));
        scan(258, () -> delivered.size() == 1);
        assertEquals(Arrays.asList("top", "bottom"), delivered.get(0));
    }
}
