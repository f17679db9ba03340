/*
 * The SDK example (README, "Examples"). Arguments: LICENCE_KEY [VIEW_PLUGIN_CONFIG.json] IMAGE...
 * It starts the SDK with the key, builds a barcode ScanViewPlugin from the config (by default
 * examples/barcode.json), feeds it each image as a frame through an ImageProvider and prints the
 * results and events it gets.
 */
package example;

import android.app.Application;

import io.anyline.plugin.result.Barcode;
import io.anyline.plugin.result.CropRect;
import io.anyline2.AnylineSdk;
import io.anyline2.core.LicenseException;
import io.anyline2.core.license_error_codes;
import io.anyline2.image.AnylineImage;
import io.anyline2.image.ImageProvider;
import io.anyline2.view.CutoutRect;
import io.anyline2.view.UIChangeListener;
import io.anyline2.viewplugin.ScanViewPlugin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's runner gives the test an Android application and a main looper; main starts it
 * through Host.run.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    public static void main(String[] args) {
        Host.run(SdkExample.class, args);
    }

    /** Prints what the view plugin tells its view. */
    static class View implements UIChangeListener {
        /**
         * delayScanTime and onCutoutChanged print nothing. Each other method prints one line,
         * indented under the current image.
         */
        public void delayScanTime(ScanViewPlugin p) { }
        public void drawVisualFeedback(ScanViewPlugin p, Object points) { print("  view: draw feedback at " + points + " (in the cutout)"); }
        public void onBlinkAnimation() { print("  view: blink"); }
        public void onBrightnessUpdate(int brightness) { print("  view: brightness " + brightness); }
        public void onCutoutChanged(List<CutoutRect> cutouts) { }
        public void onCutoutVisibility(ScanViewPlugin p, boolean visible) { print("  view: cutout " + (visible ? "shown" : "hidden")); }
        public void onScanViewPluginStart(ScanViewPlugin p) { print("  view: " + p.id() + " started"); }
        public void onScanViewPluginStop(ScanViewPlugin p) { print("  view: " + p.id() + " stopped"); }
    }

    static void print(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        List<String> args = Arrays.asList(Host.args());
        if (args.isEmpty()) {
            print("usage: LICENCE_KEY [VIEW_PLUGIN_CONFIG.json] IMAGE...");
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        try {
            // A refused licence is printed and the run goes on, so the plugin is still built and
            // fed.
            AnylineSdk.init(args.get(0), app);
            print("SDK started");
        } catch (LicenseException e) {
            // The error code is matched to a license_error_codes constant by its swigValue; with
            // no match, the name prints as ?.
            String name = Arrays.stream(license_error_codes.values()).filter(c -> c.swigValue() == e.errorCode())
                    .map(Enum::name).findFirst().orElse("?");
            print("SDK not started: licence refused, code " + e.errorCode() + " (" + name + "): " + e.reason());
        }

        // The second argument counts as a config only when it ends in .json, case included. For
        // KEY a.png it is an image and the images start at index 1; for KEY b.json a.png they
        // start at 2.
        boolean configGiven = args.size() > 1 && args.get(1).endsWith(".json");
        String config = configGiven ? args.get(1) : "examples/barcode.json";
        ScanViewPlugin plugin = new ScanViewPlugin(new JSONObject(new String(Files.readAllBytes(new File(config).toPath()), "UTF-8")));
        print("view plugin " + plugin.id() + " from " + config);
        // The result lambda can change this counter even though captured locals must be
        // effectively final. Comparing it before and after a feed tells whether that frame gave a
        // result.
        AtomicInteger results = new AtomicInteger();
        plugin.resultReceived = result -> {
            results.incrementAndGet();
            // The crop rectangle belongs to the whole result, so every barcode of one result
            // prints the same cutout.
            CropRect cutout = result.getPluginResult().getCropRect();
            for (Barcode code : result.getPluginResult().getBarcodeResult().getBarcodes()) {
                print("  RESULT " + code.getFormat() + " \"" + code.getValue() + "\" at corners " + code.getCoordinates()
                        + " (frame pixels), found in the cutout " + cutout.getX() + "," + cutout.getY() + " "
                        + cutout.getWidth() + "x" + cutout.getHeight());
            }
        };
        // The remaining event slots only print. Each assignment replaces whatever the slot held
        // before.
        plugin.scanInfoReceived = info -> print("  info: " + info);
        plugin.runSkippedReceived = skipped -> print("  run skipped: " + skipped);
        plugin.errorReceived = error -> print("  error: " + error);
        plugin.visualFeedbackReceived = feedback -> print("  visual feedback: " + feedback);
        plugin.uiFeedbackInfoReceived = info -> print("  UI feedback info: " + info);
        plugin.setUIChangeListener(new View());
        ImageProvider imageProvider = new ImageProvider();
        // Frames reach the plugin only through this provider, which feed uses.
        plugin.subscribeToImageProvider(imageProvider);
        plugin.start();
        // One idle of the main looper lets the start callback print before the first image.
        Host.await(() -> true, 0);

        // This skips the key and, when one was given, the config.
        for (String name : args.subList(configGiven ? 2 : 1, args.size())) {
            Frame frame;
            try {
                frame = frame(name);
            } catch (IOException e) {
                print(name + ": cannot read it as an image: " + e.getMessage());
                continue;
            }
            int width = frame.getWidth(), height = frame.getHeight();
            // The view shows the whole frame, so the cutout is placed on a view of the frame's size.
            plugin.calcCutOutAndImageCropBounds(app, width, height, width, height, 0);
            print(name + ": " + width + "x" + height + " frame, cutout on it " + plugin.getCutoutRect().rectOnImage.toShortString());
            // The count is read before the feed. If feed returns true and the count is unchanged,
            // for example still 2, the frame was handled without a result.
            int before = results.get();
            // False means the frame was not released within 10 s, and then no result check is
            // made.
            if (!feed(imageProvider, frame)) {
                print("  no answer within 10 s");
            } else if (results.get() == before) {
                print("  no code found in " + name);
            }
        }
        // The plugin stops, one idle lets the stop callback print, and then it is disposed.
        plugin.stop();
        Host.await(() -> true, 0);
        plugin.dispose();
    }

    /** A frame that counts down released once the plugin is done with it. */
    static class Frame extends AnylineImage {
        /**
         * The latch counts down on the first release. Later releases leave it at zero, and feed
         * waits for that zero.
         */
        final CountDownLatch released = new CountDownLatch(1);

        Frame(byte[] rgba, int width, int height) throws Exception {
            super(rgba, width, height);
        }

        @Override
        public synchronized void release() {
            // The base release finishes before the latch opens, so feed returns only after the
            // image is released.
            super.release();
            released.countDown();
        }
    }

    /** The image file as an RGBA frame. */
    static Frame frame(String name) throws Exception {
        // ImageIO.read gives null when no installed reader knows the format, and throws an
        // IOException when the file cannot be read. Both reach the callers as IOException, and the
        // callers skip that image.
        BufferedImage picture = ImageIO.read(new File(name));
        if (picture == null) {
            throw new IOException("no image format known here");
        }
        int width = picture.getWidth(), height = picture.getHeight();
        // Each pixel takes four bytes: a 640x480 image takes 1,228,800 bytes.
        byte[] rgba = new byte[width * height * 4];
        // Pixels go row by row: with width 640, index 1000 is x 360, y 1.
        for (int i = 0; i < width * height; i++) {
            int argb = picture.getRGB(i % width, i / width);
            // getRGB packs a pixel as 0xAARRGGBB, and these shifts reorder it to R, G, B, A, so
            // 0x80FF2010 becomes FF, 20, 10, 80.
            rgba[4 * i] = (byte) (argb >> 16);
            rgba[4 * i + 1] = (byte) (argb >> 8);
            rgba[4 * i + 2] = (byte) argb;
            rgba[4 * i + 3] = (byte) (argb >>> 24);
        }
        return new Frame(rgba, width, height);
    }

    /**
     * Feeds the frame and waits, running the main thread, until the plugin has released it (it is
     * done with it); false if that took over 10 s.
     */
    static boolean feed(ImageProvider imageProvider, Frame frame) throws Exception {
        imageProvider.provideImage(frame);
        // Host.await idles the main looper at each 10 ms check, so callbacks posted there run
        // while this waits. It returns false only when 10,000 ms pass without a release.
        return Host.await(() -> frame.released.getCount() == 0, 10_000);
    }
}
