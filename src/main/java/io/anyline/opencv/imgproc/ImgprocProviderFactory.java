/*
 * Hands out one lazily created ImgprocProvider, kept in a static field that tests may set.
 */
package io.anyline.opencv.imgproc;

import androidx.annotation.VisibleForTesting;

public class ImgprocProviderFactory {
    @VisibleForTesting
    public static ImgprocProvider imgprocProvider;

    public static ImgprocProvider getImgprocProvider() {
        // Any preassigned provider is returned instead of a new default.
        if (imgprocProvider == null)
            imgprocProvider = new ImgprocProviderImpl();

        return imgprocProvider;
    }
}
