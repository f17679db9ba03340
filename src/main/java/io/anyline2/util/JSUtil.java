/*
 * Builds JavaScript command strings, each a call to a `publish` function with a topic
 * ('setupCutouts', 'setupMask' or 'updateFeedback') and an object-literal payload. The payloads
 * describe cutout overlays, the styling of their scan feedback, the mask around them, and the
 * rectangles or point shapes to highlight. Each static method is independent and returns its own
 * StringBuilder, so no state is shared between calls. Pixel geometry is divided by the display
 * density of the given Context, so the script receives density-independent values. The setup
 * methods emit complete cutout entries, and the update methods emit partial entries that carry the
 * same `id` key.
 */
package io.anyline2.util;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import io.anyline2.viewplugin.CutoutConfig;
import io.anyline2.viewplugin.ScanFeedbackConfig;

import java.util.ArrayList;
import java.util.List;

public class JSUtil {

    /**
     * <p>This creates the setup JS call with the specific ScanFeedbackConfig and CutoutConfig</p>
     *
     * @param constraints              the values define the area which will be cropped
     * @param cutoutUtilityConfig      the CutoutConfig used for this cutout
     * @param visualFeedbackSettings   the ScanFeedbackConfig used for this scan
     *
     */
    public static StringBuilder setupConfig(Context context, String cutoutId, CutoutConfig cutoutUtilityConfig, ScanFeedbackConfig visualFeedbackSettings, Rect constraints) {
        // convert the pixel bounds to density-independent pixels
        int bottom = Math.round(constraints.bottom / context.getResources().getDisplayMetrics().density);
        // The pixel bounds are ints divided by a float density, so the fraction survives until
        // Math.round. For example, with density 2.0 a bottom of 601 px gives 300.5, which rounds
        // to 301.
        int top = Math.round(constraints.top / context.getResources().getDisplayMetrics().density);
        int left = Math.round(constraints.left / context.getResources().getDisplayMetrics().density);
        int right = Math.round(constraints.right / context.getResources().getDisplayMetrics().density);


        // The payload is a one-element array, so this call always sets up exactly one cutout, and
        // that cutout is always marked visible.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("publish('setupCutouts', [{");
        stringBuilder.append("id:'").append(cutoutId).append("',");
        stringBuilder.append("visible:").append(true).append(", ");

        // Any non-null cutout animation style is emitted as the fixed value 'fade', and the
        // style's own value is not used. The trailing comma keeps the next key valid.
        if (cutoutUtilityConfig.getAnimationStyle() != null) {
            stringBuilder.append("animation:").append("'fade',");
        }
        stringBuilder.append("scanFeedback:{");

        // The feedback animation style is written in quotes exactly as the config returns it, and
        // only when it is non-null.
        if (visualFeedbackSettings.getAnimationStyle() != null) {
            stringBuilder.append("animation:'").append(visualFeedbackSettings.getAnimationStyle()).append("',");
        }
        // The timeout and transition duration are fixed. Appending the double 0.0 writes "0.0", so
        // the script receives '0.0s'.
        stringBuilder.append("timeout: 1000, ");
        stringBuilder.append("transitionDuration:'").append(0.0).append("s', ");
        // The stroke width and corner radius come from the config already converted to pixels for
        // this Context. They are not divided by density like the rect bounds are.
        stringBuilder.append("strokeWidth:").append(visualFeedbackSettings.getStrokeWidthInPix(context)).append(",");
        stringBuilder.append("cornerRadius:").append(visualFeedbackSettings.getCornerRadiusInPix(context)).append(",");
        stringBuilder.append("duration:").append(visualFeedbackSettings.getAnimationDuration()).append(",");
        stringBuilder.append("fillColor:'").append(visualFeedbackSettings.getFillColorString()).append("',");
        stringBuilder.append("strokeColor:'").append(visualFeedbackSettings.getStrokeColorString()).append("',");
        stringBuilder.append("feedbackStyle:'").append(visualFeedbackSettings.getFeedbackStyle()).append("',");
        // This closes scanFeedback. The comma left after feedbackStyle is allowed inside a
        // JavaScript object literal.
        stringBuilder.append("},");
        // The rect carries the rounded density-independent bounds computed at the top of the
        // method.
        stringBuilder.append("rect:{");
        stringBuilder.append("bottom:").append(bottom).append(",");
        stringBuilder.append("top:").append(top).append(",");
        stringBuilder.append("left:").append(left).append(",");
        stringBuilder.append("right:").append(right);
        stringBuilder.append("},");
        // These top-level cornerRadius, strokeColor and strokeWidth keys style the cutout outline
        // itself. They are separate from the same-named keys inside scanFeedback, which come from
        // the ScanFeedbackConfig.
        stringBuilder.append("cornerRadius:").append(cutoutUtilityConfig.getCornerRadiusInPix(context)).append(",");
        stringBuilder.append("strokeColor: '").append(cutoutUtilityConfig.getCutoutStrokeColorString()).append("',");
        stringBuilder.append("strokeWidth:").append(cutoutUtilityConfig.getCutoutStrokeWidthInPix(context)).append(",");

        // feedbackStrokeColor is optional and is the last key, so it has no trailing comma. When
        // it is absent, the object ends after strokeWidth's comma.
        if (cutoutUtilityConfig.getFeedbackStrokeColorString() != null) {
            stringBuilder.append("feedbackStrokeColor:'").append(cutoutUtilityConfig.getFeedbackStrokeColorString()).append("'");
        }
        // This closes the object, the array and the call. The statement ends with a semicolon, so
        // the string can be joined with other calls.
        stringBuilder.append("}]);");
        return stringBuilder;

    }


    /**
     * <p>This creates the setup JS call with the ScanFeedbackConfig and CutoutConfig for all cutouts.</p>
     *
     * @param constraints              the values define the areas which will be cropped, one per cutout
     * @param cutoutUtilityConfig      the CutoutConfigs, one per cutout
     * @param visualFeedbackSettings   the ScanFeedbackConfigs, one per cutout
     *
     */
    public static StringBuilder setupParallelConfig(Context context, List<String> ids, List<CutoutConfig> cutoutUtilityConfig, List<ScanFeedbackConfig> visualFeedbackSettings, List<Rect> constraints) {
        // The call prefix is written once before the loop, and each pass then appends one cutout
        // object to the shared array.
        StringBuilder stringBuilder = new StringBuilder("publish('setupCutouts', [");
        // The loop length comes from cutoutUtilityConfig alone. ids, constraints and
        // visualFeedbackSettings are read at the same index, so each must be at least as long, or
        // get() throws IndexOutOfBoundsException.
        for (int i = 0; i < cutoutUtilityConfig.size(); i++) {
            stringBuilder.append("{");
            String id = ids.get(i);
            stringBuilder.append("id:'").append(id).append("',");
            // In this variant every cutout is marked visible at once. The serial variant differs
            // only in this flag.
            stringBuilder.append("visible:").append(true).append(", ");
            Rect constraint = constraints.get(i);
            // The density conversion is the same rounding as in setupConfig, applied separately to
            // each cutout's own Rect.
            int bottom = Math.round(constraint.bottom / context.getResources().getDisplayMetrics().density);
            int top = Math.round(constraint.top / context.getResources().getDisplayMetrics().density);
            int left = Math.round(constraint.left / context.getResources().getDisplayMetrics().density);
            int right = Math.round(constraint.right / context.getResources().getDisplayMetrics().density);
            CutoutConfig singleCutoutConfig = cutoutUtilityConfig.get(i);
            ScanFeedbackConfig singleVisualFeedbackSettings = visualFeedbackSettings.get(i);

            if (singleCutoutConfig.getAnimationStyle() != null) {
                stringBuilder.append("animation:").append("'fade',");
            }
            stringBuilder.append("scanFeedback:{");

            if (singleVisualFeedbackSettings.getAnimationStyle() != null) {
                stringBuilder.append("animation:'").append(singleVisualFeedbackSettings.getAnimationStyle()).append("',");
            }

            stringBuilder.append("timeout: 1000, ");
            stringBuilder.append("transitionDuration:'").append(0.0).append("s', ");
            stringBuilder.append("strokeWidth:").append(singleVisualFeedbackSettings.getStrokeWidthInPix(context)).append(",");
            stringBuilder.append("cornerRadius:").append(singleVisualFeedbackSettings.getCornerRadiusInPix(context)).append(",");
            stringBuilder.append("duration:").append(singleVisualFeedbackSettings.getAnimationDuration()).append(",");
            stringBuilder.append("fillColor:'").append(singleVisualFeedbackSettings.getFillColorString()).append("',");
            stringBuilder.append("strokeColor:'").append(singleVisualFeedbackSettings.getStrokeColorString()).append("',");
            stringBuilder.append("feedbackStyle:'").append(singleVisualFeedbackSettings.getFeedbackStyle()).append("',");
            stringBuilder.append("},");
            stringBuilder.append("rect:{");
            stringBuilder.append("bottom:").append(bottom).append(",");
            stringBuilder.append("top:").append(top).append(",");
            stringBuilder.append("left:").append(left).append(",");
            stringBuilder.append("right:").append(right);
            stringBuilder.append("},");
            stringBuilder.append("cornerRadius:").append(singleCutoutConfig.getCornerRadiusInPix(context)).append(",");
            stringBuilder.append("strokeColor: '").append(singleCutoutConfig.getCutoutStrokeColorString()).append("',");
            stringBuilder.append("strokeWidth:").append(singleCutoutConfig.getCutoutStrokeWidthInPix(context)).append(",");
            if (singleCutoutConfig.getFeedbackStrokeColorString() != null) {
                stringBuilder.append("feedbackStrokeColor:'").append(singleCutoutConfig.getFeedbackStrokeColorString()).append("'");
            }
            // Every entry except the last is closed with "}," here, and the final one is closed by
            // the suffix after the loop. For example, with three configs, entries 0 and 1 end with
            // "}," and entry 2 ends with "}]);".
            if (i != cutoutUtilityConfig.size() - 1) {
                stringBuilder.append("},");
            }
        }
        // This closes the last cutout object, the array and the publish call.
        stringBuilder.append("}]);");
        return stringBuilder;

    }

    /**
     * <p>This creates the setup JS call with the ScanFeedbackConfig and CutoutConfig for all cutouts,
     * of which only the first one is visible.</p>
     *
     * @param constraints              the values define the areas which will be cropped, one per cutout
     * @param cutoutUtilityConfig      the CutoutConfigs, one per cutout
     * @param visualFeedbackSettings   the ScanFeedbackConfigs, one per cutout
     *
     */
    public static StringBuilder setupSerialConfig(Context context, List<String> ids, List<CutoutConfig> cutoutUtilityConfig, List<ScanFeedbackConfig> visualFeedbackSettings, List<Rect> constraints) {

        // The layout matches setupParallelConfig entry for entry, so changes to the cutout fields
        // should be made in both methods and in setupConfig.
        StringBuilder stringBuilder = new StringBuilder("publish('setupCutouts', [");
        for (int i = 0; i < cutoutUtilityConfig.size(); i++) {
            stringBuilder.append("{");
            String id = ids.get(i);
            stringBuilder.append("id:'").append(id).append("',");
            // Only index 0 is sent as visible. Later cutouts are sent hidden and can be shown one
            // at a time by id through updateCutout.
            if (i == 0) {
                stringBuilder.append("visible:").append(true).append(", ");
            } else {
                stringBuilder.append("visible:").append(false).append(", ");
            }
            Rect constraint = constraints.get(i);
            // Each cutout's bounds are converted from pixels to density-independent units and
            // rounded, as in the other setup methods.
            int bottom = Math.round(constraint.bottom / context.getResources().getDisplayMetrics().density);
            int top = Math.round(constraint.top / context.getResources().getDisplayMetrics().density);
            int left = Math.round(constraint.left / context.getResources().getDisplayMetrics().density);
            int right = Math.round(constraint.right / context.getResources().getDisplayMetrics().density);
            CutoutConfig singleCutoutConfig = cutoutUtilityConfig.get(i);
            ScanFeedbackConfig singleVisualFeedbackSettings = visualFeedbackSettings.get(i);

            if (singleCutoutConfig.getAnimationStyle() != null) {
                stringBuilder.append("animation:").append("'fade',");
            }
            stringBuilder.append("scanFeedback:{");

            if (singleVisualFeedbackSettings.getAnimationStyle() != null) {
                stringBuilder.append("animation:'").append(singleVisualFeedbackSettings.getAnimationStyle()).append("',");
            }

            stringBuilder.append("timeout: 1000, ");
            stringBuilder.append("transitionDuration:'").append(0.0).append("s', ");
            stringBuilder.append("strokeWidth:").append(singleVisualFeedbackSettings.getStrokeWidthInPix(context)).append(",");
            stringBuilder.append("cornerRadius:").append(singleVisualFeedbackSettings.getCornerRadiusInPix(context)).append(",");
            stringBuilder.append("duration:").append(singleVisualFeedbackSettings.getAnimationDuration()).append(",");
            stringBuilder.append("fillColor:'").append(singleVisualFeedbackSettings.getFillColorString()).append("',");
            stringBuilder.append("strokeColor:'").append(singleVisualFeedbackSettings.getStrokeColorString()).append("',");
            stringBuilder.append("feedbackStyle:'").append(singleVisualFeedbackSettings.getFeedbackStyle()).append("',");
            stringBuilder.append("},");
            stringBuilder.append("rect:{");
            stringBuilder.append("bottom:").append(bottom).append(",");
            stringBuilder.append("top:").append(top).append(",");
            stringBuilder.append("left:").append(left).append(",");
            stringBuilder.append("right:").append(right);
            stringBuilder.append("},");
            stringBuilder.append("cornerRadius:").append(singleCutoutConfig.getCornerRadiusInPix(context)).append(",");
            stringBuilder.append("strokeColor: '").append(singleCutoutConfig.getCutoutStrokeColorString()).append("',");
            stringBuilder.append("strokeWidth:").append(singleCutoutConfig.getCutoutStrokeWidthInPix(context)).append(",");
            if (singleCutoutConfig.getFeedbackStrokeColorString() != null) {
                stringBuilder.append("feedbackStrokeColor:'").append(singleCutoutConfig.getFeedbackStrokeColorString()).append("'");
            }
            // The same separator rule applies here: "}," goes between entries, and the last entry
            // is closed by the suffix.
            if (i != cutoutUtilityConfig.size() - 1) {
                stringBuilder.append("},");
            }
        }
        stringBuilder.append("}]);");
        return stringBuilder;
    }

    /**
     * <p>This creates the javascript call to set the delay of a cutout</p>
     *
     * @param delay            the delay time for the cutout to be visible;
     *                         NaN or 0 will make the cutout visible immediately
     * @param id               the ID identifying the cutout
     */
    public static StringBuilder setupDelayTime(double delay, String id) {
        // The result is a partial setupCutouts entry that carries only the id, plus delay fields
        // when a delay applies.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("publish('setupCutouts', [{");
        stringBuilder.append("id:'").append(id).append("',");
        // NaN and 0 both mean no delay, and then the object holds just the id. For example, a
        // delay of 1.5 adds the fixed inactive stroke colour and "delay:1.5".
        if (!Double.isNaN(delay) && delay != 0) {
            stringBuilder.append("inactiveStrokeColor:'99c4c4c4',");
            // The delay is appended as a double, so a delay of 2 is written as 2.0. There is no
            // trailing comma because it is the last key.
            stringBuilder.append("delay:").append(delay);
        }
        stringBuilder.append("}]);");
        return stringBuilder;

    }

    /**
     * <p>This creates the javascript call to set the mask properties</p>
     *
     * @param cutoutUtilityConfig      the CutoutConfig used for this cutout
     */
    public static StringBuilder setupMask(CutoutConfig cutoutUtilityConfig) {
        // setupMask publishes a single object rather than an array. The outer colour is quoted,
        // and the alpha factor is written as a bare number.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("publish('setupMask', {");
        stringBuilder.append("outerColor:'").append(cutoutUtilityConfig.getCutoutOuterColorString()).append("',");
        stringBuilder.append("outerAlpha:").append(cutoutUtilityConfig.getAlphaFactor());
        stringBuilder.append("});");
        return stringBuilder;
    }


    /**
     * <p>This creates the javascript call to change the visibility of a cutout</p>
     *
     * @param cutoutId                 the ID identifying the cutout
     * @param isVisible                visibility of the overlay
     *
     */
    public static StringBuilder updateCutout(String cutoutId, boolean isVisible) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("publish('setupCutouts', [{");
        stringBuilder.append("id:'").append(cutoutId).append("',");
        // Only id and visible are sent. The boolean is turned into the literal true or false by
        // string concatenation.
        stringBuilder.append("visible: " + isVisible + ",").append("},");
        stringBuilder.append("]);");
        return stringBuilder;
    }

    /**
     * <p>This creates the setup JS call for document detection with the colors of the given ScanFeedbackConfig</p>
     *
     * @param visualFeedbackSettings   the ScanFeedbackConfig used for this scan
     * @param cutoutId                 the ID identifying the cutout
     *
     */
    public static StringBuilder updateDocumentColorsFeedback(ScanFeedbackConfig visualFeedbackSettings, String cutoutId) {

        // Only the scanFeedback fill and stroke colours are sent, together with visible:true. Any
        // other cutout fields are left out of this payload.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("publish('setupCutouts', [{");
        stringBuilder.append("id:'").append(cutoutId).append("',");
        stringBuilder.append("visible:").append(true).append(", ");
        stringBuilder.append("scanFeedback:{");
        stringBuilder.append("fillColor:'").append(visualFeedbackSettings.getFillColorString()).append("',");
        stringBuilder.append("strokeColor:'").append(visualFeedbackSettings.getStrokeColorString()).append("',");
        stringBuilder.append("}},");
        stringBuilder.append("]);");
        return stringBuilder;
    }


    /**
     * <p>This creates the javascript call with the given RectFs</p>
     *
     * @param points                   a list of the rects to be highlighted in the view
     * @param cutoutId                 the ID identifying the cutout
     */
    public static StringBuilder updateFeedback(ArrayList<RectF> points, Context context, String cutoutId) {
        StringBuilder stringBuilder = new StringBuilder();

        // A null list returns an empty builder, so the caller gets an empty string rather than a
        // script.
        if(points == null){
            return stringBuilder;
        } else {
            stringBuilder.append("publish('updateFeedback', {");
            stringBuilder.append("'" + cutoutId + "': [ ");

            // An empty list returns null instead of a builder. Callers must therefore handle two
            // different "nothing to draw" results: empty for null input, and null for an empty
            // list.
            if (points.size() == 0) {
                stringBuilder = null;
            } else {
                for (RectF point : points) {
                    if (points.size() >= 1) {
                        stringBuilder.append("{");
                        // Each RectF becomes y, x, width and height in density-independent units,
                        // without rounding. For example, with density 2.0, left 100 and right 300
                        // give x 50.0 and width 100.0.
                        stringBuilder.append("y:").append(String.valueOf(point.top / context.getResources().getDisplayMetrics().density)).append(", ");
                        stringBuilder.append("x:").append(String.valueOf(point.left / context.getResources().getDisplayMetrics().density)).append(", ");
                        stringBuilder.append("width:").append(String.valueOf((point.right - point.left) / context.getResources().getDisplayMetrics().density)).append(", ");
                        stringBuilder.append("height:").append(String.valueOf((point.bottom - point.top) / (context.getResources().getDisplayMetrics().density))).append("},");

                    }
                }
                // This drops the comma after the last rect object, so the array ends cleanly
                // before "] });".
                stringBuilder.setLength(stringBuilder.length() - 1);
            }
            // The closing brackets are added only for a non-empty list, because on that path the
            // builder is still non-null.
            if (points.size() != 0) {
                stringBuilder.append("] });");
            }
        }
        return stringBuilder;
    }


    /**
     * <p>This creates the javascript call with the given PointF properties</p>
     *
     * @param points                   a list of the points to be highlighted in the view
     * @param cutoutId                 the ID identifying the cutout
     */
    public static StringBuilder updateFeedbackShape(List<PointF> points, Context context, String cutoutId) {
        // Unlike updateFeedback, both a null list and an empty list return an empty builder.
        StringBuilder stringBuilder = new StringBuilder();

        if (points == null || points.size() ==0) {
            return stringBuilder;
        }

        // make the cutout visible and publish the points in groups of four
        if (points.size() > 4) {
            // The string holds two calls separated by a space. The first makes the cutout visible,
            // and the second publishes the points for it.
            stringBuilder.append("publish('setupCutouts', [{");
            stringBuilder.append("id:'" + cutoutId + "',");
            stringBuilder.append("visible:").append(true).append("}]); ");
            stringBuilder.append("publish('updateFeedback', { ");
            stringBuilder.append("'" + cutoutId + "':[");
            for (int i = 0; i < points.size(); i++) {
                // With more than four points, the points are split into shapes of four. For
                // example, eight points open a group at indices 0 and 4 and close one after
                // indices 3 and 7, which gives two four-point shapes; a shorter last group is
                // closed after the last point.
                if (i % 4 == 0) {
                    stringBuilder.append("{points: [");
                }
                if (points.size() == 0) {
                    stringBuilder = null;
                } else {
                    stringBuilder.append("[");
                    // Each point becomes an [x,y] pair divided by density and not rounded.
                    // String.valueOf writes the float in decimal form, such as 50.0.
                    stringBuilder.append(String.valueOf(points.get(i).x / context.getResources().getDisplayMetrics().density)).append(",");
                    stringBuilder.append(String.valueOf(points.get(i).y / context.getResources().getDisplayMetrics().density).concat("],"));
                    if ((i + 1) % 4 == 0 || i == points.size() - 1) {
                        stringBuilder.append("]},");
                    }
                }
            }
            stringBuilder.append("]});");
            return stringBuilder;
        } else {
            // With one to four points, all of them form a single shape object under the cutout id.
            stringBuilder.append("publish('setupCutouts', [{");
            stringBuilder.append("id:'" + cutoutId + "',");
            stringBuilder.append("visible:").append(true).append("}]); ");
            stringBuilder.append("publish('updateFeedback', { ");
            stringBuilder.append("'" + cutoutId + "': [{ ");
            stringBuilder.append("points: [");
            if (points.size() == 0) {
                stringBuilder = null;
            } else {
                for (PointF point : points) {
                    stringBuilder.append("[");
                    stringBuilder.append(String.valueOf(point.x / context.getResources().getDisplayMetrics().density)).append(",");
                    stringBuilder.append(String.valueOf(point.y / context.getResources().getDisplayMetrics().density).concat("],"));
                }
                // This removes the comma after the last "[x,y]" pair before the points array and
                // the shape object are closed.
                stringBuilder.setLength(stringBuilder.length() - 1);
                stringBuilder.append("]}");
                stringBuilder.append("]});");
            }
        }
        return stringBuilder;
    }
}
