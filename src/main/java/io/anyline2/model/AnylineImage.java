/*
 * Converts the wrapped YUV frame into a new RGBA byte array, four bytes per pixel with alpha
 * always 255, and wraps it with the same width and height; each call converts the frame again.
 */
package io.anyline2.model;

import io.anyline2.core.AnylineException;

/**
 * Turns a YUV camera frame into an RGBA image (BT.601 colour conversion).
 */
public class AnylineImage {

    private final AnylineYuvImage yuvImage;

    public AnylineImage(AnylineYuvImage yuvImage) {
        this.yuvImage = yuvImage;
    }

    public io.anyline2.image.AnylineImage getAnylineImage() throws AnylineException {
        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        byte[] yuv = yuvImage.getData();
        int frameSize = width * height;
        byte[] rgba = new byte[frameSize * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = yuv[y * width + x] & 0xff;
                // The chroma bytes start after the width*height luma bytes, and each V, U pair
                // serves two rows and two columns, so pixel (5, 3) reads the pair at frameSize +
                // 1*width + 4.
                int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
                int v = (yuv[uvIndex] & 0xff) - 128;
                int u = (yuv[uvIndex + 1] & 0xff) - 128;
                int i = (y * width + x) * 4;
                rgba[i] = clamp(luma + 1.402f * v);
                rgba[i + 1] = clamp(luma - 0.344f * u - 0.714f * v);
                rgba[i + 2] = clamp(luma + 1.772f * u);
                rgba[i + 3] = (byte) 0xff;
            }
        }
        return new io.anyline2.image.AnylineImage(rgba, width, height);
    }

    private static byte clamp(float value) {
        // Rounds, then limits to 0..255 before the cast, so 300.4 becomes 255 instead of wrapping
        // around.
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
