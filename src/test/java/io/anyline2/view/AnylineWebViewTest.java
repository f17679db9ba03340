/*
 * Drives the web view that shows cutouts and scan feedback, checking the javascript: URLs it
 * loads. Every URL passed to loadUrl is recorded, so the order and exact text of the publish calls
 * can be compared. Messages for plugins, composites, scan delays and feedback shapes go out only
 * once the bundled page has reported that it finished loading. That same event fires the ready
 * callback given to the constructor.
 */
package io.anyline2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.Rect;

import io.anyline2.di.context.ContextProvider;
import io.anyline2.model.ALRect;
import io.anyline2.viewplugin.ScanFeedbackConfig.ScanFeedbackStyle;
import io.anyline2.viewplugin.ScanViewPlugin;
import io.anyline2.viewplugin.ViewPluginComposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnylineWebViewTest {

    private static final String PAGE = "file:///android_asset/anyline/ui/index.html";
    /**
     * Template for one view plugin's JSON: the first %s is the plugin id, the second the cutout
     * config object.
     */
    private static final String CHILD = "{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"%s\",\"barcodeConfig\":{}},"
            + "\"cutoutConfig\":%s,\"scanFeedbackConfig\":{\"style\":\"contour_point\"}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();
    private boolean ready;
    private AnylineWebView web;

    @Before
    public void setUp() {
        ContextProvider.setInstance(app);
        // Overriding loadUrl lets the test see each message while still passing it on to the real
        // view.
        web = new AnylineWebView(app, () -> ready = true) {
            @Override
            public void loadUrl(String url) {
                sent.add(url);
                super.loadUrl(url);
            }
        };
    }

    /**
     * Reports the bundled page as finished, which unlocks sending, then drops what that produced
     * so later asserts see only their own messages.
     */
    private void pageLoaded() {
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        sent.clear();
    }

    /**
     * Pairs consecutive values as x and y; an odd count fails on the last index.
     */
    private static List<PointF> points(float... xy) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new PointF(xy[i], xy[i + 1]));
        }
        return points;
    }

    @Test
    public void showsAPluginAndACompositeOnceThePageHasLoaded() throws Exception {
        ScanViewPlugin plugin = new ScanViewPlugin(new JSONObject(String.format(CHILD, "qr",
                "{\"maxWidthPercent\":50,\"outerAlpha\":50,\"cornerRadius\":4,\"strokeColor\":\"FF0000\"}")));
        // On a 400 by 400 view and frame, maxWidthPercent 50 gives a 200 px cutout, centred at
        // 100..300 as the rect in the expected setup shows.
        plugin.calcCutOutAndImageCropBounds(app, 400, 400, 400, 400, 0);

        // Until the bundled page has loaded, nothing but the page itself goes out.
        web.initConfig(plugin);
        // A finished load of any other URL does not count as the bundled page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        web.updateCutouts("qr", true);
        assertEquals(Arrays.asList(PAGE), sent);
        pageLoaded();
        assertTrue(ready);

        web.initConfig(plugin);
        web.updateCutouts("qr", false);
        // NaN and 0 send nothing; only the 1500 ms delay yields a message, the fourth one expected
        // below.
        web.setScanDelayTime(Double.NaN, "qr");
        web.setScanDelayTime(0, "qr");
        web.setScanDelayTime(1500, "qr");
        web.drawDocument(points(100, 100, 300, 100, 300, 300, 100, 300), "qr");
        assertEquals(Arrays.asList("javascript:publish('setupMask', {outerColor:'000000',outerAlpha:50.0});",
                "javascript:publish('setupCutouts', [{id:'qr',visible:true, animation:'fade',scanFeedback:{timeout: 1000, "
                        + "transitionDuration:'0.0s', strokeWidth:2,cornerRadius:0,duration:0,fillColor:'220099FF',"
                        + "strokeColor:'0099FF',feedbackStyle:'contour_point',},rect:{bottom:300,top:100,left:100,right:300},"
                        + "cornerRadius:4,strokeColor: 'FF0000',strokeWidth:2,feedbackStrokeColor:'FFFFFF'}]);",
                "javascript:publish('setupCutouts', [{id:'qr',visible: false,},]);",
                "javascript:publish('setupCutouts', [{id:'qr',inactiveStrokeColor:'99c4c4c4',delay:1500.0}]);",
                "javascript:publish('setupCutouts', [{id:'qr',visible:true}]); publish('updateFeedback', { 'qr': [{ "
                        + "points: [[100.0,100.0],[300.0,100.0],[300.0,300.0],[100.0,300.0]]}]});"), sent);

        // A composite sends each child's mask, then one setup: all shown in parallel, the first
        // only in sequence.
        for (String mode : new String[]{"parallel", "sequential"}) {
            ViewPluginComposite composite = new ViewPluginComposite(new JSONObject("{\"viewPluginCompositeConfig\":{\"id\":\"both\","
                    + "\"processingMode\":\"" + mode + "\",\"viewPlugins\":[" + String.format(CHILD, "top", "{\"alignment\":\"top_half\"}")
                    + "," + String.format(CHILD, "bottom", "{\"alignment\":\"bottom_half\"}") + "]}}"));
            sent.clear();
            web.initConfig(composite); // before layout: no cutout rects yet
            assertTrue(sent.isEmpty());
            for (ScanViewPlugin child : composite.children()) {
                // On a 200 by 400 view, top_half and bottom_half give rects 0..200 and 200..400,
                // which the pattern below matches.
                child.calcCutOutAndImageCropBounds(app, 200, 400, 200, 400, 0);
            }
            sent.clear();
            web.initConfig(composite);
            assertEquals(3, sent.size());
            // The two mask messages come out identical, as the children differ only in alignment.
            assertTrue(sent.get(0).startsWith("javascript:publish('setupMask'") && sent.get(1).equals(sent.get(0)));
            assertTrue(sent.get(2), sent.get(2).matches("javascript:publish\\('setupCutouts', \\[\\{id:'top',visible:true, .*"
                    + "rect:\\{bottom:200,top:0,.*\\{id:'bottom',visible:" + (mode.equals("parallel") ? "true" : "false")
                    + ", .*rect:\\{bottom:400,top:200,.*\\}\\]\\);"));
        }
    }

    @Test
    public void feedbackShapesAreMappedAndEmptyOrMinimalOnesDropped() {
        // The page is marked loaded first so that the empty list below reflects the dropped shapes
        // rather than an unloaded page.
        pageLoaded();
        ALRect cutout = new ALRect(50, 60, 100, 100);
        Rect screen = new Rect(5, 7, 105, 107);
        // Fewer than four points, four points at the origin, and a 2 px box for a contour style
        // are dropped.
        web.drawFeedback(points(1, 1, 2, 2, 3, 3), cutout, 2, 0.5f, "qr", "qr", 3, 4, null, screen);
        web.drawFeedback(points(0, 0, 0, 0, 0, 0, 0, 0), cutout, 2, 0.5f, "qr", "qr", 3, 4, null, screen);
        web.drawFeedback(points(10, 10, 12, 10, 12, 10, 12, 10), cutout, 2, 0.5f, "qr", "qr", 3, 4,
                ScanFeedbackStyle.ContourPoint, screen);
        assertTrue(sent.isEmpty());

        // A rect style keeps the box; points move by the cutout origin, the scale factors, the
        // screen rect and the paddings: (10,10) becomes (68,81).
        web.drawFeedback(points(10, 10, 12, 10, 12, 10, 12, 10), cutout, 2, 0.5f, "qr", "qr", 3, 4,
                ScanFeedbackStyle.Rect, screen);
        // The sums 10 + 50 + 5 + 3 = 68 and 10 + 60 + 7 + 4 = 81 give the first expected point,
        // and (12, 10) likewise gives (70, 81).
        assertEquals("javascript:publish('setupCutouts', [{id:'qr',visible:true}]); publish('updateFeedback', { 'qr': [{ "
                + "points: [[68.0,81.0],[70.0,81.0],[70.0,81.0],[70.0,81.0]]}]});", sent.get(0));

        // A shape within 10 of the last one sent is not sent again.
        web.drawFeedback(points(20, 20, 12, 10, 12, 10, 12, 10), cutout, 2, 0.5f, "qr", "qr", 3, 4,
                ScanFeedbackStyle.Rect, screen);
        // (20, 20) differed from the last sent first point (10, 10) by 10 on each axis and was
        // skipped; (21, 10) differs by 11 in x and goes out, landing at 21 + 58 = 79.
        web.drawFeedback(points(21, 10, 12, 10, 12, 10, 12, 10), cutout, 2, 0.5f, "qr", "qr", 3, 4,
                ScanFeedbackStyle.Rect, screen);
        assertEquals(2, sent.size());
        assertTrue(sent.get(1).contains("[[79.0,81.0],"));
    }
}
