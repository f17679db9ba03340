/*
 * A CameraController over an open android.hardware.Camera. The torch is the parameters' flash
 * mode (torch or off), and flash counts as supported when the camera lists the torch among its
 * flash modes. Exposure goes through exposure compensation: minimum is the camera's lowest step,
 * black-on-black half of it (darker than default, short of the minimum), default is 0.
 */
package io.anyline2.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraController1 implements CameraController {

    private final Camera camera;

    public CameraController1(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void setFlashOn(boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    @Override
    public CameraFeatures getCameraFeatures() {
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return new CameraFeatures(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    public void setMinCameraExposure() {
        setExposureCompensation(camera.getParameters().getMinExposureCompensation());
    }

    public void setExposureForBlackOnBlack() {
        setExposureCompensation(camera.getParameters().getMinExposureCompensation() / 2);
    }

    public void setDefaultCameraExposure() {
        setExposureCompensation(0);
    }

    private void setExposureCompensation(int value) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setExposureCompensation(value);
        camera.setParameters(parameters);
    }
}
