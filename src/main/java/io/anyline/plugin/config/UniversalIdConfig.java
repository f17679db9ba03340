package io.anyline.plugin.config;

/**
 * The universal ID plugin's settings; with faceDetectionEnabled the result also carries the photo on the
 * document when one is found.
 */
public class UniversalIdConfig {

    private boolean faceDetectionEnabled = false;

    public boolean getFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

    public void setFaceDetectionEnabled(boolean faceDetectionEnabled) {
        this.faceDetectionEnabled = faceDetectionEnabled;
    }
}
