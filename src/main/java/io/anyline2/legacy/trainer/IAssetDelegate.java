package io.anyline2.legacy.trainer;

/**
 * Receives the events of one asset update.
 */
public interface IAssetDelegate {

    void onAssetDownloadProgress(String asset, float progress);

    void onAssetUpdateAvailable(boolean available);

    void onAssetUpdateError(String error);

    void onAssetUpdateFinished();
}
