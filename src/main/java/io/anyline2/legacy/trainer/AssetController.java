/*
 * Manages one local asset directory and forwards asset-update events to a caller's delegate.
 * setupAssetUpdate must run first: it builds the directory path from the asset context and creates
 * the AssetService that the check, update, file-list and version methods use. Backup, restore,
 * delete, check, update and cancel run as tasks on the shared single-thread worker pool, so they
 * run one after another in the order they were called. lockUpdate blocks any later
 * setupAssetUpdate call.
 */
package io.anyline2.legacy.trainer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import io.anyline2.core.AssetDelegate;
import io.anyline2.core.AssetService;
import io.anyline2.core.TrainerUtil;
import io.anyline2.di.reporting.NetworkInterfaceProvider;
import io.anyline2.legacy.AnylineWorkerThreadPool;
import io.anyline2.legacy.ArgumentException;
import io.anyline2.legacy.products.ProductContext;
import io.anyline2.legacy.util.AssetUtil;
import io.anyline2.reporting.NetworkImplementation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;

public class AssetController extends AssetDelegate {

    /**
     * Holds the constructor value until setupAssetUpdate replaces it with the built asset
     * directory. The backup directory is this path with "_bak" appended.
     */
    public String path;
    private String schemaPath;
    private String reportingValues;
    private boolean locked = false;
    private String filesDirPath;
    private IAssetDelegate delegate;
    private AssetContext assetContext;
    private AssetService assetService;
    private NetworkImplementation networkImplementation;
    private final String tag = this.getClass().getName();
    private final Object lock = new Object();


    public AssetController(Context context, String path) {
        filesDirPath = context.getFilesDir().getPath();
        this.path = path;
        // The schema directory is fixed under the app's files directory and does not follow later
        // changes to path.
        this.schemaPath = context.getFilesDir().getPath() + "/anyline/schemas";
        networkImplementation = NetworkInterfaceProvider.INSTANCE.provideNetworkInterface();
    }

    /**
     * Copies only when the source exists as a directory. A failed copy is logged and not reported
     * to the delegate.
     */
    private void copyToBackup(File assetDir) {
        if (assetDir.isDirectory()) {
            File destinationDir = new File(assetDir.getPath() + "_bak");
            try {
                AssetUtil.copyDirectory(assetDir, destinationDir);
            } catch (IOException e) {
                Log.e(tag, "Unable to create backup");
            }
        }
    }

    @Override
    public void onAssetDownloadProgress(String asset, float progress) {
        // The four callbacks forward service events to the delegate set in setupAssetUpdate, and
        // they depend on it being non-null.
        delegate.onAssetDownloadProgress(asset, progress);
    }

    @Override
    public void onAssetUpdateAvailable(boolean available) {
        delegate.onAssetUpdateAvailable(available);
    }

    @Override
    public void onAssetUpdateError(String error) {
        delegate.onAssetUpdateError(error);
    }

    @Override
    public void onAssetUpdateFinished() {
        delegate.onAssetUpdateFinished();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void cancelUpdate() {
        // Runs on the worker thread, so the cancel waits behind any update already queued or
        // running on that single thread.
        AnylineWorkerThreadPool.getInstance().execute(() -> {
            if (assetService != null) {
                assetService.cancel();
            }
        });
    }

    /**
     * Checks if there are updates online.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void checkForUpdates() {
        AnylineWorkerThreadPool.getInstance().execute(() -> {
            try {
                // Any failure, including a missing service, is passed to the delegate as an update
                // error.
                assetService.checkForUpdates();
            } catch (Exception e) {
                delegate.onAssetUpdateError(e.getMessage());
                e.printStackTrace();
            }

        });
    }

    @SuppressWarnings("UnusedDeclaration")
    public void createBackup() {
        synchronized (lock) {
            final File assetDir = new File(path);
            // Captures the current path when called, so a later path change does not redirect this
            // queued backup.
            AnylineWorkerThreadPool.getInstance().execute(() -> copyToBackup(assetDir));
        }
    }


    /**
     * Deletes the backup files in the background.
     * @return always false
     */
    @SuppressWarnings({
            "UnusedDeclaration",
            "ResultOfMethodCallIgnored"
    })
    public boolean deleteBackup() {
        synchronized (lock) {
            final File dirToDelete = new File(path + "_bak");

            if (dirToDelete.exists()) {
                AnylineWorkerThreadPool.getInstance().execute(() -> {
                    AssetUtil.deleteDirectory(dirToDelete);
                });

            }
            // Returns false whether or not a delete was queued, because the deletion happens later
            // on the worker thread.
            return false;
        }
    }

    /**
     * Deletes the local asset directory in the background.
     * @return always false
     */
    @SuppressWarnings({
            "UnusedDeclaration",
            "ResultOfMethodCallIgnored"
    })
    public boolean deleteLocalAssets() {
        synchronized (lock) {
            final File dirToDelete = new File(path);
            if (dirToDelete.exists()) {
                AnylineWorkerThreadPool.getInstance().execute(() -> {
                    AssetUtil.deleteDirectory(dirToDelete);
                });
            }
            return false;
        }
    }

    public List<String> getAssetFiles() {
        // TODO quick and dirty code
        List<String> files = new ArrayList<>();
        // The service returns the file list as a JSON array string, and this converts it to a
        // list.
        String filesStringJsonArray = assetService.getFilesJsonString();
        try {
            JSONArray filesArray = new JSONArray(filesStringJsonArray);

            for (int i = 0; i < filesArray.length(); i++) {
                // optString yields the element's string form, or an empty string when it has none.
                // A parse failure leaves the list empty.
                files.add(filesArray.optString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }

    /**
     * Restores the backup files by copying all files in the backup folder to the original folder.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void restoreBackup() {
        synchronized (lock) {
            final File dirToCopy = new File(path + "_bak");
            if (dirToCopy.exists()) {
                // Copying over the live directory only adds or overwrites files. Files that exist
                // only in the live directory remain.
                final File destinationDir = new File(path);
                AnylineWorkerThreadPool.getInstance().execute(() -> {

                    try {
                        AssetUtil.copyDirectory(dirToCopy, destinationDir);
                    } catch (IOException e) {
                        Log.e(tag, "Unable to restore backup");
                    }
                });
            }
        }
    }

    public void setupAssetUpdate(AssetContext assetContext, IAssetDelegate delegate) {
        // Once lockUpdate has been called this always throws, and no unlock is shown.
        Preconditions.checkState(!locked, "This AssetController is locked and cannot be updated.");
        Preconditions.checkArgument(assetContext != null, "AssetContext can't be null");
        Preconditions.checkArgument(delegate != null);

        this.assetContext = assetContext;
        this.delegate = delegate;

        final String contextJson = assetContext.toJSONObject().toString();

        final StringBuilder sb = new StringBuilder();

        // Builds the directory as filesDir/id. For example, filesDir "/data/files", no asset id, a
        // ProjectContext with project "abc" and stage "dev" gives "/data/files/abc_dev".
        sb.append(filesDirPath).append("/");

        Preconditions.checkNotNull(assetContext);

        String stage = assetContext.getStage();

        // A non-empty asset id takes priority over the context type, and in that case the stage is
        // not appended.
        if (!TextUtils.isEmpty(assetContext.getAssetId())) {
            sb.append(assetContext.getAssetId());
        } else if (assetContext instanceof ProjectContext) {
            sb.append(((ProjectContext) assetContext).getProjectId());

            if (!TextUtils.isEmpty(stage)) {
                sb.append("_").append(stage);
            }
        } else if (assetContext instanceof ProductContext) {
            sb.append(((ProductContext) assetContext).getProduct().getProduct());

            if (!TextUtils.isEmpty(stage)) {
                sb.append("_").append(stage);
            }
        } else {
            // Throws before path or the service is changed, but assetContext and delegate have
            // already been replaced above.
            throw new NoSuchElementException(String.format("The type %s is not supported", assetContext.getClass()));
        }

        path = sb.toString();

        try {
            this.assetService = new AssetService(contextJson, path, this, networkImplementation);
        } catch (ArgumentException e) {
            // Turns the checked ArgumentException into an unchecked one. Only the message is kept.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Updates the assets.
     */
    public void updateAssets() {
        synchronized (lock) {
            AnylineWorkerThreadPool.getInstance().execute(() -> {
                try {
                    // A failure, including a missing service, reaches the delegate, where there is
                    // one, as an update error.
                    assetService.update();
                } catch (Exception e) {
                    if (delegate != null) delegate.onAssetUpdateError(e.getMessage());
                    e.printStackTrace();
                }
            });
        }
    }


    /**
     * Checks if local asset are available
     *
     * @return true if asset available
     */
    public boolean areLocalAssetsAvailable() {
        // With a service, assets count as available when its file list is a non-empty JSON array.
        // Without one, the check falls back to looking for an asset.info file directly in the path
        // directory.
        if (assetService != null) {
            // TODO quick and dirty code
            final String filesStringJsonArray = assetService.getFilesJsonString();
            try {
                final JSONArray filesArray = new JSONArray(filesStringJsonArray);
                return filesArray.length() > 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            File folder = new File(path);
            File[] listOfFiles = folder.listFiles();
            // listFiles returns null when path is missing or not a directory, and that case
            // reaches the false result.
            if (listOfFiles != null && listOfFiles.length > 0) {
                for (File file : listOfFiles) {
                    Log.d("BLABLA", file.getName());
                    if (file.getName().equals("asset.info")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the locally stored asset id
     *
     * @return assetId, or null if the asset update is not set up
     */
    public String getAssetId() {
        if (assetService != null) {
            return assetService.getLocalValue(TrainerUtil.k_assetID);
        }
        return null;
    }

    /**
     * Use this to get the reporting json string
     *
     * @return json string
     */
    public String getReportingValues() {
        if (assetService != null && assetContext != null) {
            // The value is refreshed from the service only when the update is set up. Otherwise
            // the last fetched value, or one set through setReportingValues, is returned.
            reportingValues = assetService.getReportingValues();
        }
        return reportingValues;
    }

    /**
     * Retrieves the current version of the assets
     *
     * @return asset version, or null if the asset update is not set up
     */
    public String getAssetVersion() {
        if (assetService != null) {
            return assetService.getLocalValue(TrainerUtil.k_assetVersion);
        }
        return null;
    }

    public void lockUpdate() {
        // Locking twice throws, so this cannot be used to test whether the controller is already
        // locked.
        if (locked) {
            throw new IllegalStateException("The AssetController cannot be locked in this state.");
        }

        locked = true;
    }

    public String getPath() {
        return path;
    }

    public String getSchemaPath() {
        return schemaPath;
    }

    public boolean isActive() {
        return this.assetContext != null && this.assetService != null;
    }

    public boolean isUpdateLocked() {
        return this.locked;
    }

    public void resetAssetUpdate() {
        // Clears the state only when all three are set. A partial setup is left untouched.
        if (assetService == null ||
                assetContext == null ||
                delegate == null) {
            return;
        }

        this.assetService = null;
        this.assetContext = null;
        this.delegate = null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReportingValues(String reportingValues) {
        this.reportingValues = reportingValues;
    }

}
