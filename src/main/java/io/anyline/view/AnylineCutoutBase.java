/*
 * Computes a centred cutout rectangle from the host view's size and the cutout config, and
 * prepares the paints used to draw it. Drawing dims the whole canvas and, for the animated-rect
 * style only, clears a rounded window and strokes a white border around it. The view's width and
 * height are read once in the constructor, so it must run after the view has been laid out.
 */
package io.anyline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import at.nineyards.anyline.R;

public class AnylineCutoutBase {

    private final Paint strokePaint = new Paint();
    protected final Paint pathPaint = new Paint();
    private final Paint outerPaint = new Paint();
    private final Paint clearPaint = new Paint();
    protected float cutoutCornerRadius;
    RectF cutoutRect;
    protected Context context;
    private float viewWidth;
    private float viewHeight;
    private float cutoutWidth;
    private float cutoutHeight;
    private CutoutConfig.CutoutStyle cutoutStyle;

    public AnylineCutoutBase(AnylineFeedbackView anylineView, CutoutConfig cutoutConfig) {

        context = anylineView.getContext();
        viewWidth = anylineView.getWidth();
        viewHeight = anylineView.getHeight();
        // The config gives the stroke width in dp; the paints take pixels.
        float strokeWidth = cutoutConfig.getStrokeWidthInDp() * context.getResources().getDisplayMetrics().density;

        // Width comes from the max width percent, and height from the aspect ratio. If that height
        // exceeds the max height, height is capped and width recomputed. Example: 1000 × 2000
        // view, 80 %, ratio 2 → 800 × 400; a 10 % height cap → 200 high, 400 wide.
        cutoutWidth = viewWidth * cutoutConfig.getMaxWidthPercent() / 100;
        cutoutHeight = cutoutWidth / cutoutConfig.getRatio();
        int maxHeight = (int) (cutoutConfig.getMaxHeightPercent() / 100f * viewHeight);

        if( cutoutHeight > maxHeight ) {
            cutoutHeight = maxHeight;
            cutoutWidth = Math.round( maxHeight * cutoutConfig.getRatio() );
        }

        cutoutStyle = cutoutConfig.getStyle();
        // Corner radius comes from a dimension resource, not from cutoutConfig.
        cutoutCornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.cutout_corner_radius);
        cutoutRect = createCutoutRect();

        // create cutout rect stroke paint
        strokePaint.setColor( ContextCompat.getColor( context, R.color.white ) );
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);


        pathPaint.setColor( cutoutConfig.getFeedbackStrokeColor() );
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setPathEffect(new CornerPathEffect(cutoutCornerRadius));


        //create outer paint
        outerPaint.setColor( cutoutConfig.getOuterColor() );

        //create alpha paint for the cutout
        clearPaint.setStrokeWidth(strokeWidth);
        // CLEAR sets covered pixels to transparent, removing the dim layer inside the cutout.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

    private RectF createCutoutRect() {
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;

        return new RectF(
                (centerX - (cutoutWidth / 2)),
                (centerY - (cutoutHeight / 2)),
                (centerX + (cutoutWidth / 2)),
                (centerY + (cutoutHeight / 2)));
    }

    /**
     * Order matters: first fill with the outer colour, then clear the inside, then clear the
     * border band, then draw the white stroke. Clearing before filling would leave no hole.
     */
    protected void draw(Canvas canvas) {

        // paint the entire area with the outer alpha
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), outerPaint);

        if( cutoutStyle == CutoutConfig.CutoutStyle.ANIMATED_RECT) {

            //clear alpha-area in the cutout-rect
            clearPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(cutoutRect, cutoutCornerRadius, cutoutCornerRadius, clearPaint);

            //clear pixel in the outer cutout border
            clearPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(cutoutRect, cutoutCornerRadius, cutoutCornerRadius, clearPaint);

            //draw the cutout border
            canvas.drawRoundRect(cutoutRect, cutoutCornerRadius, cutoutCornerRadius, strokePaint);

        }
    }

    /**
     * Returns the internal instance, so changes to it affect later draw calls.
     */
    public RectF getCutoutRect() {
        return this.cutoutRect;
    }

}
