/*
 * A source of frames, such as a camera, that view plugins subscribe to. Each frame given to
 * provideImage goes to every listener; a listener owns the image it gets and releases it, so with
 * more than one listener each gets its own copy and the original is released here.
 */
package io.anyline2.image;

import android.util.Log;

import io.anyline2.Event;
import io.anyline2.core.AnylineException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageProvider {

    private final List<Event<AnylineImage>> imageReceivedEventListeners = new CopyOnWriteArrayList<>();

    public void addImageReceivedEventListener(Event<AnylineImage> listener) {
        imageReceivedEventListeners.add(listener);
    }

    public void removeImageReceivedEventListener(Event<AnylineImage> listener) {
        imageReceivedEventListeners.remove(listener);
    }

    /**
     * With no listener the frame is released at once.
     */
    public void provideImage(AnylineImage image) {
        List<Event<AnylineImage>> listeners = new ArrayList<>(imageReceivedEventListeners);
        if (listeners.size() == 1) {
            listeners.get(0).eventReceived(image);
            return;
        }
        try {
            for (Event<AnylineImage> listener : listeners) {
                listener.eventReceived(image.copy());
            }
        } catch (AnylineException e) {
            Log.e("ImageProvider", e.reason());
        } finally {
            image.release();
        }
    }

    public static final class Factory {

        private static ImageProvider instance;

        private Factory() {
        }

        /**
         * The provider plugins use unless they are handed another one.
         */
        public static synchronized ImageProvider getInstance() {
            if (instance == null) {
                instance = new ImageProvider();
            }
            return instance;
        }
    }
}
