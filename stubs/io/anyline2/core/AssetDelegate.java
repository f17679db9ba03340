/*
 * Stand-in for the SDK's native core (a native library that no registry serves): the callbacks
 * through which its asset service reports an update.
 */
package io.anyline2.core;

public abstract class AssetDelegate {

    public abstract void onAssetDownloadProgress(String asset, float progress);

    public abstract void onAssetUpdateAvailable(boolean available);

    public abstract void onAssetUpdateError(String error);

    public abstract void onAssetUpdateFinished();
}
