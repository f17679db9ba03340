/*
 * Draws a clickable flash button over the camera preview and turns the camera torch on or off
 * through a CameraController. A FlashConfig picks the start mode, the icons, the padding, the
 * offsets and the screen corner, and applyConfig turns these into a start state and a click
 * handler. Clicks cycle the mode through toggleMode, and setMode updates the icon, the exposure
 * and the torch, then fires modeChangedEvent. The torch only switches once setCameraController has
 * supplied a controller, and in AUTO mode outside code drives it through setFlashOnIfAuto. Torch
 * writes are serialised on a private lock, and layout places the button on its own instead of
 * using the parent's position.
 */
package io.anyline2.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import at.nineyards.anyline.R;

import io.anyline2.Event;
import io.anyline2.camera.CameraController;
import io.anyline2.camera.CameraController1;
import io.anyline2.camera.FlashControl;
import io.anyline2.util.DimensUtil;

public class FlashView extends ImageView implements FlashControl {

    /**
     * Optional listeners; each is null-checked before firing, so leaving one unset is allowed.
     */
    public Event<Boolean> stateChangedEvent;
    public Event<FlashControl.Mode> modeChangedEvent;
    public Event<Boolean> cameraAttachedEvent;

    private FlashConfig config;
    /**
     * Guards the controller call and the flashOn update together; setFlashOnIfAuto takes it and
     * then calls setFlash, which takes it again, and this works because Java monitors are
     * reentrant.
     */
    private final Object lock = new Object();
    private CameraController cameraController;
    private boolean minimumExposure = false;
    private boolean blackOnBlackExposure = false;
    /**
     * Last torch state actually sent to the controller, so setFlashOnIfAuto can skip repeated
     * requests.
     */
    private boolean flashOn = false;
    private boolean autoModeEnabled = false;
    private Mode mode = Mode.OFF;
    /**
     * The field starts true, so the constructors always set the background; only hide() clears it.
     */
    private boolean iconsVisible = true;


    public FlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_INSIDE);
        if (iconsVisible) {
            setBackgroundResource(R.drawable.flash_control_background);
        }
        config = new FlashConfig();
        applyConfig();
    }

    public FlashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashView(Context context) {
        this(context, (AttributeSet) null);
    }

    public FlashView(Context context, FlashConfig config) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        if (iconsVisible) {
            setBackgroundResource(R.drawable.flash_control_background);
        }
        this.config = config;
        applyConfig();
    }

    public void setConfig(FlashConfig config) {
        this.config = config;
        applyConfig();
    }

    public FlashConfig getConfig() {
        return config;
    }

    Mode getActiveMode() {
        return mode;
    }

    /**
     * Clearing the flag stops setMode from drawing icons again, but applyConfig sets the image
     * without checking it.
     */
    public void hide() {
        iconsVisible = false;
        setBackgroundResource(0);
        setImageResource(0);
    }

    protected boolean isMinimumExposure() {
        return minimumExposure;
    }

    public boolean isExposureForBlackOnBlack() {
        return blackOnBlackExposure;
    }

    /**
     * MANUAL_ON sets mode to ON right away, but the torch stays off until setCameraController
     * posts setMode(ON). AUTO calls setAutoModeEnabled(true), which switches to AUTO through
     * setMode. Any other config mode keeps the current mode.
     */
    private void applyConfig() {
        if (config.getMode() == FlashConfig.FlashMode.MANUAL_ON) {
            mode = Mode.ON;
            setImageResource(config.getImageOnId());
        } else {
            setImageResource(config.getImageOffId());
        }

        setAutoModeEnabled(config.getMode() == FlashConfig.FlashMode.AUTO);

        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleMode();
            }
        });
    }

    public void setExposureToMinimum() {
        minimumExposure = true;
    }

    public void setExposureForBlackOnBlack() {
        blackOnBlackExposure = true;
    }

    /**
     * With no controller attached, the request is only logged and dropped, and flashOn keeps its
     * old value.
     */
    private void setFlash(boolean flash) {
        synchronized (lock) {
            if (cameraController == null) {
                Log.i("FlashView", "------------ camera controller = null");
                return;
            }
            cameraController.setFlashOn(flash);
            this.flashOn = flash;
            if (this.stateChangedEvent != null) {
                this.stateChangedEvent.eventReceived(flash);
            }
        }
    }

    @Override
    public void setFlashOnIfAuto(boolean flash) {
        synchronized (lock) {
            // Acts only when auto mode is both allowed and selected, and only when the request
            // differs from flashOn, so repeated identical calls send nothing to the camera.
            if (autoModeEnabled && mode == Mode.AUTO && flash != flashOn) {

                setFlash(flash);
            }
        }
    }

    @Override
    public void setMode(final Mode mode) {
        // The field is set before the switch, so AUTO is stored and modeChangedEvent still fires
        // even when auto mode is disabled and the AUTO branch skips the icon and torch changes.
        this.mode = mode;

        switch (mode) {
            case AUTO:
                // Entering AUTO starts with the torch off; after this only setFlashOnIfAuto turns
                // it on.
                if (!autoModeEnabled) break;
                if (iconsVisible) {
                    setImageResource(config.getImageAutoId());
                }
                setFlash(false);
                break;
            case ON:
                if (iconsVisible) {
                    setImageResource(config.getImageOnId());
                }
                // Minimum exposure wins when both exposure flags are set, and OFF restores the
                // default exposure if either one is set; without a controller both are skipped.
                if (cameraController != null && isMinimumExposure()) {
                    ((CameraController1) cameraController).setMinCameraExposure();
                } else if (cameraController != null && isExposureForBlackOnBlack()) {
                    ((CameraController1) cameraController).setExposureForBlackOnBlack();
                }
                setFlash(true);
                break;
            case OFF:
                if (iconsVisible) {
                    setImageResource(config.getImageOffId());
                }
                if (cameraController != null && (isMinimumExposure() || isExposureForBlackOnBlack())) {
                    ((CameraController1) cameraController).setDefaultCameraExposure();
                }
                setFlash(false);
                break;
            default:
                break;
        }

        if (modeChangedEvent != null) {
            modeChangedEvent.eventReceived(mode);
        }
    }

    /**
     * Cycles ON to OFF, AUTO to ON, and OFF to AUTO when auto is enabled or to ON when it is not.
     */
    final void toggleMode() {
        switch (mode) {
            case AUTO:
                setMode(Mode.ON);
                break;
            case ON:
                setMode(Mode.OFF);
                break;
            case OFF:
                if (autoModeEnabled) {
                    setMode(Mode.AUTO);
                } else {
                    setMode(Mode.ON);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setAutoModeEnabled(boolean enabled) {
        autoModeEnabled = enabled;
        // Disabling auto while in AUTO drops to OFF, and enabling it forces AUTO from any other
        // mode, so enabled auto and AUTO mode stay in step.
        if (!enabled && mode == Mode.AUTO) {
            setMode(Mode.OFF);
        }
        if (enabled && mode != Mode.AUTO) {
            setMode(Mode.AUTO);
        }
    }

    @Override
    public void setCameraController(final CameraController controller) {
        cameraController = controller;
        // Until now setFlash could not reach a camera, so ON is applied again to actually light
        // the torch. Posting runs it on the UI thread after the current message.
        if (mode == Mode.ON) {
            post(new Runnable() {
                @Override
                public void run() {
                    setMode(Mode.ON);
                }
            });
        }
        // Devices without the system flash feature hide the button and never fire
        // cameraAttachedEvent. Otherwise visibility follows the controller's own flash support,
        // and the event fires after that.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(controller.getCameraFeatures().isFlashSupported() ? VISIBLE : GONE);
                    if (cameraAttachedEvent != null) {
                        cameraAttachedEvent.eventReceived(true);
                    }
                }
            });
        }

    }

    /**
     * Overrides the position the parent gives. For example, BOTTOM with l=0, r=1080, b=1920, a
     * 100x100 view, 10px padding and no offsets gives left=490, top=1810, right=590, bottom=1910.
     * The LEFT cases start at padding from 0 and ignore l, and the TOP cases start at padding from
     * 0 and ignore t.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        int paddingPix = DimensUtil.getPixFromDp(getContext(), config.getPaddingInDp());

        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();

        int desiredHorizontalTranslation = DimensUtil.getPixFromDp(getContext(), config.getOffsetXInDp());
        int desiredVerticalTranslation = DimensUtil.getPixFromDp(getContext(), config.getOffsetYInDp());


        switch (config.getAlignment()) {
            case BOTTOM:
                int centerLeft = l + (r - l) / 2 - (newWidth / 2);
                super.layout(
                    centerLeft + desiredHorizontalTranslation,
                    b - paddingPix - newHeight + desiredVerticalTranslation,
                    centerLeft + newWidth + desiredHorizontalTranslation,
                    b - paddingPix + desiredVerticalTranslation);
                break;
            case BOTTOM_LEFT:
                super.layout(
                    paddingPix + desiredHorizontalTranslation,
                    b - paddingPix - newHeight + desiredVerticalTranslation,
                    paddingPix + newWidth + desiredHorizontalTranslation,
                    b - paddingPix + desiredVerticalTranslation);
                break;
            case BOTTOM_RIGHT:
                super.layout(
                    r - paddingPix - newWidth + desiredHorizontalTranslation,
                    b - paddingPix - newHeight + desiredVerticalTranslation,
                    r - paddingPix + desiredHorizontalTranslation,
                    b - paddingPix + desiredVerticalTranslation);
                break;
            case TOP:
                int centerLeftTop = l + (r - l) / 2 - (newWidth / 2);
                super.layout(
                    centerLeftTop + desiredHorizontalTranslation,
                    paddingPix + desiredVerticalTranslation,
                    centerLeftTop + newWidth + desiredHorizontalTranslation,
                    paddingPix + newHeight + desiredVerticalTranslation);
                break;
            case TOP_LEFT:
                super.layout(
                    paddingPix + desiredHorizontalTranslation,
                    paddingPix + desiredVerticalTranslation,
                    newWidth + paddingPix + desiredHorizontalTranslation,
                    paddingPix + newHeight + desiredVerticalTranslation);
                break;
            case TOP_RIGHT:
                super.layout(
                    r - paddingPix - newWidth + desiredHorizontalTranslation,
                    paddingPix + desiredVerticalTranslation,
                    r - paddingPix + desiredHorizontalTranslation,
                    paddingPix + newHeight + desiredVerticalTranslation);
                break;
        }
    }

    /**
     * Shrinks both limits by twice the padding and caps them with AT_MOST. For example, a 200x300
     * parent with 10px padding measures the image within 180x280.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int paddingPix = DimensUtil.getPixFromDp(getContext(), config.getPaddingInDp());

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int availableWidth = parentWidth - 2 * paddingPix;
        int availableHeight = parentHeight - 2 * paddingPix;

        int newWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        super.onMeasure(newWidthSpec, newHeightSpec);
    }


}
