/*
 * Drives an open camera: switches its torch and tells what the camera supports.
 */
package io.anyline2.camera;

public interface CameraController {

    void setFlashOn(boolean on);

    CameraFeatures getCameraFeatures();

    /**
     * What the camera can do, read when asked.
     */
    final class CameraFeatures {
        private final boolean flashSupported;

        public CameraFeatures(boolean flashSupported) {
            this.flashSupported = flashSupported;
        }

        public boolean isFlashSupported() {
            return flashSupported;
        }
    }
}
