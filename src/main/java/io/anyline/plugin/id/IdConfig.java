/*
 * Holds the ID scan settings shared by its subclasses: a face-detection flag, a global minimum
 * confidence, an alphabet, and generic per-field scan options and per-field minimum confidences.
 * Type parameters are erased at runtime, so the setters for the generic fields check the
 * argument's actual class against the concrete subclass and throw on a mismatch. Null passed to
 * those setters is ignored, so the previous value is kept.
 */
package io.anyline.plugin.id;

import java.util.Map;

public abstract class IdConfig<TFieldConfidences, TFieldScanOptions> {

    protected boolean faceDetectionEnabled = false;

    /**
     * Starts at -1, which setMinConfidence never accepts, so it stays apart from any value a
     * caller has set.
     */
    private int minConfidence = -1;

    private Alphabet alphabet;

    public TFieldScanOptions idFieldScanOptions;

    public TFieldConfidences idMinFieldConfidences;

    public IdConfig() {
    }

    /**
     * In case the detected ID contains a photo, it can be detected using additional image
     * analysis, if this is enabled.
     * Default value is <code>false</code>.
     *
     * @param enabled `true` to detect the photo
     * */
    public void enableFaceDetection(boolean enabled) {
        this.faceDetectionEnabled = enabled;
    }

    public Alphabet getAlphabet() {
        return alphabet;
    }

    public TFieldScanOptions getIdFieldScanOptions() {
        return idFieldScanOptions;
    }

    public TFieldConfidences getIdMinFieldConfidences() {
        return idMinFieldConfidences;
    }

    public int getMinConfidence() {
        return minConfidence;
    }

    public boolean isFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

    public void setAlphabet(Alphabet alphabet) {
        this.alphabet = alphabet;
    }

    public void setIdFieldScanOptions(TFieldScanOptions options) throws RuntimeException {
        // Null returns early, so options cannot be cleared through this setter.
        if (options == null) return;
        boolean matching = true;
        // Only MrzConfig and UniversalIdConfig are checked; any other subclass accepts every
        // options type. For example, a UniversalIdConfig given an object that is not a Map throws.
        if (this instanceof MrzConfig) {
            matching = options instanceof MrzFieldScanOptions;
        } else if (this instanceof UniversalIdConfig) {
            matching = options instanceof Map;
        }
        if (!matching) {
            throw new RuntimeException("The type " + this.getClass().getSimpleName() +
                    " cannot set options of type '" + options.getClass().getSimpleName() + "' !");
        }
        idFieldScanOptions = options;
    }

    public void setIdMinFieldConfidences(TFieldConfidences confidences) throws RuntimeException {
        if (confidences == null) return;
        boolean matching = true;
        // Only MrzConfig is checked here, so a UniversalIdConfig accepts any confidences type.
        if (this instanceof MrzConfig) {
            matching = confidences instanceof MrzFieldConfidences;
        }
        if (!matching) {
            throw new RuntimeException("The type " + this.getClass().getSimpleName() +
                    " cannot set options of type '" + confidences.getClass().getSimpleName() + "' !");
        }
        idMinFieldConfidences = confidences;
    }

    /**
     * Set a global confidence value for all scans.
     * Can be set to any value between 0 and 100; other values throw a RuntimeException.
     */
    public void setMinConfidence(int confidence) {
        // Both bounds are inclusive: 0 and 100 are stored, while -1 or 101 throws and leaves the
        // old value in place.
        if (confidence < 0 || confidence > 100) {
            throw new RuntimeException("Unable to set the MinConfidence! Only values between 0 and 100 are valid.");
        }
        minConfidence = confidence;
    }
}
