/*
 * Checks how the overlay layer sizes and positions a child view from a JSON overlay config inside
 * a reference rectangle. The one test sends three configs through place(). For each, place()
 * parses the config with the Moshi adapter and places a 200 by 100 view against a 400 by 300
 * reference. It then reads back the resulting left and top margins, width and height.
 */
package io.anyline2.view;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import io.anyline2.di.config.JsonPojoProviderImpl;
import io.anyline2.viewplugin.ar.config.OverlayConfig;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackElementOverlayViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnylineOverlayViewTest {

    /**
     * Worked numbers for the first case: 0.5 of the 400 px reference gives width 200, and the kept
     * 2:1 ratio gives height 100. Bottom right puts the view at (200, 200), then -10 px and -0.1
     * of 300 move it to (190, 170). In the second case, 0.5 of 300 gives height 150, and X becomes
     * 150 × 2 × 0.5 = 150.
     */
    @Test
    public void keepRatioAxisFollowsTheOtherAxisAndAnchorAlignsInsideTheReference() throws Exception {
        // Y keeps the 2:1 ratio of X; anchored bottom right, moved 10 px left and 10 % up.
        assertArrayEquals(new int[]{190, 170, 200, 100}, place("{\"anchor\":\"BOTTOM_RIGHT\","
                + "\"sizeDimension\":{\"scaleX\":{\"scaleValue\":0.5,\"scaleType\":\"OVERLAY\"},"
                + "\"scaleY\":{\"scaleValue\":1,\"scaleType\":\"KEEP_RATIO\"}},"
                + "\"offsetDimension\":{\"scaleX\":{\"scaleValue\":-10,\"scaleType\":\"FIXED_PX\"},"
                + "\"scaleY\":{\"scaleValue\":-0.1,\"scaleType\":\"OVERLAY\"}}}"));
        // X keeps half the 2:1 ratio of Y, which is worked out first.
        assertArrayEquals(new int[]{0, 0, 150, 150}, place("{\"anchor\":\"TOP_LEFT\","
                + "\"sizeDimension\":{\"scaleX\":{\"scaleValue\":0.5,\"scaleType\":\"KEEP_RATIO\"},"
                + "\"scaleY\":{\"scaleValue\":0.5,\"scaleType\":\"OVERLAY\"}}}"));
        // Without a size the view covers the reference; the offset alone moves it.
        assertArrayEquals(new int[]{20, 0, 400, 300}, place("{\"anchor\":\"CENTER\","
                + "\"offsetDimension\":{\"scaleX\":{\"scaleValue\":20}}}"));
    }

    private static int[] place(String overlayJson) throws Exception {
        AnylineOverlayView layer = new AnylineOverlayView(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        // These layout params give the 2:1 ratio that KEEP_RATIO scales from, as the expected
        // sizes bear out.
        layer.addView(view, new FrameLayout.LayoutParams(200, 100));
        OverlayConfig config = JsonPojoProviderImpl.getMoshi().adapter(OverlayConfig.class).fromJson(overlayJson);
        layer.placeOverlayView(new RectF(0, 0, 400, 300), new UIFeedbackElementOverlayViewHolder(view, config));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height};
    }
}
