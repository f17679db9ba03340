package io.anyline2.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes images as lossless PNG files into the app's own files storage.
 */
public class FileStorageImpl {

    private static final String IMAGE_FOLDER = "images";

    /**
     * Saves the bitmap as a new file and returns the file's absolute path.
     */
    public String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File folder = new File(context.getFilesDir(), IMAGE_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = File.createTempFile("image_", ".png", folder);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return file.getAbsolutePath();
    }
}
