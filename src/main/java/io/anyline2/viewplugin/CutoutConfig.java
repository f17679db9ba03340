/*
 * Holds how a scan cutout looks and how the image is cropped: alignment, animation, aspect ratio,
 * size caps, stroke, outer shade, corner radius, and shift and crop points. Values start at the
 * field defaults or come from a JSON object whose keys are the ATT_ constants. Missing keys keep
 * the current defaults. Alignment and animation pass between enum and string through matching
 * getter and static parser pairs, and the parsers throw IllegalArgumentException on unknown text.
 * Colours are stored as hex strings without '#' and become Android colour ints only when read.
 */
package io.anyline2.viewplugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Size;

import io.anyline2.util.DimensUtil;

import org.json.JSONObject;

/**
 * The cutout configuration class contains the properties that define the looks of a
 * cutout that is displayed on top of the scan view.
 */
public class CutoutConfig {

    public enum CutoutAlignment {Top, TopHalf, Center, BottomHalf, Bottom}

    public enum AnimationStyle {None, Fade, Zoom}

    public static final String ATT_ALIGNMENT = "alignment"; // top | top_half | center | bottom_half | bottom

    public static final String ATT_RATIO_FROM_SIZE = "ratioFromSize";

    public static final String ATT_WIDTH = "width";

    public static final String ATT_HEIGHT = "height";

    public static final String ATT_ANIMATION = "animation"; // none | fade | zoom

    public static final String ATT_STROKE_WIDTH = "strokeWidth";

    public static final String ATT_STROKE_COLOR = "strokeColor";// 6-digit hex i.e. "FFFFFF"

    public static final String ATT_OUTER_COLOR = "outerColor"; // 6-digit hex i.e. "000000"

    public static final String ATT_OUTER_ALPHA = "outerAlpha";

    public static final String ATT_FEEDBACK_STROKE_COLOR = "feedbackStrokeColor"; // 6-digit hex i.e. "FFFFFF"

    public static final String ATT_MAX_WIDTH_PERCENT = "maxWidthPercent"; // value from 0 to 100

    public static final String ATT_MAX_HEIGHT_PERCENT = "maxHeightPercent"; // value from 0 to 100

    public static final String ATT_IMAGE = "image";

    public static final String ATT_CORNER_RADIUS = "cornerRadius";

    public static final String ATT_OFFSET = "offset";

    public static final String ATT_CROP_OFFSET = "cropOffset";

    public static final String ATT_CROP_PADDING = "cropPadding";

    public static final String ATT_X = "x";

    public static final String ATT_Y = "y";


    public static final String ATT_TOP = "top";

    public static final String ATT_TOP_HALF = "top_half";

    public static final String ATT_BOTTOM_HALF = "bottom_half";

    public static final String ATT_BOTTOM = "bottom";

    public static final String ATT_CENTER = "center";


    public static final String ATT_ANIMATION_NONE = "none";

    public static final String ATT_ANIMATION_FADE = "fade";

    public static final String ATT_ANIMATION_ZOOM = "zoom";

    public AnimationStyle animation = AnimationStyle.None;

    public CutoutAlignment alignment = CutoutAlignment.Center;

    /**
     * Cutout will be restricted to provided percentage of the view size
     * values from 0 to 100
     */
    public int maxWidthPercent = 100;
    /**
     * Used together with maxWidthPercent; both default to 100, which places no limit.
     */
    public int maxHeightPercent = 100;


    /**
     * Size whose width/height ratio the cutout keeps; null if no ratio is defined.
     */
    public Size ratioFromSize = new Size(1, 1);

    /**
     * Restrict cutout to a fixed dp width
     */
    public int width = 0;

    /**
     * The image name of a guide cutout shape
     */
    public String image = null;
    /**
     * The radius for rounding the corners of the cutout
     */
    public int cornerRadius = 0;

    public int strokeWidth = 2;
    public String strokeColor = "FFFFFF";
    public String outerColor = "000000";
    /**
     * Opacity of the outer shade as a percent from 0 to 100, as getOuterColorWithAlpha reads it;
     * 0.0 means fully transparent.
     */
    public double alphaFactor = 0.0;
    public String feedbackStrokeColor = "FFFFFF";
    /**
     * The value will be added to the layout of the cutout to shift the cutout
     */
    public Point offset = new Point(0, 0);

    /**
     * Padding applied when cropping the image
     */
    public Point cropPadding = new Point(0, 0);

    /**
     * Offset applied when cropping the image
     */
    public Point cropOffset = new Point(0, 0);

    public CutoutConfig() {
    }

    public CutoutConfig(JSONObject json) throws IllegalArgumentException {
        // The fallback is the current enum turned back into text, so a missing key keeps None. Any
        // unknown string throws IllegalArgumentException out of the constructor.
        animation = getAnimationStyle(json.optString(ATT_ANIMATION, getAnimationStyle()));

        image = json.optString(ATT_IMAGE, "");

        width = json.optInt(ATT_WIDTH, width);

        alignment = getCutoutAlignment(json.optString(ATT_ALIGNMENT, getCutoutAlignment()));

        JSONObject ratioObject = json.optJSONObject(ATT_RATIO_FROM_SIZE);
        if (ratioObject != null) {
            // A missing width or height inside the object falls back to 1, so {"width":3} gives a
            // 3:1 ratio.
            ratioFromSize = new Size(
                ratioObject.optInt(ATT_WIDTH, 1),
                ratioObject.optInt(ATT_HEIGHT, 1));
        }

        strokeWidth = json.optInt(ATT_STROKE_WIDTH, strokeWidth);

        // A leading '#' is stripped, so "#FFFFFF" and "FFFFFF" are stored the same way. The
        // getters add it back before parsing.
        strokeColor = json.optString(ATT_STROKE_COLOR, strokeColor).replaceAll("#", "");

        cornerRadius = json.optInt(ATT_CORNER_RADIUS, cornerRadius);

        outerColor = json.optString(ATT_OUTER_COLOR, outerColor).replaceAll("#", "");

        // Only a positive outerAlpha is taken; zero, negative or missing values keep the current
        // 0.0.
        if (json.optDouble(ATT_OUTER_ALPHA, 0) > 0) {
            alphaFactor = json.optDouble(ATT_OUTER_ALPHA, 0);
        }

        feedbackStrokeColor = json.optString(ATT_FEEDBACK_STROKE_COLOR, feedbackStrokeColor).replaceAll("#", "");

        // optString also turns a JSON number into text, so both 80 and "80%" give 80. A
        // non-integer such as "80.5" makes parseInt throw NumberFormatException.
        maxWidthPercent = Integer.parseInt(json.optString(ATT_MAX_WIDTH_PERCENT, Integer.toString(maxWidthPercent)).replaceAll("%", ""));
        maxHeightPercent = Integer.parseInt(json.optString(ATT_MAX_HEIGHT_PERCENT, Integer.toString(maxHeightPercent)).replaceAll("%", ""));

        JSONObject offsetObject = json.optJSONObject(ATT_OFFSET);
        // Each of x and y is replaced only if its key is present, so {"y":20} keeps x at its
        // earlier value. The same rule applies to cropPadding and cropOffset below.
        if (offsetObject != null) {
            offset = new Point(
                offsetObject.optInt(ATT_X, offset.x),
                offsetObject.optInt(ATT_Y, offset.y));
        }

        JSONObject cropPaddingObject = json.optJSONObject(ATT_CROP_PADDING);
        if (cropPaddingObject != null) {
            cropPadding = new Point(
                cropPaddingObject.optInt(ATT_X, cropPadding.x),
                cropPaddingObject.optInt(ATT_Y, cropPadding.y));
        }

        JSONObject cropOffsetObject = json.optJSONObject(ATT_CROP_OFFSET);
        if (cropOffsetObject != null) {
            cropOffset = new Point(
                cropOffsetObject.optInt(ATT_X, cropOffset.x),
                cropOffsetObject.optInt(ATT_Y, cropOffset.y));
        }
    }

    /**
     * A null ratio makes isRatioFromSizeDefined false and getRatio return 0, and a zero stroke
     * draws no outline.
     */
    public static CutoutConfig provideFullFrameCutoutConfig() {
        CutoutConfig config = new CutoutConfig();
        config.ratioFromSize = null;
        config.strokeWidth = 0;
        return config;
    }


    /**
     * Gives the JSON spelling of the current enum, which getAnimationStyle(String) parses back.
     * The empty result can only be reached if the enum gains a constant that has no case here.
     */
    public String getAnimationStyle() {
        switch (animation) {
            case None:
                return ATT_ANIMATION_NONE;
            case Fade:
                return ATT_ANIMATION_FADE;
            case Zoom:
                return ATT_ANIMATION_ZOOM;
        }
        return "";
    }

    public String getCutoutAlignment() {
        switch (alignment) {
            case Top:
                return ATT_TOP;
            case TopHalf:
                return ATT_TOP_HALF;
            case Center:
                return ATT_CENTER;
            case BottomHalf:
                return ATT_BOTTOM_HALF;
            case Bottom:
                return ATT_BOTTOM;
        }
        return "";
    }

    public boolean isRatioFromSizeDefined() {
        return ratioFromSize != null;
    }

    /**
     * @return width / height of ratioFromSize, or 0 if no ratio is defined
     */
    public float getRatio() {
        // For example, Size(3,2) gives 1.5. A height of 0 makes the float division give Infinity
        // instead of throwing.
        if (!isRatioFromSizeDefined()) return 0;
        return (float) ratioFromSize.getWidth() / (float) ratioFromSize.getHeight();
    }

    public int getOuterColor() {
        return Color.parseColor("#" + outerColor);
    }

    /**
     * For example, alphaFactor 50 gives 50*255/100 = 127.5, which truncates to 127 (0x7F). With
     * outerColor "000000" the result is "7F000000": eight upper-case hex digits, alpha first, with
     * no '#'.
     */
    public String getOuterColorWithAlpha() {
        // alpha is given as %
        int alpha = (int) (alphaFactor * 255 / 100);
        return String.format("%08X", (0xFFFFFF & getOuterColor()) | (alpha << 24));
    }

    public int getFeedbackStrokeColor() {
        return Color.parseColor("#" + feedbackStrokeColor);
    }

    //// Read by JSUtil for the web overlay: the stored values as they are -----------------------

    public String getCutoutStrokeColorString() {
        return strokeColor;
    }

    public String getCutoutOuterColorString() {
        return outerColor;
    }

    public String getFeedbackStrokeColorString() {
        return feedbackStrokeColor;
    }

    public double getAlphaFactor() {
        return alphaFactor;
    }


    public int getCornerRadiusInPix(Context context) {
        return (int) (DimensUtil.getPixFromDp(context, cornerRadius) / context.getResources().getDisplayMetrics().density);
    }


    public int getCutoutStrokeWidthInPix(Context context) {
        return (int) (DimensUtil.getPixFromDp(context, strokeWidth) / context.getResources().getDisplayMetrics().density);
    }


    public static CutoutConfig.AnimationStyle getAnimationStyle(String animationString) throws IllegalArgumentException {
        switch (animationString) {
            case ATT_ANIMATION_NONE:
                return CutoutConfig.AnimationStyle.None;
            case ATT_ANIMATION_FADE:
                return CutoutConfig.AnimationStyle.Fade;
            case ATT_ANIMATION_ZOOM:
                return CutoutConfig.AnimationStyle.Zoom;
            default:
                throw new IllegalArgumentException("AnimationStyle '" + animationString + "' not recognized!");
        }
    }

    /**
     * The exact lowercase spellings match, underscores included; anything else, such as "Top" or
     * "topHalf", throws.
     */
    public static CutoutConfig.CutoutAlignment getCutoutAlignment(String alignmentString) throws IllegalArgumentException {
        switch (alignmentString) {
            case ATT_TOP:
                return CutoutConfig.CutoutAlignment.Top;
            case ATT_TOP_HALF:
                return CutoutConfig.CutoutAlignment.TopHalf;
            case ATT_CENTER:
                return CutoutConfig.CutoutAlignment.Center;
            case ATT_BOTTOM:
                return CutoutConfig.CutoutAlignment.Bottom;
            case ATT_BOTTOM_HALF:
                return CutoutConfig.CutoutAlignment.BottomHalf;
            default:
                throw new IllegalArgumentException("CutoutAlignment '" + alignmentString + "' not recognized!");
        }
    }


}
