/*
 * Keeps a process-wide list of asset update jobs, each pairing an asset context with the
 * controller that updates it. update validates its arguments, cancels and drops any job whose
 * plugin id matches the new context, and then registers a new job, which starts checking for
 * updates when it is built. Lookups return the controller or asset version of the first job that
 * matches by plugin id. cancelUpdate cancels every registered job but leaves the jobs in the list.
 */
package io.anyline.products;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.trainer.AssetController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AnylineUpdater {

    /**
     * Synchronized list; cancelUpdate holds its lock while it iterates.
     */
    private static final List<AssetUpdateDelegate> updates = Collections.synchronizedList(new ArrayList<AssetUpdateDelegate>());

    /**
     * Objects.equals lets two null plugin ids count as a match.
     */
    private static boolean matchesContext(final AssetContext assetContext, final AssetUpdateDelegate update) {
        return Objects.equals(update.getAssetContext().getPluginId(), assetContext.getPluginId());
    }

    private static boolean matchesContextNullSafe(final AssetContext assetContext, final AssetUpdateDelegate update) {
        AssetContext oldAssetContext = null;
        if(update != null) {
            oldAssetContext = update.getAssetContext();
        }
        return Objects.equals(oldAssetContext.getPluginId(), assetContext.getPluginId());
    }

    /**
     * A null stored context fails instanceof and returns false; the given pluginId is
     * dereferenced, so it must not be null.
     */
    private static boolean matchesPluginId(final String pluginId, final AssetUpdateDelegate delegate) {
        AssetContext delegateContext = delegate.getAssetContext();
        if(delegateContext instanceof AssetContext) {
            return pluginId.equals(delegateContext.getPluginId());
        }
        return false;
    }

    public static void cancelUpdate() {
        // Iterating a synchronized list needs its lock held by hand; without it, a concurrent
        // update adding or removing a job could break the loop with
        // ConcurrentModificationException.
        synchronized (updates) {
            for (AssetUpdateDelegate iter : updates) {
                iter.getAssetController().cancelUpdate();
            }
        }
    }

    public static AssetController getControllerForPluginId(final String pluginId) {
        // tryFind walks the list without taking its lock and returns the first job whose context
        // has this plugin id.
        Optional<AssetUpdateDelegate> found = Iterables.tryFind(updates, new Predicate<AssetUpdateDelegate>() {
            @Override
            public boolean apply(AssetUpdateDelegate update) {
                return matchesPluginId(pluginId, update);
            }
        });
        if (found.isPresent()) {
            return found.get().getAssetController();
        }
        // Null when no registered job has this plugin id.
        return null;
    }

    public static String getLocalAssetVersion(final AssetContext assetContext) {
        String localVersion = null;
        Optional<AssetUpdateDelegate> found = Iterables.tryFind(updates, new Predicate<AssetUpdateDelegate>() {
            @Override
            public boolean apply(AssetUpdateDelegate update) {
                return matchesContext(assetContext, update);
            }
        });

        // tryFind never returns null; when nothing matches, localVersion stays null.
        if (found != null && found.isPresent()) {
            localVersion = found.get().getAssetController().getAssetVersion();

        }
        return localVersion;
    }

    public static void update(@NonNull Context context, AssetContext assetContext, IAnylineUpdateDelegate updateDelegate) {

        // Both checks run before the list is touched, so a bad call leaves the existing jobs in
        // place.
        if (assetContext == null) {
            throw new IllegalArgumentException("AssetContext is null");
        }

        if (updateDelegate == null) {
            throw new IllegalArgumentException("Update Delegate is null");
        }

        Optional<AssetUpdateDelegate> found = Iterables.tryFind(updates, new Predicate<AssetUpdateDelegate>() {
            @Override
            public boolean apply(AssetUpdateDelegate update) {
                return matchesContextNullSafe(assetContext, update);
            }
        });

        if(found != null) {
            if (found.isPresent()) {
                // The old job's controller is cancelled before the job leaves the list, so two
                // controllers do not keep updating the same plugin's assets.
                found.get().getAssetController().cancelUpdate();
                updates.remove(found.get());
            }
        }

        // The job keeps the application context, because the static list outlives the caller's
        // context.
        updates.add(new AssetUpdateDelegate(context.getApplicationContext(), assetContext, updateDelegate));

    }

}
