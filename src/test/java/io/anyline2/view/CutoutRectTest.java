package io.anyline2.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import io.anyline2.viewplugin.CutoutConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CutoutRectTest {

    private static CutoutRect calc(String json, int viewW, int viewH, int imageW, int imageH, float rotation) throws Exception {
        CutoutRect rect = new CutoutRect(RuntimeEnvironment.getApplication(), new CutoutConfig(new JSONObject(json)));
        rect.calcCutOutAndImageCropBounds(viewW, viewH, imageW, imageH, rotation);
        return rect;
    }

    @Test
    public void placesTheCutoutOnViewAndFrame() throws Exception {
        // A landscape frame shown portrait (rotated 90), 80% wide, 2:1, in the top half, 10 down.
        CutoutRect rect = calc("{\"maxWidthPercent\":80,\"ratioFromSize\":{\"width\":2,\"height\":1},"
                + "\"alignment\":\"top_half\",\"offset\":{\"y\":10},\"cropPadding\":{\"x\":10}}", 720, 1280, 1280, 720, 90);
        assertEquals(new Rect(72, 186, 648, 474), rect.rectOnVisibleView);
        assertEquals(new Rect(186, 82, 474, 638), rect.rectOnImage);

        // The frame is scaled by 1000/480 to fill the square view and cut left and right; the
        // height cap makes the cutout square, and the negative padding widens the crop past the
        // frame, which keeps it inside.
        rect = calc("{\"maxHeightPercent\":50,\"cropPadding\":{\"x\":-300},\"cropOffset\":{\"y\":5}}", 1000, 1000, 640, 480, 0);
        assertEquals(new Rect(250, 250, 750, 750), rect.rectOnVisibleView);
        assertEquals(new Rect(0, 125, 640, 365), rect.rectOnImage);
    }
}
