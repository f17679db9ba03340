package io.anyline2.legacy.util;

import android.content.Context;
import android.content.res.AssetManager;

import io.anyline2.legacy.products.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the SDK's bundled assets into the app's storage.
 */
public final class AssetUtil {

    private AssetUtil() {
    }

    /**
     * Copies each asset folder, with all it holds, to the same path under the app's files folder.
     * A folder that the app's assets lack is skipped.
     */
    public static void copyAllAssetFiles(Context context, String... folders) throws IOException {
        for (String folder : folders) {
            copyAssetFolder(context.getAssets(), folder, new File(context.getFilesDir(), folder));
        }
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
        try (InputStream in = context.getAssets().open(assetPath)) {
            copy(in, destination);
        }
    }

    /**
     * Copies the files and folders in source into destination, adding to and overwriting what
     * destination holds.
     */
    public static void copyDirectory(File source, File destination) throws IOException {
        File[] children = source.listFiles();
        if (children == null) {
            throw new IOException("Cannot read " + source);
        }
        destination.mkdirs();
        for (File child : children) {
            File target = new File(destination, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, target);
                }
            }
        }
    }

    /**
     * The folder a product's assets are updated in: <files>/<product key>, the folder the asset
     * controller builds for a product context.
     */
    public static String getRootPathForProduct(Context context, Product product) {
        return context.getFilesDir().getPath() + "/" + product.getProduct();
    }

    /** Deletes the folder with all it holds. */
    public static void deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        directory.delete();
    }

    private static void copyAssetFolder(AssetManager assets, String path, File destination) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            return;
        }
        for (String child : children) {
            String childPath = path + "/" + child;
            String[] grandChildren = assets.list(childPath);
            if (grandChildren != null && grandChildren.length > 0) {
                copyAssetFolder(assets, childPath, new File(destination, child));
            } else {
                try (InputStream in = assets.open(childPath)) {
                    copy(in, new File(destination, child));
                }
            }
        }
    }

    private static void copy(InputStream in, File destination) throws IOException {
        destination.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
