/*
 * A control that switches the camera's flash: by hand (ON, OFF) or, in AUTO, when outside code
 * asks for it, once a CameraController is attached.
 */
package io.anyline2.camera;

public interface FlashControl {

    enum Mode { AUTO, ON, OFF }

    void setFlashOnIfAuto(boolean flash);

    void setMode(Mode mode);

    void setAutoModeEnabled(boolean enabled);

    void setCameraController(CameraController controller);
}
