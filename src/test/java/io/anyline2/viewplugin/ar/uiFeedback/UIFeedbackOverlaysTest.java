/*
 * Checks UIFeedbackOverlays with three configured views: a text element shown by a named scan
 * info, an image element built from presets and shown by a skipped run, and a top-level hint
 * preset placed above the cutout. start adds their views to the overlay layer in config order.
 * Cutout changes, scan infos and run-skipped events then show, hide, fill and place those views.
 * Problems are passed to the info callback and clicks to the click callback, and stop removes the
 * views.
 */
package io.anyline2.viewplugin.ar.uiFeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.anyline2.di.context.ContextProvider;
import io.anyline2.view.AnylineOverlayView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIFeedbackOverlaysTest {

    /**
     * The image attribute names a resource that cannot be found, so showing the image element has
     * to report a message to the info callback.
     */
    private static final String CONFIG = "{\"elements\":["
            + "{\"id\":\"text\",\"viewType\":\"TEXT\",\"content\":{\"contentValue\":\"Too dark\"},"
            + "\"trigger\":{\"type\":\"SCAN_INFO\",\"name\":\"tooDark\"}},"
            + "{\"id\":\"image\",\"presets\":[{\"presetName\":\"element_image\",\"presetAttributes\":"
            + "[{\"attributeName\":\"image\",\"attributeValue\":\"no_such_image\"}]}],"
            + "\"trigger\":{\"presets\":[{\"presetName\":\"trigger_run_skipped\",\"presetAttributes\":"
            + "[{\"attributeName\":\"code\",\"attributeValue\":\"NoEngine\"}]}]}}],"
            + "\"presets\":[{\"presetName\":\"hint_above_cutout\",\"presetAttributes\":"
            + "[{\"attributeName\":\"text\",\"attributeValue\":\"Hold still\"}]}]}";

    @Test
    public void showsFillsPlacesAndForwardsTheConfiguredElements() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextProvider.setInstance(context);
        UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult result =
                UIFeedbackConfigHolder.fromJson(new JSONObject(CONFIG));
        assertTrue(result instanceof UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success);
        List<JSONObject> infos = new ArrayList<>();
        List<UIFeedbackOverlayViewElementEventContent> clicks = new ArrayList<>();
        AnylineOverlayView view = new AnylineOverlayView(context);
        UIFeedbackOverlays overlays = new UIFeedbackOverlays(context, view,
                ((UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success) result).getUiFeedbackConfigHolder(),
                clicks::add, infos::add);

        overlays.start();
        // A second start must not add the views again; the count stays at 3.
        overlays.start();
        assertEquals(3, view.getChildCount());
        TextView text = (TextView) view.getChildAt(0);
        ImageView image = (ImageView) view.getChildAt(1);
        TextView hint = (TextView) view.getChildAt(2);
        assertEquals("Hold still", hint.getText().toString());
        // The hint stays hidden until a visible cutout is posted.
        assertEquals(View.GONE, hint.getVisibility());

        // true marks the cutout as visible, with its rect running from (100, 300) to (500, 500).
        overlays.postCutoutChange(true, new RectF(100, 300, 500, 500), infos::add);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
        // The hint is as wide as the cutout (500 - 100 = 400) and 40 high, with its top at 250,
        // above the cutout's top at 300.
        assertArrayEquals(new int[]{100, 250, 400, 40}, bounds(hint));
        // The 200x200 image is centred on the cutout's centre (300, 400): 300 - 100 gives left
        // 200, and 400 - 100 gives top 300.
        assertArrayEquals(new int[]{200, 300, 200, 200}, bounds(image));

        // A scan info with a name other than tooDark leaves the text element hidden.
        overlays.postScanInfo(new JSONObject("{\"name\":\"other\"}"), infos::add);
        assertEquals(View.GONE, text.getVisibility());
        overlays.postScanInfo(new JSONObject("{\"name\":\"tooDark\"}"), infos::add);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Too dark", text.getText().toString());
        // Nothing has been reported so far; the first message comes only when the image element is
        // shown.
        assertEquals(0, infos.size());
        overlays.postRunSkipped(new JSONObject("{\"code\":\"NoEngine\"}"), infos::add);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals("Image not found for resource no_such_image.",
                infos.get(0).getJSONArray("messages").getJSONObject(0).getString("message"));

        // A click forwards the clicked element's config to the click callback.
        text.performClick();
        assertEquals("text", clicks.get(0).getElementConfig().getId());

        // An invisible cutout with no rect hides the hint again.
        overlays.postCutoutChange(false, null, infos::add);
        assertEquals(View.GONE, hint.getVisibility());
        overlays.stop();
        assertEquals(0, view.getChildCount());
    }

    private static int[] bounds(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height};
    }
}
