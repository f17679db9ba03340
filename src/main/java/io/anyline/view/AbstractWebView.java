/*
 * Turns detection results given in cutout coordinates into JavaScript call strings, and renders
 * the visual-feedback and cutout settings as JSON fragments, for a WebView overlay to evaluate.
 * The transform methods share one coordinate state: setCutoutInfo stores the cutout scale, origin
 * and offset, and updateShape stores the shape rect and scale. Contours and shapes then go through
 * the same pipeline: shift by the shape rect, multiply by the scale, shift by the cutout origin
 * and offset, and divide by display density. Call setCutoutInfo before any transform; until then
 * cutoutScale is 0 and every point collapses to 0.
 */
package io.anyline.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import at.nineyards.anyline.core.BuilderFactory;
import at.nineyards.anyline.core.Vector_Contour;
import at.nineyards.anyline.core.Vector_SevenSegmentContour;

import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.util.DimensUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWebView extends WebView {

    /**
     * Reused buffer that getViewRelativePointListFromCutoutRelativeShape refills on each call; it
     * is created only by the three-argument constructor.
     */
    private ArrayList<AnimatablePointF> viewRelativePoints;
    /**
     * Buffer that updateShape refills on each call; like viewRelativePoints, it is null after the
     * one-argument constructor.
     */
    private ArrayList<AnimatablePointF> shapePoints;
    /**
     * Scale used by the shape transforms; defaults to 1 and is overwritten by each updateShape
     * call.
     */
    protected float resizeScale = 1f;
    /**
     * Cutout position in view pixels; while it is null, the transforms add no origin or offset.
     */
    private Rect cutoutRect;
    /**
     * Stays 0 until setCutoutInfo runs, so every scaled coordinate is 0 before then.
     */
    private float cutoutScale;
    private int cutoutOffsetX;
    private int cutoutOffsetY;

    /**
     * Extra offset applied before scaling; set only by updateShape and also read by
     * setRectRelativeToCutout.
     */
    private io.anyline.opencv.core.Rect shapeRect = null;

    protected VisualFeedbackConfig visualFeedbackConfig;


    /**
     * Leaves both point buffers and the config null, so shape methods and feedback builders need
     * the other constructor.
     */
    public AbstractWebView(Context context) {
        super(context);
    }

    public AbstractWebView(Context context, final VisualFeedbackConfig visualFeedbackConfig, final float resizeScale) {
        super(context);
        this.resizeScale = resizeScale;
        this.visualFeedbackConfig = visualFeedbackConfig;

        viewRelativePoints = new ArrayList<>();
        shapePoints = new ArrayList<>();
    }

    /**
     * Divides the display's size.x by the view's height in pixels, multiplies by 10 and truncates;
     * e.g. 1080 / 1920 = 0.5625 → 5.625 → 5. A zero height gives Infinity, which intValue turns
     * into Integer.MAX_VALUE.
     */
    public int getScaleWebView(final WebView webView) {

        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;
        Double scale = displayWidth/((double) (webView.getBottom()-webView.getTop()));
        scale = scale * 10;
        return scale.intValue();
    }

    /**
     * Emits a comma-separated run of JSON key/value pairs with no surrounding braces, so the
     * caller can splice it into a larger object. Colours are quoted; numbers and enum values are
     * not. The last pair has no trailing comma.
     */
    protected StringBuilder getUIVisualFeedbackConfig() {
        StringBuilder visualFeedbackConfigString = BuilderFactory.newBuilder("\"visualFeedbackStrokeWidth\": ");

        visualFeedbackConfigString.append(visualFeedbackConfig.getStrokeWidthInPix(this.getContext()))
                .append(",");

        visualFeedbackConfigString.append("\"visualFeedbackRedrawTimeout\": ")
                .append(visualFeedbackConfig.getRedrawTimeout())
                .append(",");

        visualFeedbackConfigString.append("\"visualFeedbackStrokeColor\": ")
                .append("\"")
                .append(visualFeedbackConfig.getStrokeColorString())
                .append("\"")
                .append(",");

        visualFeedbackConfigString.append("\"visualFeedbackAnimationDuration\": ")
                .append(visualFeedbackConfig.getAnimationDuration())
                .append(",");

        // The animation key is left out entirely when no animation style is set.
        if (visualFeedbackConfig.getAnimationStyle() != null) {
            visualFeedbackConfigString.append("\"visualFeedbackAnimation\": ")
                    .append(visualFeedbackConfig.getAnimationStyle().getValue())
                    .append(",");
        }

        visualFeedbackConfigString.append("\"feedbackStyle\": ")
                .append(visualFeedbackConfig.getFeedbackStyle().getValue())
                .append(",");

        visualFeedbackConfigString.append("\"cornerRadius\": ")
                .append(visualFeedbackConfig.getCornerRadiusInPix(this.getContext()))
                .append(",");

        visualFeedbackConfigString.append("\"visualFeedbackFillColor\": ")
                .append("\"")
                .append(visualFeedbackConfig.getFillColorString())
                .append("\"")
                .append(",");

        // No comma here, since this is the final pair of the fragment.
        visualFeedbackConfigString.append("\"visualFeedbackCornerRadius\": ")
                .append(visualFeedbackConfig.getCornerRadiusInDp());

        return visualFeedbackConfigString;
    }

    /**
     * Runs the shared shape transform using the shapeRect and resizeScale from the last
     * updateShape call, drops its script, and copies the points into fresh PointF objects so
     * callers never hold the internal buffer. An empty input list throws
     * IndexOutOfBoundsException.
     */
    public List<PointF> getViewRelativePointListFromCutoutRelativeShape(List<PointF> cutoutRelativePoints) {
        setAnimatableShapeRelativeToCutout(viewRelativePoints, cutoutRelativePoints);

        List<PointF> returnPoints = new ArrayList<>(viewRelativePoints.size());
        for (int i = 0; i < viewRelativePoints.size(); i++) {
            returnPoints.add(new PointF(viewRelativePoints.get(i).x, viewRelativePoints.get(i).y));
        }

        return returnPoints;
    }

    /**
     * Stores the geometry every transform reads; call it before any updateContours, updateShape or
     * setShapeRelativeToCutout, and again whenever the cutout moves.
     */
    public void setCutoutInfo(Rect cutoutRect, float cutoutScale, int cutoutOffsetX, int cutoutOffsetY) {
        this.cutoutRect = cutoutRect;
        this.cutoutScale = cutoutScale;
        this.cutoutOffsetX = cutoutOffsetX;
        this.cutoutOffsetY = cutoutOffsetY;
    }

    /**
     * Builds JSON pairs for the cutout overlay. Colours are wrapped in single quotes, and the max
     * percents are strings such as "80%". The rect is converted from pixels to dp by dividing by
     * density and rounding.
     */
    protected StringBuilder setCutoutRect(Rect rect, CutoutConfig cutoutConfig) {
        StringBuilder visualFeedbackConfigString = BuilderFactory.newBuilder("\"cornerRadius\": ");

        visualFeedbackConfigString.append(cutoutConfig.getCornerRadiusInPix(this.getContext()))
                .append(",");

        visualFeedbackConfigString.append("\"strokeColor\": ")
                .append("'")
                .append(cutoutConfig.getCutoutStrokeColorString())
                .append("',");

        visualFeedbackConfigString.append("\"strokeWidth\": ")
                .append(cutoutConfig.getCutoutStrokeWidthInPix(this.getContext()))
                .append(",");

        visualFeedbackConfigString.append("\"outerAlpha\": ")
                .append("'")
                .append(cutoutConfig.getCutoutOuterColorString())
                .append("',");

        visualFeedbackConfigString.append("\"offset\": ")
                .append("{")
                .append("\"x\": ")
                .append(cutoutConfig.getOffsetX())
                .append(",")
                .append("\"y\": ")
                .append(cutoutConfig.getOffsetY())
                .append("},");

        visualFeedbackConfigString.append("\"maxWidthPercent\": ")
                .append("\"").append(cutoutConfig.getMaxWidthPercent()).append("%\"")
                .append(",");

        visualFeedbackConfigString.append("\"maxHeightPercent\": ")
                .append("\"").append(cutoutConfig.getMaxHeightPercent()).append("%\"")
                .append(",");

        // With density 2, a left of 100 px becomes 50. The right edge also has
        // DimensUtil.dpToPx(4.5 / density) subtracted before rounding.
        visualFeedbackConfigString.append("\"rect\": ")
                .append("{")
                .append("\"left\": ")
                .append(Math.round(rect.left / DisplayMetricsHelper.getDisplayMetrics(this).density))
                .append(",")
                .append("\"top\": ")
                .append(Math.round(rect.top / DisplayMetricsHelper.getDisplayMetrics(this).density))
                .append(",")
                .append("\"right\": ")
                .append(Math.round((rect.right / DisplayMetricsHelper.getDisplayMetrics(this).density)
                        - DimensUtil.dpToPx(getContext(), (1.5f * 3) / DisplayMetricsHelper.getDisplayMetrics(this).density)))
                .append(",")
                .append("\"bottom\": ")
                .append(Math.round(rect.bottom / DisplayMetricsHelper.getDisplayMetrics(this).density))
                .append("}");

        return visualFeedbackConfigString;
    }

    /**
     * Fills the rect in place. The order is fixed: add shapeRect, multiply by cutoutScale ×
     * webViewScale, then add the cutout origin and offset, widening by 1 px on each side. Example:
     * r = (10, 20, 30×40), no shapeRect, cutoutScale 2, scale 1, cutout at (100, 50) with zero
     * offsets gives left 119, top 89, right 181, bottom 171.
     */
    public void setRectRelativeToCutout(AnimatableRectF animatableRect, io.anyline.opencv.core.Rect r, float webViewScale) {
        animatableRect.left = r.x;
        animatableRect.top = r.y;
        animatableRect.right = r.x + r.width;
        animatableRect.bottom = r.y + r.height;

        if (shapeRect != null) {
            animatableRect.left += shapeRect.x;
            animatableRect.top += shapeRect.y;
            animatableRect.right += shapeRect.x;
            animatableRect.bottom += shapeRect.y;
        }
        // Scaling comes after the shapeRect shift, so the shape offset is scaled too.
        animatableRect.left *= cutoutScale * webViewScale;
        animatableRect.top *= cutoutScale * webViewScale;
        animatableRect.right *= cutoutScale * webViewScale;
        animatableRect.bottom *= cutoutScale * webViewScale;

        // The ±1 makes the rect one pixel larger on every side than the scaled bounding box.
        if (cutoutRect != null) {
            animatableRect.left += cutoutRect.left + cutoutOffsetX - 1;
            animatableRect.top += cutoutRect.top + cutoutOffsetY - 1;
            animatableRect.right += cutoutRect.left + cutoutOffsetX + 1;
            animatableRect.bottom += cutoutRect.top + cutoutOffsetY + 1;
        }
    }

    /**
     * Same pipeline as setRectRelativeToCutout but without the 1 px widening, and it uses the
     * shapeRect argument rather than the field. The returned list is new, but it holds the
     * caller's own PointF objects, so the input points are changed in place.
     */
    public List<PointF> setShapeRelativeToCutout(List<PointF> shape, io.anyline.opencv.core.Rect shapeRect, float webViewScale) {

        List<PointF> resultList = new ArrayList<>();

        for (int i = 0; i < shape.size(); i++) {
            resultList.add(shape.get(i));
        }

        if (shapeRect != null) {
            for (int i = 0; i < resultList.size(); i++) {
                resultList.get(i).set(resultList.get(i).x + shapeRect.x, resultList.get(i).y + shapeRect.y);
            }
        }

        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).set(resultList.get(i).x * cutoutScale * webViewScale, resultList.get(i).y * cutoutScale * webViewScale);
        }

        if (cutoutRect != null) {
            for (int i = 0; i < resultList.size(); i++) {
                resultList.get(i).set(resultList.get(i).x + cutoutRect.left + cutoutOffsetX, resultList.get(i).y + cutoutRect.top + cutoutOffsetY);
            }
        }

        return resultList;
    }


    /**
     * Replaces the config read by later calls; the returned builder is always empty.
     */
    protected StringBuilder setUIVisualFeedbackConfig(VisualFeedbackConfig visualFeedbackConfig) {
        this.visualFeedbackConfig = visualFeedbackConfig;

        return new StringBuilder();
    }

    /**
     * Builds the script that shows the bounding rects of the given contours, moved from cutout into view coordinates.
     */
    public String updateContours(final Vector_Contour contours, final float webViewScale) {

        // Returns null when no config is set or the feedback style is RECT.
        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            ArrayList<AnimatableRectF> rects = new ArrayList<>(contours.size());
            for (int i = 0; i < contours.size(); i++) {
                io.anyline.opencv.core.Rect r = contours.get(i).boundingRect();
                AnimatableRectF arf = new AnimatableRectF();
                setRectRelativeToCutout(arf, r, webViewScale);
                rects.add(arf);
            }

            // Rects are written in dp as [left, top, width, height]. Entries are added only when
            // there are at least two contours, so one contour gives "al_loadSquares([[]]);". Two
            // contours give "al_loadSquares([[a, b, c, d], [e, f, g, h], []]);".
            String rectList = "al_loadSquares([[";
            for (RectF rect : rects) {
                if (contours.size() > 1) {
                    rectList += String.valueOf(rect.left / DisplayMetricsHelper.getDisplayMetrics(this).density) + ", "
                            + String.valueOf(rect.top / DisplayMetricsHelper.getDisplayMetrics(this).density) + ", "
                            + String.valueOf((rect.right - rect.left) / DisplayMetricsHelper.getDisplayMetrics(this).density) + ", "
                            + String.valueOf((rect.bottom - rect.top) / DisplayMetricsHelper.getDisplayMetrics(this).density) + "]"
                            + ", [";
                }
            }
            rectList += "]]);";
            return rectList;
        }
        return null;
    }


    /**
     * Builds the feedback script for the bounding rects of the given contours, or null if there are none.
     */
    public String updateContoursREACT(final Vector_Contour contours, final float webViewScale) {

        // Same gating as updateContours; the script is returned only when at least one rect was
        // built.
        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            ArrayList<AnimatableRectF> rects = new ArrayList<>(contours.size());
            for (int i = 0; i < contours.size(); i++) {
                io.anyline.opencv.core.Rect r = contours.get(i).boundingRect();
                AnimatableRectF arf = new AnimatableRectF();
                setRectRelativeToCutout(arf, r, webViewScale);
                rects.add(arf);
            }
            // Each rect becomes {y, x, width, height} in dp, followed by an opening brace. The
            // final suffix closes that brace, so the array ends with an empty object, e.g. [{ y:1,
            // x:2, width:3, height:4},{}].
            String rectList = "publish('updateFeedback', { 'a': [{ ";
            for (RectF rect : rects) {
                if (contours.size() >= 1) {
                    rectList += "y:" + String.valueOf(rect.top / DisplayMetricsHelper.getDisplayMetrics(this).density)
                            + ", x:" + String.valueOf(rect.left / DisplayMetricsHelper.getDisplayMetrics(this).density)
                            + ", width:" + String.valueOf((rect.right - rect.left) / DisplayMetricsHelper.getDisplayMetrics(this).density)
                            + ", height:" + String.valueOf((rect.bottom - rect.top) / DisplayMetricsHelper.getDisplayMetrics(this).density) + "},"
                            + "{";
                }
            }
            if (rects.size() != 0) {
                return rectList + "}] });;";
            }
        }
        return null;
    }

    /**
     * Stores shapeRect and resizeScale for later calls, including setRectRelativeToCutout and
     * getViewRelativePointListFromCutoutRelativeShape, then refills shapePoints and returns the
     * publish script.
     */
    public String updateShape(List<PointF> shape, io.anyline.opencv.core.Rect shapeRect, float webViewScale) {
        this.shapeRect = shapeRect;
        this.resizeScale = webViewScale;
        return setAnimatableShapeRelativeToCutout(shapePoints, shape);
    }


    /**
     * Only converts pixels to dp; no cutout transform is applied. Density 2 turns (100, 50) into
     * [50.0,25.0], and an empty list gives "al_polygon([]);".
     */
    public String drawDocument(List<PointF> points) {
        String polygon = "al_polygon([";
        for (PointF point : points) {
            polygon += "[";
            polygon += String.valueOf(point.x / DisplayMetricsHelper.getDisplayMetrics(this).density) + ",";
            polygon += String.valueOf(point.y / DisplayMetricsHelper.getDisplayMetrics(this).density) + "],";
        }

        // Removes the comma after the last point pair so the array literal stays valid.
        if (polygon.endsWith(",")) {
            polygon = polygon.substring(0, polygon.length() - 1);
        }

        polygon += "]);";

        return polygon;
    }


    /**
     * Clears and refills the given list with copies of the points, so the caller's PointF objects
     * are never modified. It then applies shapeRect, cutoutScale × resizeScale, and the cutout
     * origin and offset in that order.
     */
    protected String setAnimatableShapeRelativeToCutout(List<AnimatablePointF> animatablePointList, List<PointF> shape) {
        animatablePointList.clear();
        for (int i = 0; i < shape.size(); i++) {
            animatablePointList.add(new AnimatablePointF(shape.get(i)));
        }

        if (shapeRect != null) {
            for (int i = 0; i < animatablePointList.size(); i++) {
                animatablePointList.get(i).setX(animatablePointList.get(i).getX() + shapeRect.x);
                animatablePointList.get(i).setY(animatablePointList.get(i).y + shapeRect.y);
            }
        }

        for (int i = 0; i < animatablePointList.size(); i++) {
            animatablePointList.get(i).setX(animatablePointList.get(i).getX() * cutoutScale * resizeScale);
            animatablePointList.get(i).setY(animatablePointList.get(i).y * cutoutScale * resizeScale);
        }

        if (cutoutRect != null) {
            for (int i = 0; i < animatablePointList.size(); i++) {
                animatablePointList.get(i).setX(animatablePointList.get(i).getX() + cutoutRect.left + cutoutOffsetX);
                animatablePointList.get(i).setY(animatablePointList.get(i).y + cutoutRect.top + cutoutOffsetY);
            }
        }

        // get(0) throws IndexOutOfBoundsException for an empty shape, so callers must pass at
        // least one point.
        float maxX = animatablePointList.get(0).getX();
        float minX = animatablePointList.get(0).getX();
        float minY = animatablePointList.get(0).y;
        float maxY = animatablePointList.get(0).y;

        for (PointF point : animatablePointList) {
            if (point.x < minX) {
                minX = point.x;
            }

            if (point.x > maxX) {
                maxX = point.x;
            }

            if (point.y < minY) {
                minY = point.y;
            }

            if (point.y > maxY) {
                maxY = point.y;
            }
        }

        // Wraps the dp points in a publish('updateFeedback') call as a single item with a points
        // array.
        String polygon = "publish('updateFeedback', { 'a': [{ points :[";

        for (PointF point : animatablePointList) {
            polygon += "[";
            polygon += String.valueOf(point.x / DisplayMetricsHelper.getDisplayMetrics(this).density) + ",";
            polygon += String.valueOf(point.y / DisplayMetricsHelper.getDisplayMetrics(this).density) + "],";
        }

        if (polygon.endsWith(",")) {
            polygon = polygon.substring(0, polygon.length() - 1);
        }

        polygon += "]}] });";

        return polygon;
    }

    /**
     * Moves the given shape from cutout coordinates into view coordinates (with scaling)
     * and returns the matching al_polygon script.
     */
    protected String setAnimatableShapeRelativeToCutoutREACT(List<AnimatablePointF> animatablePointList, List<PointF> shape) {
        // Copies the points so the caller's list and points stay untouched; the same empty-shape
        // precondition applies at the get(0) calls below.
        animatablePointList.clear();
        for (int i = 0; i < shape.size(); i++) {
            animatablePointList.add(new AnimatablePointF(shape.get(i)));
        }

        if (shapeRect != null) {
            for (int i = 0; i < animatablePointList.size(); i++) {
                animatablePointList.get(i).setX(animatablePointList.get(i).getX() + shapeRect.x);
                animatablePointList.get(i).setY(animatablePointList.get(i).y + shapeRect.y);
            }
        }

        // The scale is the field resizeScale, so it reflects the last updateShape call.
        for (int i = 0; i < animatablePointList.size(); i++) {
            animatablePointList.get(i).setX(animatablePointList.get(i).getX() * cutoutScale * resizeScale);
            animatablePointList.get(i).setY(animatablePointList.get(i).y * cutoutScale * resizeScale);
        }

        if (cutoutRect != null) {
            for (int i = 0; i < animatablePointList.size(); i++) {
                animatablePointList.get(i).setX(animatablePointList.get(i).getX() + cutoutRect.left + cutoutOffsetX);
                animatablePointList.get(i).setY(animatablePointList.get(i).y + cutoutRect.top + cutoutOffsetY);
            }
        }

        float maxX = animatablePointList.get(0).getX();
        float minX = animatablePointList.get(0).getX();
        float minY = animatablePointList.get(0).y;
        float maxY = animatablePointList.get(0).y;

        for (PointF point : animatablePointList) {
            if (point.x < minX) {
                minX = point.x;
            }

            if (point.x > maxX) {
                maxX = point.x;
            }

            if (point.y < minY) {
                minY = point.y;
            }

            if (point.y > maxY) {
                maxY = point.y;
            }
        }

        // Same point formatting as drawDocument, but applied to the transformed points.
        String polygon = "al_polygon([";

        for (PointF point : animatablePointList) {
            polygon += "[";
            polygon += String.valueOf(point.x / DisplayMetricsHelper.getDisplayMetrics(this).density) + ",";
            polygon += String.valueOf(point.y / DisplayMetricsHelper.getDisplayMetrics(this).density) + "],";
        }

        if (polygon.endsWith(",")) {
            polygon = polygon.substring(0, polygon.length() - 1);

        }

        polygon += "]);";

        return polygon;
    }

    /**
     * Builds the script that shows the bounding rects of the given contours, moved from cutout into view coordinates.
     */
    public String updateContours(final Vector_SevenSegmentContour contours, final float webViewScale) {

        // Returns null when the config is absent or the style is RECT; otherwise it formats the
        // seven-segment bounding rects exactly as the Vector_Contour overload does.
        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            ArrayList<AnimatableRectF> rects = new ArrayList<>(contours.size());
            for (int i = 0; i < contours.size(); i++) {
                io.anyline.opencv.core.Rect r = contours.get(i).boundingRect();
                AnimatableRectF arf = new AnimatableRectF();
                setRectRelativeToCutout(arf, r, webViewScale);
                rects.add(arf);
            }

            String rectList = "al_loadSquares([[";
            for (RectF rect : rects) {
                // As in the other overload, a single contour contributes no entry.
                if (contours.size() > 1) {
                    rectList += String.valueOf(rect.left / DisplayMetricsHelper.getDisplayMetrics(this).density) + ", "
                            + String.valueOf(rect.top / DisplayMetricsHelper.getDisplayMetrics(this).density) + ", "
                            + String.valueOf((rect.right - rect.left) / DisplayMetricsHelper.getDisplayMetrics(this).density) + ", "
                            + String.valueOf((rect.bottom - rect.top) / DisplayMetricsHelper.getDisplayMetrics(this).density) + "]"
                            + ", [";
                }
            }
            rectList += "]]);";
            return rectList;
        }
        return null;
    }

    /**
     * Builds the feedback script for the bounding rects of the given contours, or null if there are none.
     */
    public String updateContoursREACT(final Vector_SevenSegmentContour contours, final float webViewScale) {
        // Stays null unless the config allows feedback and at least one rect was built.
        String rectList = null;

        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

                ArrayList<AnimatableRectF> rects = new ArrayList<>(contours.size());
                for (int i = 0; i < contours.size(); i++) {
                    io.anyline.opencv.core.Rect r = contours.get(i).boundingRect();
                    AnimatableRectF arf = new AnimatableRectF();
                    setRectRelativeToCutout(arf, r, webViewScale);
                    rects.add(arf);
                }

                // Output has the same form as the Vector_Contour overload, including the trailing
                // empty object.
                String feedbackScript = "publish('updateFeedback', { 'a': [{ ";
                for (RectF rect : rects) {
                    if (contours.size() >= 1) {
                        feedbackScript += "y:" + String.valueOf(rect.top / DisplayMetricsHelper.getDisplayMetrics(this).density)
                                + ", x:" + String.valueOf(rect.left / DisplayMetricsHelper.getDisplayMetrics(this).density)
                                + ", width:" + String.valueOf((rect.right - rect.left) / DisplayMetricsHelper.getDisplayMetrics(this).density)
                                + ", height:" + String.valueOf((rect.bottom - rect.top) / DisplayMetricsHelper.getDisplayMetrics(this).density) + "},"
                                + "{";
                    }
                }
                if (rects.size() != 0)
                    rectList = feedbackScript + "}] });;";
            }
        }
        return rectList;
    }

    /**
     * Mutable RectF that the contour methods fill through its public fields.
     */
    private class AnimatableRectF extends RectF {

        public AnimatableRectF() {
            super();
        }

        void setBottom(final float bottom) {
            this.bottom = bottom;
        }

        void setLeft(final float left) {
            this.left = left;
        }

        /**
         * Grows the rect outward by margin on all four sides; a negative margin shrinks it.
         */
        void setMargin(final int margin) {
            this.left -= margin;
            this.top -= margin;
            this.right += margin;
            this.bottom += margin;
        }

        void setRight(final float right) {
            this.right = right;
        }

        void setTop(final float top) {
            this.top = top;
        }
    }

    /**
     * Copy of a PointF, used so the transforms change their own buffers rather than the caller's
     * points.
     */
    private class AnimatablePointF extends PointF {

        AnimatablePointF(PointF point) {
            super();
            this.x = point.x;
            this.y = point.y;
        }

        float getX() {
            return x;
        }

        void setX(final float x) {
            this.x = x;
        }

        void setY(final float y) {
            this.y = y;
        }
    }
}
