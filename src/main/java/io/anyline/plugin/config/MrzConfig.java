package io.anyline.plugin.config;

/**
 * The MRZ plugin's settings; with faceDetectionEnabled the result also carries the photo on the
 * document when one is found.
 */
public class MrzConfig {

    private boolean faceDetectionEnabled = false;

    public boolean getFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

    public void setFaceDetectionEnabled(boolean faceDetectionEnabled) {
        this.faceDetectionEnabled = faceDetectionEnabled;
    }
}
