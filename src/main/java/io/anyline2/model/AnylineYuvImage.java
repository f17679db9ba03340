package io.anyline2.model;

/**
 * A camera frame in NV21 layout: width x height luminance bytes, then one V and one U byte for
 * each 2 x 2 block of pixels, interleaved V first. Native barcode providers hand frames over in
 * this form.
 */
public class AnylineYuvImage {

    private final byte[] data;
    private final int width;
    private final int height;

    public AnylineYuvImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
