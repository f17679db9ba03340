/*
 * Places one cutout on the visible view and finds the matching area of the camera frame, from a
 * CutoutConfig. The frame is shown rotated by the given degrees (clockwise) and scaled so that it
 * fills the view, centred (centre crop). On the view the cutout takes maxWidthPercent of the view
 * width (or the fixed width in dp, if smaller), its height follows the ratio and is capped by
 * maxHeightPercent, it is centred horizontally, placed vertically by the alignment and shifted by
 * the offset in dp. On the frame the crop padding (frame pixels) takes that much off each side,
 * the crop offset (frame pixels) shifts it, the rotation is undone and the result is kept inside
 * the frame. The CutoutRect is itself the cutout on the view as a RectF, which is what the UI
 * feedback overlays are placed against; imageToView maps frame pixels onto the view, for overlays
 * placed over what was found in a frame.
 */
package io.anyline2.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import io.anyline2.util.DimensUtil;
import io.anyline2.viewplugin.CutoutConfig;

public class CutoutRect extends RectF {

    /**
     * The cutout in view pixels; null until calcCutOutAndImageCropBounds runs.
     */
    public Rect rectOnVisibleView;

    /**
     * The region of the frame, as the frame is delivered (not rotated), that is scanned.
     */
    public Rect rectOnImage;

    /**
     * Frame pixels, as the frame is delivered, to view pixels: the frame turned and scaled as it is
     * shown. Crop padding and offset move only the scanned region, so they take no part.
     */
    public final Matrix imageToView = new Matrix();

    /**
     * The config this cutout was built from.
     */
    public final CutoutConfig cutoutConfig;

    private final Context context;

    public CutoutRect(Context context, CutoutConfig cutoutConfig) {
        this.context = context;
        this.cutoutConfig = cutoutConfig;
    }

    public CutoutConfig getCutoutConfig() {
        return cutoutConfig;
    }

    public void calcCutOutAndImageCropBounds(int viewWidth, int viewHeight, int imageWidth, int imageHeight, float rotation) {
        // Quarter turns clockwise, so -90 and 270 both give 3.
        int turns = ((Math.round(rotation / 90f) % 4) + 4) % 4;
        int shownWidth = turns % 2 == 0 ? imageWidth : imageHeight;
        int shownHeight = turns % 2 == 0 ? imageHeight : imageWidth;
        float scale = Math.max((float) viewWidth / shownWidth, (float) viewHeight / shownHeight);
        float frameLeft = (viewWidth - shownWidth * scale) / 2f;
        float frameTop = (viewHeight - shownHeight * scale) / 2f;

        imageToView.setRotate(turns * 90f);
        RectF turned = new RectF(0, 0, imageWidth, imageHeight);
        imageToView.mapRect(turned);
        imageToView.postTranslate(-turned.left, -turned.top);
        imageToView.postScale(scale, scale);
        imageToView.postTranslate(frameLeft, frameTop);

        rectOnVisibleView = calcRectOnView(viewWidth, viewHeight);
        set(rectOnVisibleView);

        RectF shown = new RectF(
                (rectOnVisibleView.left - frameLeft) / scale + cutoutConfig.cropPadding.x + cutoutConfig.cropOffset.x,
                (rectOnVisibleView.top - frameTop) / scale + cutoutConfig.cropPadding.y + cutoutConfig.cropOffset.y,
                (rectOnVisibleView.right - frameLeft) / scale - cutoutConfig.cropPadding.x + cutoutConfig.cropOffset.x,
                (rectOnVisibleView.bottom - frameTop) / scale - cutoutConfig.cropPadding.y + cutoutConfig.cropOffset.y);

        RectF onImage;
        switch (turns) {
            case 1:
                onImage = new RectF(shown.top, imageHeight - shown.right, shown.bottom, imageHeight - shown.left);
                break;
            case 2:
                onImage = new RectF(imageWidth - shown.right, imageHeight - shown.bottom,
                        imageWidth - shown.left, imageHeight - shown.top);
                break;
            case 3:
                onImage = new RectF(imageWidth - shown.bottom, shown.left, imageWidth - shown.top, shown.right);
                break;
            default:
                onImage = shown;
                break;
        }
        rectOnImage = new Rect(
                clamp(Math.round(onImage.left), imageWidth),
                clamp(Math.round(onImage.top), imageHeight),
                clamp(Math.round(onImage.right), imageWidth),
                clamp(Math.round(onImage.bottom), imageHeight));
    }

    private Rect calcRectOnView(int viewWidth, int viewHeight) {
        float maxWidth = viewWidth * cutoutConfig.maxWidthPercent / 100f;
        float maxHeight = viewHeight * cutoutConfig.maxHeightPercent / 100f;
        float width = maxWidth;
        if (cutoutConfig.width > 0) {
            width = Math.min(maxWidth, DimensUtil.getPixFromDp(context, cutoutConfig.width));
        }
        float height = maxHeight;
        if (cutoutConfig.isRatioFromSizeDefined()) {
            height = width / cutoutConfig.getRatio();
            if (height > maxHeight) {
                height = maxHeight;
                width = height * cutoutConfig.getRatio();
            }
        }

        float left = (viewWidth - width) / 2f;
        float top;
        switch (cutoutConfig.alignment) {
            case Top:
                top = 0;
                break;
            case TopHalf:
                top = Math.max(0, (viewHeight / 2f - height) / 2f);
                break;
            case BottomHalf:
                top = Math.min(viewHeight - height, viewHeight / 2f + (viewHeight / 2f - height) / 2f);
                break;
            case Bottom:
                top = viewHeight - height;
                break;
            default:
                top = (viewHeight - height) / 2f;
                break;
        }
        left += DimensUtil.getPixFromDp(context, cutoutConfig.offset.x);
        top += DimensUtil.getPixFromDp(context, cutoutConfig.offset.y);
        return new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }
}
