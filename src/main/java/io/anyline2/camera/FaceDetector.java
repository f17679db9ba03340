/*
 * Looks for a face in an image with the platform's face detector and hands the handler the part
 * of the image around the most certain face found, or a failure message when there is none.
 */
package io.anyline2.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;

import io.anyline.plugin.result.CropRect;
import io.anyline2.core.AnylineException;
import io.anyline2.image.AnylineImage;

public class FaceDetector {

    public interface FaceDetectionResultHandler {
        void onSuccess(AnylineImage faceImage);

        void onFailure(String msg);
    }

    private final FaceDetectionResultHandler handler;

    public FaceDetector(FaceDetectionResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Runs on the calling thread; the handler is called once before this returns. The platform
     * detector reads RGB_565 bitmaps of even width, so an odd last column is left out.
     */
    public void startFaceDetection(AnylineImage image) {
        Bitmap bitmap = image.getBitmap().copy(Bitmap.Config.RGB_565, false);
        int width = bitmap.getWidth() & ~1;
        if (width != bitmap.getWidth()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
        }
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[1];
        int found = new android.media.FaceDetector(width, bitmap.getHeight(), faces.length).findFaces(bitmap, faces);
        if (found == 0 || faces[0] == null || faces[0].confidence() < android.media.FaceDetector.Face.CONFIDENCE_THRESHOLD) {
            handler.onFailure("No face found");
            return;
        }
        // A portrait around the eyes: three eye distances wide and four high, with the eyes in the
        // upper half, cut to the image.
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float eyes = faces[0].eyesDistance();
        int left = Math.max(0, (int) (mid.x - 1.5f * eyes));
        int top = Math.max(0, (int) (mid.y - 1.6f * eyes));
        int right = Math.min(image.getWidth(), (int) (mid.x + 1.5f * eyes));
        int bottom = Math.min(image.getHeight(), (int) (mid.y + 2.4f * eyes));
        CropRect rect = new CropRect();
        rect.setX(left);
        rect.setY(top);
        rect.setWidth(right - left);
        rect.setHeight(bottom - top);
        try {
            handler.onSuccess(image.crop(rect));
        } catch (AnylineException e) {
            handler.onFailure(e.reason());
        }
    }
}
