package io.anyline2.viewplugin.ar;

import android.view.View;

import io.anyline2.viewplugin.ar.config.OverlayConfig;
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig;

/**
 * One view drawn over a reference area and how it is placed there. Unless a subclass says
 * otherwise the view is centred on the reference, not moved, and as large as the reference.
 */
public class OverlayViewHolder {

    private View view;

    public OverlayViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public OverlayAnchor getAnchor() {
        return new OverlayAnchor(OverlayConfig.OverlayAnchorConfig.CENTER);
    }

    public OverlayDimension getOffset() {
        OverlayScaleType fixedPx = new OverlayScaleType(OverlayScaleConfig.OverlayScaleTypeConfig.FIXED_PX);
        return new OverlayDimension(new OverlayScale(0f, fixedPx), new OverlayScale(0f, fixedPx));
    }

    public OverlayDimension getSize() {
        OverlayScaleType overlay = new OverlayScaleType(OverlayScaleConfig.OverlayScaleTypeConfig.OVERLAY);
        return new OverlayDimension(new OverlayScale(1f, overlay), new OverlayScale(1f, overlay));
    }
}
