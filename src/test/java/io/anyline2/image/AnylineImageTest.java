/*
 * Checks AnylineImage built from a Bitmap or from raw RGBA or gray bytes, along with its copy,
 * release, crop, rotate and save operations. Results are compared as ARGB pixels read back through
 * getBitmap or as bytes from getData. Crops outside the image must throw, row padding given by the
 * stride is dropped, and quarter turns swap width and height.
 */
package io.anyline2.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.anyline.plugin.result.CropRect;
import io.anyline2.core.AnylineException;
import io.anyline2.di.context.ContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnylineImageTest {

    // A 3x2 image of opaque, distinct colours, row by row.
    private static final int[] PIXELS = {
            0xFF102030, 0xFF405060, 0xFF708090,
            0xFFA0B0C0, 0xFFD0E0F0, 0xFF010203,
    };

    /**
     * Reads every pixel row by row, with the stride equal to the width so rows pack tightly.
     */
    private static int[] pixels(Bitmap b) {
        int[] out = new int[b.getWidth() * b.getHeight()];
        b.getPixels(out, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return out;
    }

    // BitmapFactory.decodeFile closes its stream through a hook that needs java.io opened to it.
    private static Bitmap decode(String path) throws Exception {
        byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
        return BitmapFactory.decodeByteArray(file, 0, file.length);
    }

    private static CropRect rect(int x, int y, int width, int height) {
        CropRect r = new CropRect();
        r.setX(x);
        r.setY(y);
        r.setWidth(width);
        r.setHeight(height);
        return r;
    }

    @Test
    public void bitmapAndBytesGoThroughCopyCropRotateAndSave() throws Exception {
        ContextProvider.setInstance(RuntimeEnvironment.getApplication());
        AnylineImage image = new AnylineImage(Bitmap.createBitmap(PIXELS, 3, 2, Bitmap.Config.ARGB_8888));
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        byte[] data = image.getData();
        assertEquals(24, data.length);
        assertArrayEquals(PIXELS, pixels(image.getBitmap()));

        // The same bytes, read back as 3x2 RGBA, give the original colours.
        AnylineImage fromBytes = new AnylineImage(data, 3, 2);
        assertArrayEquals(PIXELS, pixels(fromBytes.getBitmap()));

        AnylineImage copy = image.copy();
        // Releasing twice doesn't throw and drops the core image, while the copy taken before
        // stays usable below.
        image.release();
        image.release();
        assertNull(image.getCoreImage());

        // x 1, y 0, width 2, height 2 keeps columns 1 and 2 of both rows.
        AnylineImage crop = copy.crop(rect(1, 0, 2, 2));
        assertArrayEquals(new int[]{0xFF405060, 0xFF708090, 0xFFD0E0F0, 0xFF010203}, pixels(crop.getBitmap()));
        // Gray bytes at one per pixel, with rows 3 bytes apart: the same crop keeps 2,3 from row 0
        // and 5,6 from row 1.
        AnylineImage gray = new AnylineImage(new byte[]{1, 2, 3, 4, 5, 6}, io.anyline2.core.AnylineImage.ColorFormat.GRAY, 3, 2, 3);
        assertArrayEquals(new byte[]{2, 3, 5, 6}, gray.copy().crop(rect(1, 0, 2, 2)).getData()); // stays gray

        // Rotates in place by 90 degrees clockwise: the new first row is the old first column read
        // bottom up, A0B0C0 then 102030.
        copy.rotate(90);
        assertEquals(2, copy.getWidth());
        assertEquals(3, copy.getHeight());
        assertArrayEquals(new int[]{0xFFA0B0C0, 0xFF102030, 0xFFD0E0F0, 0xFF405060, 0xFF010203, 0xFF708090},
                pixels(copy.getBitmap()));

        // save returns a file path; the exact match means the stored image keeps these pixel
        // values.
        String path = copy.save();
        assertArrayEquals(pixels(copy.getBitmap()), pixels(decode(path)));
    }

    @Test
    public void cropOutsideTheImageFails() throws Exception {
        AnylineImage image = new AnylineImage(new byte[24], 3, 2);
        // Each rect breaks a bound: negative x, x+width of 4 past width 3, y+height of 3 past
        // height 2, and zero width.
        for (CropRect r : new CropRect[]{rect(-1, 0, 2, 2), rect(2, 0, 2, 1), rect(0, 1, 3, 2), rect(0, 0, 0, 1)}) {
            try {
                image.crop(r);
                fail("cropped " + r.getX() + "," + r.getY() + "," + r.getWidth() + "," + r.getHeight());
            } catch (AnylineException expected) {
            }
        }
    }

    @Test
    public void rowPaddingIsLeftOut() throws Exception {
        // Two RGBA pixels per row, then four bytes of padding.
        byte[] padded = {1, 2, 3, 4, 5, 6, 7, 8, -1, -1, -1, -1, 9, 10, 11, 12, 13, 14, 15, 16};
        // A stride of 12 bytes holds 8 bytes of pixels and 4 of padding; the last row is only 8
        // bytes long.
        AnylineImage image = new AnylineImage(padded, io.anyline2.core.AnylineImage.ColorFormat.RGBA, 2, 2, 12);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, image.getData());
    }

    @Test
    public void quarterTurnsSwapWidthAndHeight() throws Exception {
        // A 3x2 image whose pixel i has all four bytes set to i.
        byte[] data = new byte[24];
        // Pixels hold 1 to 6 in row-major order: row 0 is 1 2 3 and row 1 is 4 5 6.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i / 4 + 1);
        AnylineImage image = new AnylineImage(data, 3, 2);
        image.rotate(180);
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        // 180 then 270 degrees amounts to one clockwise quarter turn: the rows become 4 1, 5 2, 6
        // 3, read below from the first byte of each pixel.
        image.rotate(270);
        assertEquals(2, image.getWidth());
        assertEquals(3, image.getHeight());
        byte[] out = image.getData();
        byte[] order = new byte[6];
        for (int i = 0; i < 6; i++) order[i] = out[i * 4];
        assertArrayEquals(new byte[]{4, 1, 5, 2, 6, 3}, order);
    }
}
