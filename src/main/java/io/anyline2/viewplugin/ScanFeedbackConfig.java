/*
 * Holds how the scan feedback is drawn (style, stroke, fill, corner radius, animation) and what
 * happens on a result (beep, vibration, blink). Values start at the field defaults or come from
 * the "scanFeedbackConfig" JSON object; missing keys keep the defaults. Colours are stored as hex
 * strings without '#' (RRGGBB or AARRGGBB), as CutoutConfig stores them.
 */
package io.anyline2.viewplugin;

import android.content.Context;

import io.anyline2.util.DimensUtil;

import org.json.JSONObject;

public class ScanFeedbackConfig {

    /**
     * The shape drawn for visual feedback; each constant carries its JSON spelling.
     */
    public enum ScanFeedbackStyle {
        Rect("rect"),
        ContourRect("contour_rect"),
        ContourPoint("contour_point"),
        ContourUnderline("contour_underline"),
        None("none");

        private final String value;

        ScanFeedbackStyle(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Unknown text throws IllegalArgumentException, as CutoutConfig's parsers do.
         */
        public static ScanFeedbackStyle fromValue(String value) {
            for (ScanFeedbackStyle style : values()) {
                if (style.value.equals(value)) {
                    return style;
                }
            }
            throw new IllegalArgumentException("ScanFeedbackStyle '" + value + "' not recognized!");
        }
    }

    public static final String ATT_STYLE = "style";
    public static final String ATT_STROKE_WIDTH = "strokeWidth";
    public static final String ATT_STROKE_COLOR = "strokeColor";
    public static final String ATT_FILL_COLOR = "fillColor";
    public static final String ATT_CORNER_RADIUS = "cornerRadius";
    public static final String ATT_ANIMATION = "animation";
    public static final String ATT_ANIMATION_DURATION = "animationDuration";
    public static final String ATT_BEEP_ON_RESULT = "beepOnResult";
    public static final String ATT_VIBRATE_ON_RESULT = "vibrateOnResult";
    public static final String ATT_BLINK_ANIMATION_ON_RESULT = "blinkAnimationOnResult";

    public ScanFeedbackStyle feedbackStyle = ScanFeedbackStyle.Rect;
    public int strokeWidth = 2;
    public String strokeColor = "0099FF";
    public String fillColor = "220099FF";
    public int cornerRadius = 0;
    /**
     * Animation name handed to the web overlay as it is; null means no animation.
     */
    public String animation = null;
    public int animationDuration = 0;
    public boolean beepOnResult = false;
    public boolean vibrateOnResult = false;
    public boolean blinkAnimationOnResult = false;

    public ScanFeedbackConfig() {
    }

    public ScanFeedbackConfig(JSONObject json) throws IllegalArgumentException {
        feedbackStyle = ScanFeedbackStyle.fromValue(json.optString(ATT_STYLE, feedbackStyle.getValue()));
        strokeWidth = json.optInt(ATT_STROKE_WIDTH, strokeWidth);
        strokeColor = json.optString(ATT_STROKE_COLOR, strokeColor).replaceAll("#", "");
        fillColor = json.optString(ATT_FILL_COLOR, fillColor).replaceAll("#", "");
        cornerRadius = json.optInt(ATT_CORNER_RADIUS, cornerRadius);
        if (json.has(ATT_ANIMATION)) {
            animation = json.optString(ATT_ANIMATION);
        }
        animationDuration = json.optInt(ATT_ANIMATION_DURATION, animationDuration);
        beepOnResult = json.optBoolean(ATT_BEEP_ON_RESULT, beepOnResult);
        vibrateOnResult = json.optBoolean(ATT_VIBRATE_ON_RESULT, vibrateOnResult);
        blinkAnimationOnResult = json.optBoolean(ATT_BLINK_ANIMATION_ON_RESULT, blinkAnimationOnResult);
    }

    //// Read by JSUtil for the web overlay ------------------------------------------------------

    public String getAnimationStyle() {
        return animation;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public String getFeedbackStyle() {
        return feedbackStyle.getValue();
    }

    public String getStrokeColorString() {
        return strokeColor;
    }

    public String getFillColorString() {
        return fillColor;
    }

    /**
     * Converted the same way as CutoutConfig's stroke width, so both strokes in one cutout
     * payload are in the same unit.
     */
    public int getStrokeWidthInPix(Context context) {
        return (int) (DimensUtil.getPixFromDp(context, strokeWidth) / context.getResources().getDisplayMetrics().density);
    }

    public int getCornerRadiusInPix(Context context) {
        return (int) (DimensUtil.getPixFromDp(context, cornerRadius) / context.getResources().getDisplayMetrics().density);
    }
}
