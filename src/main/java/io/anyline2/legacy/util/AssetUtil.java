/*
 * Copies files bundled in the app's assets into app storage.
 */
package io.anyline2.legacy.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetUtil {

    private AssetUtil() {
    }

    /**
     * Copies the asset at assetPath (for example "models/a.any") into destinationDir under its
     * file name alone ("a.any"), creating the folder. An existing file is kept unless overwrite is
     * set. A missing asset throws IOException.
     */
    public static void copyAssetFileWithoutPath(Context context, String assetPath, File destinationDir, boolean overwrite) throws IOException {
        File destination = new File(destinationDir, new File(assetPath).getName());
        if (destination.exists() && !overwrite) {
            return;
        }
        if (!destinationDir.isDirectory() && !destinationDir.mkdirs()) {
            throw new IOException("Cannot create " + destinationDir);
        }
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
