/*
 * Links one asset context to an AssetController and turns the controller's callbacks into calls on
 * the caller's IAnylineUpdateDelegate. The constructor picks the storage root from the context
 * type, sets itself as the controller's delegate and starts the update check at once, so callbacks
 * can follow soon after construction. When an update is available it backs up existing assets
 * around the download, and on error it restores that backup; each outcome ends in onUpdateFinished
 * or onUpdateError.
 */
package io.anyline.products;

import android.content.Context;

import androidx.annotation.NonNull;

import io.anyline2.legacy.products.Product;
import io.anyline2.legacy.products.ProductContext;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.trainer.AssetController;
import io.anyline2.legacy.trainer.IAssetDelegate;
import io.anyline2.legacy.trainer.ProjectContext;
import io.anyline2.legacy.util.AssetUtil;

class AssetUpdateDelegate implements IAssetDelegate {
    private final IAnylineUpdateDelegate updateDelegate;

    /**
     * If assetContext is neither a ProductContext nor a ProjectContext, no controller is made and
     * the setupAssetUpdate call below throws.
     */
    public AssetUpdateDelegate(@NonNull Context context, @NonNull AssetContext assetContext, @NonNull IAnylineUpdateDelegate delegate) {
        this.assetContext = assetContext;

        // Product contexts store their assets under a product-specific root, while project
        // contexts use the app's files directory.
        if (assetContext instanceof ProductContext) {
            ProductContext productContext = (ProductContext) assetContext;
            Product product = productContext.getProduct();
            String path = AssetUtil.getRootPathForProduct(context.getApplicationContext(), product);
            assetController = new AssetController(context.getApplicationContext(), path);
        }
        if (assetContext instanceof ProjectContext) {
            String path = context.getFilesDir().getPath();
            assetController = new AssetController(context.getApplicationContext(), path);
        }
        // The caller's delegate is set before the update check starts, so a callback that comes
        // during checkForUpdates finds it in place.
        updateDelegate = delegate;
        assetController.setupAssetUpdate(assetContext, this);
        assetController.checkForUpdates();
    }

    private AssetController assetController;
    private final AssetContext assetContext;

    public AssetContext getAssetContext() {
        return assetContext;
    }

    public AssetController getAssetController() {
        return assetController;
    }

    @Override
    public void onAssetDownloadProgress(String msg, float progress) {
        // Progress is passed through unchanged.
        updateDelegate.onUpdateProgress(msg, progress);
    }

    @Override
    public void onAssetUpdateAvailable(boolean available) {
        if (available) {
            // Any old backup is removed first so that the new one holds only the current assets,
            // and a backup is made only when local assets exist.
            assetController.deleteBackup();

            if (assetController.areLocalAssetsAvailable()) {
                assetController.createBackup();
            }
            assetController.updateAssets();
        } else {
            // With no update and no local assets, the update state is reset, and the caller is
            // still told the update finished.
            if (!assetController.areLocalAssetsAvailable()) {
                assetController.resetAssetUpdate();
            }
            updateDelegate.onUpdateFinished();
        }
    }

    @Override
    public void onAssetUpdateError(final String s) {
        // Restoring and then deleting puts the previous assets back and clears the backup; if no
        // assets are left after that, the update state is reset before the error is reported.
        assetController.restoreBackup();
        assetController.deleteBackup();

        if (!assetController.areLocalAssetsAvailable()) {
            assetController.resetAssetUpdate();
        }

        updateDelegate.onUpdateError(s);
    }

    @Override
    public void onAssetUpdateFinished() {
        // After a successful update the backup is no longer needed.
        assetController.deleteBackup();

        updateDelegate.onUpdateFinished();
    }
}
