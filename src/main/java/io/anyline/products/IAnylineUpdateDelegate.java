package io.anyline.products;

/**
 * Receives the events of an asset update started with AnylineUpdater.update.
 */
public interface IAnylineUpdateDelegate {

    void onUpdateProgress(String asset, float progress);

    void onUpdateFinished();

    void onUpdateError(String error);
}
