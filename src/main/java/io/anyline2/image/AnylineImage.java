/*
 * Wraps a native core image and converts it to and from Android bitmaps, byte arrays and saved
 * files. Every constructor first runs the private no-arg constructor, so the RGBA colorFormat
 * field is set before any constructor body uses it. copy() and crop() both build a new core image
 * from the source's buffer, format and dimensions. release() deletes the core image, after which
 * getCoreImage() returns null.
 */
package io.anyline2.image;

import android.graphics.Bitmap;

import io.anyline.plugin.result.CropRect;
import io.anyline2.core.AnylineException;
import io.anyline2.di.context.ContextProvider;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AnylineImage {

    private static FileStorageImpl fileStorage = new FileStorageImpl();

    //// Public API --------------------------------------------------------------------------------

    public AnylineImage copy() throws AnylineException {
        // Goes through the package constructor, which rebuilds a fresh core image from this
        // image's buffer, format, width and height, so the copy does not share the core object.
        return new AnylineImage(coreImage);
    }

    /**
     * The rectangle is applied in the core image's pixel coordinates, and the cropped core image
     * is wrapped through the same buffer-copying constructor that copy() uses.
     */
    public AnylineImage crop(CropRect cropRect) throws AnylineException {
        io.anyline2.core.AnylineImage crop = coreImage.crop(
            cropRect.getX(),
            cropRect.getY(),
            cropRect.getWidth(),
            cropRect.getHeight()
        );

        return new AnylineImage(crop);
    }

    public Bitmap getBitmap() {
        // Asks the core for its pixels in the RGBA field format, because ARGB_8888 bitmaps hold
        // four bytes per pixel in that byte order.
        byte[] data = coreImage.getBuffer(colorFormat);
        Bitmap b = Bitmap.createBitmap((int) coreImage.getWidth(), (int) coreImage.getHeight(), Bitmap.Config.ARGB_8888);
        ByteBuffer coreBuffer = ByteBuffer.wrap(data);
        ((Buffer) coreBuffer).rewind();
        // Reads from the buffer's position, which is why the buffer is rewound to zero first.
        b.copyPixelsFromBuffer(coreBuffer);
        return b;
    }

    public io.anyline2.core.AnylineImage.ColorFormat getColorFormat() {
        return coreImage.getColorFormat();
    }

    public byte[] getData() {
        return coreImage.getBuffer();
    }

    public int getHeight() {
        return (int) coreImage.getHeight();
    }

    public int getWidth() {
        return (int) coreImage.getWidth();
    }

    public void rotate(int rotation) {
        coreImage.rotate(rotation);
    }

    /**
     * Synchronized and null-checked, so a second call does nothing instead of deleting the core
     * image twice.
     */
    public synchronized void release() {
        if (coreImage != null) {
            coreImage.delete();
            coreImage = null;
        }
    }

    public String save() throws IOException {
        // Renders the image as a bitmap first, then returns whatever path string the file storage
        // gives for it.
        return fileStorage.saveBitmap(ContextProvider.getInstance(), getBitmap());
    }

    //// Internal API ------------------------------------------------------------------------------

    private final io.anyline2.core.AnylineImage.ColorFormat colorFormat = io.anyline2.core.AnylineImage.ColorFormat.RGBA;
    private io.anyline2.core.AnylineImage coreImage;

    /**
     * The colorFormat parameter shadows the RGBA field, so the caller's format is used here, along
     * with an explicit row stride.
     */
    public AnylineImage(byte[] data, io.anyline2.core.AnylineImage.ColorFormat colorFormat, int width, int height, int bytesPerRow) throws AnylineException {
        this();
        coreImage = new io.anyline2.core.AnylineImage(data, colorFormat, width, height, bytesPerRow);
    }

    public AnylineImage(byte[] data, int width, int height) throws AnylineException {
        this();
        // Uses the RGBA field as the format and passes no row stride.
        coreImage = new io.anyline2.core.AnylineImage(data, colorFormat, width, height);
    }

    public AnylineImage(Bitmap bitmap) throws IllegalStateException, AnylineException {
        this();

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final int bytesPerRow = bitmap.getRowBytes();
        // The buffer is sized from the bitmap's row stride, not its width, so row padding fits.
        // For example, 400 row bytes times 50 rows gives a 20000-byte buffer.
        ByteBuffer byteBufferCore = ByteBuffer.allocate(bytesPerRow * height);
        bitmap.copyPixelsToBuffer(byteBufferCore);
        byte[] data = byteBufferCore.array();
        // The bitmap's row stride is passed on so the core can skip any padding at the end of each
        // row.
        coreImage = new io.anyline2.core.AnylineImage(data, colorFormat, width, height, bytesPerRow);
    }

    AnylineImage(io.anyline2.core.AnylineImage image) throws AnylineException {
        this();
        // Takes the source's buffer, format and dimensions.
        coreImage = new io.anyline2.core.AnylineImage(image.getBuffer(), image.getColorFormat(), (int) image.getWidth(), (int) image.getHeight());
    }

    private AnylineImage() {
        /* Private */
    }

    public io.anyline2.core.AnylineImage getCoreImage() {
        return coreImage;
    }

}
