/*
 * Checks the JavaScript publish calls that JSUtil builds for cutouts and feedback, where pixel
 * geometry is divided by the xhdpi density of 2.
 */
package io.anyline2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import io.anyline2.viewplugin.CutoutConfig;
import io.anyline2.viewplugin.ScanFeedbackConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class JSUtilTest {

    @Test
    public void scriptsCarryDensityIndependentGeometry() {
        // Rect(10, 20, 300, 601) gives left 5, top 10, right 150 and bottom 301.
        Context context = RuntimeEnvironment.getApplication();
        // Density 2: cutout bounds are rounded (601 px gives 301), feedback values are not.
        assertTrue(JSUtil.setupConfig(context, "c", new CutoutConfig(), new ScanFeedbackConfig(), new Rect(10, 20, 300, 601))
                .toString().contains("rect:{bottom:301,top:10,left:5,right:150}"));
        // A null list gives an empty builder, while an empty list gives null.
        assertEquals("", JSUtil.updateFeedback(null, context, "c").toString());
        assertNull(JSUtil.updateFeedback(new ArrayList<>(), context, "c"));
        // RectF(100, 20, 300, 30) gives x 50, y 10, width 200/2 = 100 and height 10/2 = 5.
        assertEquals("publish('updateFeedback', {'c': [ {y:10.0, x:50.0, width:100.0, height:5.0}] });",
                JSUtil.updateFeedback(new ArrayList<>(Collections.singletonList(new RectF(100, 20, 300, 30))), context, "c").toString());

        // More than four points go out in shapes of four.
        ArrayList<PointF> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Point (2i, 4) becomes (i, 2) after halving.
            eight.add(new PointF(2 * i, 4));
        }
        // Eight points make two shapes of four, preceded by a setupCutouts call that makes the
        // cutout visible.
        assertEquals("publish('setupCutouts', [{id:'c',visible:true}]); publish('updateFeedback', { 'c':["
                + "{points: [[0.0,2.0],[1.0,2.0],[2.0,2.0],[3.0,2.0],]},{points: [[4.0,2.0],[5.0,2.0],[6.0,2.0],[7.0,2.0],]},]});",
                JSUtil.updateFeedbackShape(eight, context, "c").toString());
        // A shorter last group is closed too.
        assertTrue(JSUtil.updateFeedbackShape(eight.subList(0, 5), context, "c").toString()
                .endsWith("{points: [[4.0,2.0],]},]});"));
        // An empty point list gives an empty string.
        assertEquals("", JSUtil.updateFeedbackShape(Arrays.asList(), context, "c").toString());
    }
}
