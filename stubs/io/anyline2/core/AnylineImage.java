/*
 * Stand-in for the native core's image (io.anyline2.core.AnylineImage, a native library nobody
 * serves). Holds the pixels tightly packed (no row padding) in its colour format and does the
 * pixel work on the byte buffer: format conversion, crop with bounds checked, rotation by
 * 90/180/270 degrees clockwise, and delete.
 */
package io.anyline2.core;

public class AnylineImage {

    public enum ColorFormat {
        /** Four bytes per pixel: red, green, blue, alpha. */
        RGBA(4),
        /** One luminance byte per pixel. */
        GRAY(1);

        private final int bytesPerPixel;

        ColorFormat(int bytesPerPixel) {
            this.bytesPerPixel = bytesPerPixel;
        }

        public int bytesPerPixel() {
            return bytesPerPixel;
        }
    }

    private byte[] data;
    private final ColorFormat colorFormat;
    private int width;
    private int height;

    public AnylineImage(byte[] data, ColorFormat colorFormat, int width, int height) throws AnylineException {
        this(data, colorFormat, width, height, width * colorFormat.bytesPerPixel());
    }

    /** Copies the rows out of the buffer, leaving out any padding after each row's pixels. */
    public AnylineImage(byte[] data, ColorFormat colorFormat, int width, int height, int bytesPerRow) throws AnylineException {
        int rowLength = width * colorFormat.bytesPerPixel();
        if (width <= 0 || height <= 0 || bytesPerRow < rowLength) {
            throw error("Invalid image size " + width + "x" + height + " with " + bytesPerRow + " bytes per row");
        }
        if (data == null || data.length < (long) bytesPerRow * (height - 1) + rowLength) {
            throw error("Image buffer of " + (data == null ? 0 : data.length) + " bytes is too small for "
                    + width + "x" + height + " with " + bytesPerRow + " bytes per row");
        }
        this.colorFormat = colorFormat;
        this.width = width;
        this.height = height;
        this.data = new byte[rowLength * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(data, y * bytesPerRow, this.data, y * rowLength, rowLength);
        }
    }

    public byte[] getBuffer() {
        return checkedData().clone();
    }

    public byte[] getBuffer(ColorFormat format) {
        byte[] src = checkedData();
        if (format == colorFormat) {
            return src.clone();
        }
        int pixels = width * height;
        byte[] out = new byte[pixels * format.bytesPerPixel()];
        if (colorFormat == ColorFormat.RGBA && format == ColorFormat.GRAY) {
            for (int i = 0; i < pixels; i++) {
                int r = src[i * 4] & 0xff, g = src[i * 4 + 1] & 0xff, b = src[i * 4 + 2] & 0xff;
                out[i] = (byte) ((299 * r + 587 * g + 114 * b + 500) / 1000);
            }
        } else {
            for (int i = 0; i < pixels; i++) {
                out[i * 4] = out[i * 4 + 1] = out[i * 4 + 2] = src[i];
                out[i * 4 + 3] = (byte) 0xff;
            }
        }
        return out;
    }

    public float getWidth() {
        checkedData();
        return width;
    }

    public float getHeight() {
        checkedData();
        return height;
    }

    public ColorFormat getColorFormat() {
        return colorFormat;
    }

    /** A new image of the given rectangle, which must lie inside this image. */
    public AnylineImage crop(int x, int y, int cropWidth, int cropHeight) throws AnylineException {
        byte[] src = checkedData();
        if (x < 0 || y < 0 || cropWidth <= 0 || cropHeight <= 0
                || (long) x + cropWidth > width || (long) y + cropHeight > height) {
            throw error("Crop rectangle (" + x + ", " + y + ", " + cropWidth + ", " + cropHeight
                    + ") is out of the bounds of the " + width + "x" + height + " image");
        }
        int bpp = colorFormat.bytesPerPixel();
        int rowLength = width * bpp;
        byte[] sub = new byte[src.length - y * rowLength - x * bpp];
        System.arraycopy(src, y * rowLength + x * bpp, sub, 0, sub.length);
        return new AnylineImage(sub, colorFormat, cropWidth, cropHeight, rowLength);
    }

    /** Rotates in place by a multiple of 90 degrees, clockwise for positive angles. */
    public void rotate(int degrees) {
        byte[] src = checkedData();
        int turns = ((degrees % 360) + 360) % 360;
        if (turns % 90 != 0) {
            throw new IllegalArgumentException("Rotation must be a multiple of 90 degrees: " + degrees);
        }
        turns /= 90;
        if (turns == 0) {
            return;
        }
        int bpp = colorFormat.bytesPerPixel();
        int newWidth = turns == 2 ? width : height;
        int newHeight = turns == 2 ? height : width;
        byte[] out = new byte[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx, ny;
                if (turns == 1) {
                    nx = height - 1 - y;
                    ny = x;
                } else if (turns == 2) {
                    nx = width - 1 - x;
                    ny = height - 1 - y;
                } else {
                    nx = y;
                    ny = width - 1 - x;
                }
                System.arraycopy(src, (y * width + x) * bpp, out, (ny * newWidth + nx) * bpp, bpp);
            }
        }
        data = out;
        width = newWidth;
        height = newHeight;
    }

    /** Frees the pixels; a second call does nothing. */
    public synchronized void delete() {
        data = null;
    }

    private byte[] checkedData() {
        byte[] d = data;
        if (d == null) {
            throw new IllegalStateException("The image was deleted");
        }
        return d;
    }

    private static AnylineException error(String message) {
        return new AnylineException("{\"code\":\"InvalidArgument\",\"message\":\"" + message + "\"}");
    }
}
