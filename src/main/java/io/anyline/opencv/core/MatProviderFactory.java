/*
 * Hands out one lazily created MatProvider, kept in a static field.
 */
package io.anyline.opencv.core;

import androidx.annotation.VisibleForTesting;

public class MatProviderFactory {
    @VisibleForTesting
    public static MatProvider matProvider;

    public static MatProvider getMatProvider() {
        // A provider assigned beforehand is returned instead.
        if (matProvider == null)
            matProvider = new MatProviderImpl();

        return matProvider;
    }
}
