/*
 * The view that shows the camera preview; the web overlay is handed one through setCameraView.
 */
package io.anyline2.camera;

import android.content.Context;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    public CameraView(Context context) {
        super(context);
    }
}
