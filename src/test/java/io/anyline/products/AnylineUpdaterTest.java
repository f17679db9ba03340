/*
 * Runs AnylineUpdater against a local trainer HTTP server that serves plugin asset versions from a
 * temporary folder. Each test writes versions with offer, starts an update with a Recorder as the
 * delegate and waits for it. It then checks the delegate events in order, the files in the
 * product's root folder, the recorded local version and the AssetController registered for the
 * plugin id. The cases are choosing the newer version, project root paths, null arguments,
 * restoring the backup when the server goes away mid-update, and a second update cancelling the
 * first.
 */
package io.anyline.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import io.anyline2.core.TrainerUtil;
import io.anyline2.legacy.AnylineWorkerThreadPool;
import io.anyline2.legacy.products.Product;
import io.anyline2.legacy.products.ProductContext;
import io.anyline2.legacy.trainer.AssetController;
import io.anyline2.legacy.trainer.ProjectContext;
import io.anyline2.legacy.util.AssetUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trainer.TrainerServer;

@RunWith(RobolectricTestRunner.class)
public class AnylineUpdaterTest {

    @Rule
    public TemporaryFolder trainerFolder = new TemporaryFolder();
    private HttpServer trainer;
    private Context context;

    /**
     * Collects the delegate callbacks as strings in arrival order. The latch opens on finish or on
     * error, and onProgress lets a test act in the middle of an update.
     */
    private static class Recorder implements IAnylineUpdateDelegate {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        Runnable onProgress = () -> { };

        @Override
        public void onUpdateProgress(String asset, float progress) {
            events.add(asset + " " + progress);
            onProgress.run();
        }

        @Override
        public void onUpdateFinished() {
            events.add("finished");
            done.countDown();
        }

        @Override
        public void onUpdateError(String error) {
            events.add("error " + error);
            done.countDown();
        }

        /** Waits for the end of the update and for the tasks it left on the worker thread. */
        List<String> await() throws Exception {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Queuing a no-op and waiting for it relies on the worker pool running tasks in
            // submission order. Once it returns, every task the update queued earlier has run.
            AnylineWorkerThreadPool.getInstance().execute(() -> null).get(10, TimeUnit.SECONDS);
            return events;
        }
    }

    @Before
    public void startTrainer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port. The static trainerUrl points the updater at
        // this server and is cleared after each test.
        trainer = TrainerServer.start(trainerFolder.getRoot(), 0);
        TrainerUtil.trainerUrl = "http://127.0.0.1:" + trainer.getAddress().getPort();
    }

    @After
    public void stopTrainer() {
        trainer.stop(0);
        TrainerUtil.trainerUrl = null;
    }

    /** Puts a version with files (name, content pairs) of a plugin's assets on the trainer. */
    private void offer(String pluginId, String version, String... files) throws Exception {
        // Versions live in pluginId/version under the folder the server was started on.
        File folder = new File(trainerFolder.getRoot(), pluginId + "/" + version);
        folder.mkdirs();
        // Strings come in name, content pairs; an odd count fails on the last name.
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(folder, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void updateDownloadsTheNewerVersionIntoTheProductFolder() throws Exception {
        offer("meter", "1.9", "a.any", "A0");
        // Version 1.10 must win over 1.9, so versions are not compared as plain strings, where
        // "1.10" sorts first.
        offer("meter", "1.10", "a.any", "A1", "b.any", "B1");
        ProductContext meter = new ProductContext(context, "meter", Product.METER);
        Recorder first = new Recorder();
        AnylineUpdater.update(context, meter, first);
        // Progress is files done over files total: after a.any 1/2 = 0.5, after b.any 2/2 = 1.0.
        assertEquals(List.of("a.any 0.5", "b.any 1.0", "finished"), first.await());
        String root = AssetUtil.getRootPathForProduct(context, Product.METER);
        assertEquals("A1", read(new File(root, "a.any")));
        assertEquals("1.10", AnylineUpdater.getLocalAssetVersion(meter));
        assertEquals(root, AnylineUpdater.getControllerForPluginId("meter").getPath());

        Recorder again = new Recorder();
        AnylineUpdater.update(context, meter, again);
        // The local version already matches, so nothing is downloaded and only finish is reported.
        assertEquals(List.of("finished"), again.await());
    }

    @Test
    public void rootPathsPerContextAndRefusals() throws Exception {
        String files = context.getFilesDir().getPath();
        // Each product gets its own root under the app's files folder.
        assertEquals(files + "/meter", AssetUtil.getRootPathForProduct(context, Product.METER));
        assertEquals(files + "/barcode", AssetUtil.getRootPathForProduct(context, Product.BARCODE));

        offer("plate", "2.0", "p.any", "P");
        Recorder project = new Recorder();
        AnylineUpdater.update(context, new ProjectContext(context, "plate", "proj", "dev"), project);
        // Index 1 because index 0 is the single progress event "p.any 1.0".
        assertEquals("finished", project.await().get(1));
        // A project context's root is named from its third and fourth constructor arguments joined
        // by an underscore.
        assertEquals(files + "/proj_dev", AnylineUpdater.getControllerForPluginId("plate").getPath());
        assertEquals("P", read(new File(files, "proj_dev/p.any")));

        ProductContext meter = new ProductContext(context, "meter", Product.METER);
        // Both null checks throw at once, before any task is queued.
        assertThrows(IllegalArgumentException.class, () -> AnylineUpdater.update(context, null, new Recorder()));
        assertThrows(IllegalArgumentException.class, () -> AnylineUpdater.update(context, meter, null));
    }

    @Test
    public void unreachableTrainerRestoresThePreviousAssetsFromTheBackup() throws Exception {
        offer("dial", "1.0", "a.any", "old", "b.any", "old");
        ProductContext dial = new ProductContext(context, "dial", Product.DIAL_METER);
        Recorder install = new Recorder();
        AnylineUpdater.update(context, dial, install);
        install.await();

        offer("dial", "1.1", "a.any", "new", "b.any", "new");
        Recorder failing = new Recorder();
        // Stopping the server inside the first progress callback makes the second file's download
        // fail after the first has arrived.
        failing.onProgress = () -> trainer.stop(0);
        AnylineUpdater.update(context, dial, failing);
        List<String> events = failing.await();
        assertEquals("a.any 0.5", events.get(0));
        assertTrue(events.get(1).startsWith("error "));
        String root = AssetUtil.getRootPathForProduct(context, Product.DIAL_METER);
        // a.any had already been replaced by "new", so reading "old" shows the previous folder
        // came back from the "_bak" copy, which is then removed.
        assertEquals("old", read(new File(root, "a.any")));
        assertFalse(new File(root + "_bak").exists());
        assertEquals("1.0", AnylineUpdater.getLocalAssetVersion(dial));
    }

    @Test
    public void secondUpdateForThePluginCancelsTheFirst() throws Exception {
        offer("vin", "1.0", "v.any", "V");
        ProductContext vin = new ProductContext(context, "vin", Product.VIN);
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the worker with a task held for up to 10 seconds, so neither update runs before
        // the second call has replaced the first.
        AnylineWorkerThreadPool.getInstance().execute(() -> hold.await(10, TimeUnit.SECONDS));
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        AnylineUpdater.update(context, vin, first);
        AssetController firstController = AnylineUpdater.getControllerForPluginId("vin");
        AnylineUpdater.update(context, vin, second);
        assertNotSame(firstController, AnylineUpdater.getControllerForPluginId("vin"));
        hold.countDown();
        // The cancelled update reports only the cancellation error, with no progress.
        assertEquals(List.of("error the update was cancelled"), first.await());
        assertEquals(List.of("v.any 1.0", "finished"), second.await());
    }
}
