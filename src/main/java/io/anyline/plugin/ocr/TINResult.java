package io.anyline.plugin.ocr;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.anyline.models.AnylineImage;

import java.util.List;
import java.util.Map;

/**
 * Result class for the Anyline TIN scan.
 */
public class TINResult extends OcrScanResult {

    /**
     * Map(entered value, alternative value)
     */
    Map<String, String> topCandidates;

    public TINResult(@Nullable String cutoutBitmapPath, @Nullable List<PointF> points, @Nullable
            Integer confidence, @Nullable AnylineImage fullOriginal, @Nullable AnylineImage frame,
            @NonNull String result, @Nullable AnylineImage snapshot,
            Map<String, String> topCandidates, @NonNull String uuid) {
        super(cutoutBitmapPath, points, confidence, fullOriginal, frame, result, snapshot, uuid);

        // The map is stored as given and may be null.
        this.topCandidates = topCandidates;
    }

    /**
     * @return Returns a Map containing current result as key and a possible alternative result as value.
     * Can be used to help the user directly enter the desired result in cases where the
     * confidence is low.
     */
    public Map<String, String> getTopCandidates() {
        // Returns the stored map itself, so changes by the caller show in this result.
        return this.topCandidates;
    }
}
