/*
 * Scan result that adds the id of the producing plugin to the data held by AnylineScanResult. Both
 * constructors fill that data through the matching super constructor.
 */
package io.anyline.plugin;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.anyline.models.AnylineImage;
import io.anyline.models.AnylineScanResult;

import java.util.List;

public class ScanResult<T> extends AnylineScanResult<T> {

    /**
     * May be null, since both constructors accept a null id.
     */
    protected final String pluginId;

    public ScanResult(@Nullable String pluginId, @Nullable List<PointF> border, @Nullable Integer rotation, @Nullable AnylineImage fullImage, @Nullable AnylineImage croppedImage, @NonNull T result, @NonNull String pluginSpecificInfo) {
        super(border, rotation, fullImage, croppedImage, result, pluginSpecificInfo);
        this.pluginId = pluginId;
    }

    /**
     * Same as the constructor above, but also passes a transformed image to the superclass.
     */
    public ScanResult(@Nullable String pluginId, @Nullable List<PointF> border, @Nullable Integer rotation, @Nullable AnylineImage fullImage, @Nullable AnylineImage croppedImage, @Nullable AnylineImage transformedImage, final @NonNull T result, @NonNull String pluginSpecificInfo) {
        super(border, rotation, fullImage, croppedImage, transformedImage, result, pluginSpecificInfo);

        this.pluginId = pluginId;
    }

    /**
     * Returns the id given at construction, which may be null.
     */
    public String getPluginId() { return pluginId; }
}
