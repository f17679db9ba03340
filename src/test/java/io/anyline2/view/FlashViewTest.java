/*
 * Exercises the flash button view against a Robolectric camera whose parameters offer only the off
 * and torch flash modes. Each test builds a view for a configured flash mode and attaches a camera
 * controller. It then clicks through the modes and reads the flash mode and exposure back from the
 * camera parameters. Visibility only settles after the main looper runs. The last test measures
 * and lays out the view alone to check where the button lands for each alignment and offset.
 */
package io.anyline2.view;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import io.anyline2.camera.CameraController1;
import io.anyline2.camera.FlashControl.Mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashViewTest {

    private Camera camera;

    @Before
    public void setUp() {
        // The second test clears this system feature again and then expects the button to be
        // hidden.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(FLASH_MODE_OFF, FLASH_MODE_TORCH);
        // The minimum exposure compensation that setExposureToMinimum is expected to apply,
        // checked as -4 below.
        parameters.set("min-exposure-compensation", -4);
        camera.setParameters(parameters);
    }

    private static FlashView shown(FlashConfig.FlashMode mode) {
        FlashConfig config = new FlashConfig();
        config.setMode(mode);
        // Each view gets its own started activity and becomes its content view, so it is attached
        // to a window.
        FlashView view = new FlashView(Robolectric.buildActivity(Activity.class).setup().get(), config);
        ((Activity) view.getContext()).setContentView(view);
        return view;
    }

    /**
     * Clicks count times and records the active mode after each click.
     */
    private static List<Mode> clicks(FlashView view, int count) {
        List<Mode> modes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            view.performClick();
            modes.add(view.getActiveMode());
        }
        return modes;
    }

    private String torch() {
        return camera.getParameters().getFlashMode();
    }

    @Test
    public void clicksCycleTheModesAndTheCameraTorchFollows() {
        FlashView auto = shown(FlashConfig.FlashMode.AUTO);
        List<Object> events = new ArrayList<>();
        // All three listeners feed one list, so the asserted order spans all three event kinds.
        auto.stateChangedEvent = events::add;
        auto.modeChangedEvent = events::add;
        auto.cameraAttachedEvent = events::add;
        auto.setCameraController(new CameraController1(camera));
        // Runs pending main-looper work before visibility and mode are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, auto.getVisibility());
        assertEquals(Mode.AUTO, auto.getActiveMode());
        // From AUTO the first click goes to ON, which lights the torch because a controller is
        // attached.
        auto.performClick();
        assertEquals(FLASH_MODE_TORCH, torch());
        assertEquals(Arrays.asList(Mode.OFF, Mode.AUTO), clicks(auto, 2));
        assertEquals(FLASH_MODE_OFF, torch());
        assertEquals(Arrays.asList(true, true, Mode.ON, false, Mode.OFF, false, Mode.AUTO), events);

        // Without auto the cycle is OFF, ON; MANUAL_ON lights the torch once a controller comes,
        // with the minimum exposure while on and the default again when off.
        assertEquals(Arrays.asList(Mode.ON, Mode.OFF), clicks(shown(FlashConfig.FlashMode.MANUAL), 2));
        FlashView on = shown(FlashConfig.FlashMode.MANUAL_ON);
        // Called before any controller exists; the -4 exposure still reaches the camera once one
        // is attached.
        on.setExposureToMinimum();
        on.setCameraController(new CameraController1(camera));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FLASH_MODE_TORCH, torch());
        assertEquals(-4, camera.getParameters().getExposureCompensation());
        // MANUAL_ON starts at ON, so the clicks go OFF, ON, OFF, and the final OFF restores
        // exposure 0.
        assertEquals(Arrays.asList(Mode.OFF, Mode.ON, Mode.OFF), clicks(on, 3));
        assertEquals(FLASH_MODE_OFF, torch());
        assertEquals(0, camera.getParameters().getExposureCompensation());
    }

    @Test
    public void torchNeedsAControllerAndAutoModeAndTheDeviceFlash() {
        // No controller: modes change, nothing reaches the camera and no state event fires.
        String untouched = torch();
        FlashView manual = shown(FlashConfig.FlashMode.MANUAL);
        List<Object> states = new ArrayList<>();
        manual.stateChangedEvent = states::add;
        manual.setExposureToMinimum();
        clicks(manual, 1);
        assertEquals(Mode.ON, manual.getActiveMode());
        // The flash mode read before the view was created is unchanged, since no controller
        // carries the click to the camera.
        assertEquals(untouched, torch());
        assertEquals(0, states.size());

        // setFlashOnIfAuto switches the torch only in AUTO.
        manual.setCameraController(new CameraController1(camera));
        // The mode is MANUAL, so the call leaves both the torch and the state events untouched.
        manual.setFlashOnIfAuto(true);
        assertEquals(untouched, torch());
        assertEquals(0, states.size());
        FlashView auto = shown(FlashConfig.FlashMode.AUTO);
        auto.setCameraController(new CameraController1(camera));
        auto.setFlashOnIfAuto(true);
        assertEquals(FLASH_MODE_TORCH, torch());
        // With auto mode disabled, the same call turns the torch off and leaves the active mode
        // OFF.
        auto.setAutoModeEnabled(false);
        auto.setFlashOnIfAuto(true);
        assertEquals(Mode.OFF, auto.getActiveMode());
        assertEquals(FLASH_MODE_OFF, torch());

        // Without the torch among the camera's flash modes, or without a device flash, it hides.
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(FLASH_MODE_OFF);
        camera.setParameters(parameters);
        // Attaching a controller again, now that torch is gone from the supported modes, hides
        // this view.
        auto.setCameraController(new CameraController1(camera));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        manual.setCameraController(new CameraController1(camera));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, auto.getVisibility());
        assertEquals(View.GONE, manual.getVisibility());
    }

    @Test
    public void layoutPlacesTheButtonByAlignmentPaddingAndOffsets() {
        // The expected bounds show a 48 px button kept 10 px from the edges it aligns to, with dp
        // equal to px here and the offset added rightward and downward. BOTTOM centres at (1080 -
        // 48) / 2 = 516 with its bottom at 1920 - 10 = 1910. An offset of 5 moves BOTTOM_LEFT to
        // left 15 and bottom 1915.
        assertArrayEquals(new int[]{516, 1862, 564, 1910}, place(FlashConfig.Alignment.BOTTOM, 0));
        assertArrayEquals(new int[]{15, 1867, 63, 1915}, place(FlashConfig.Alignment.BOTTOM_LEFT, 5));
        assertArrayEquals(new int[]{1027, 1867, 1075, 1915}, place(FlashConfig.Alignment.BOTTOM_RIGHT, 5));
        assertArrayEquals(new int[]{521, 15, 569, 63}, place(FlashConfig.Alignment.TOP, 5));
        assertArrayEquals(new int[]{10, 10, 58, 58}, place(FlashConfig.Alignment.TOP_LEFT, 0));
        assertArrayEquals(new int[]{1022, 10, 1070, 58}, place(FlashConfig.Alignment.TOP_RIGHT, 0));
    }

    private static int[] place(FlashConfig.Alignment alignment, int offset) {
        FlashConfig config = new FlashConfig();
        config.setAlignment(alignment);
        config.setOffsetInDp(offset, offset);
        FlashView view = new FlashView(RuntimeEnvironment.getApplication(), config);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Although the view is given the full 1080 by 1920 frame, the bounds read back are the
        // button's 48 px square, so the view places itself during layout.
        view.layout(0, 0, 1080, 1920);
        return new int[]{view.getLeft(), view.getTop(), view.getRight(), view.getBottom()};
    }
}
