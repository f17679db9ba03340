/*
 * Binds tire scanning to the shared scan view base. It either wraps a plugin passed in, or builds
 * a TireScanPlugin from a context, license key and TireBaseConfig.
 */
package io.anyline.plugin.tire;

import android.content.Context;

import androidx.annotation.NonNull;

import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanViewPluginConfig;

/**
 * ScanViewPlugin extension for {@link TireScanPlugin}
 */
public class TireScanViewPlugin extends AbstractScanViewPlugin {

    public TireScanViewPlugin(@NonNull Context context, @NonNull AbstractScanPlugin abstractScanPlugin, @NonNull ScanViewPluginConfig scanViewPluginConfig) {
        super(context, abstractScanPlugin, scanViewPluginConfig);
    }

    public TireScanViewPlugin(@NonNull Context context, @NonNull TireBaseConfig tireScanPluginConfig, @NonNull ScanViewPluginConfig scanViewPluginConfig, String licenseKey) {
        // The plugin is built inside the super call, since no statement may come before it, and it
        // gets the same context as the view.
        super(context, new TireScanPlugin(context, licenseKey, tireScanPluginConfig), scanViewPluginConfig);
    }
}
