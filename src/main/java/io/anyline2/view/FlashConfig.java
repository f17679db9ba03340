/*
 * The settings of the flash button: the start mode, the icons for on, off and auto, the padding
 * from the screen edge and the x/y offsets (both in dp), and the screen edge or corner it sits
 * at. By default the button starts in plain manual mode (off), with the bundled icons, 10dp
 * padding and no offsets, at the bottom centre.
 */
package io.anyline2.view;

import at.nineyards.anyline.R;

public class FlashConfig {

    /**
     * MANUAL: clicks switch between off and on. MANUAL_ON: the same, starting on. AUTO: clicks
     * also pass through auto, where outside code switches the torch.
     */
    public enum FlashMode { MANUAL, MANUAL_ON, AUTO }

    public enum Alignment { BOTTOM, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, TOP_LEFT, TOP_RIGHT }

    private FlashMode mode = FlashMode.MANUAL;
    private int imageOnId = R.drawable.ic_flash_on;
    private int imageOffId = R.drawable.ic_flash_off;
    private int imageAutoId = R.drawable.ic_flash_auto;
    private int paddingInDp = 10;
    private int offsetXInDp = 0;
    private int offsetYInDp = 0;
    private Alignment alignment = Alignment.BOTTOM;

    public FlashMode getMode() {
        return mode;
    }

    public void setMode(FlashMode mode) {
        this.mode = mode;
    }

    public int getImageOnId() {
        return imageOnId;
    }

    public int getImageOffId() {
        return imageOffId;
    }

    public int getImageAutoId() {
        return imageAutoId;
    }

    public int getPaddingInDp() {
        return paddingInDp;
    }

    public void setPaddingInDp(int paddingInDp) {
        this.paddingInDp = paddingInDp;
    }

    public int getOffsetXInDp() {
        return offsetXInDp;
    }

    public int getOffsetYInDp() {
        return offsetYInDp;
    }

    public void setOffsetInDp(int offsetXInDp, int offsetYInDp) {
        this.offsetXInDp = offsetXInDp;
        this.offsetYInDp = offsetYInDp;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }
}
