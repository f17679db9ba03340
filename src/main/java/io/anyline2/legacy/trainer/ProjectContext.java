package io.anyline2.legacy.trainer;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The asset context of a project on the trainer, in one of its stages.
 */
public final class ProjectContext extends AssetContext {

    public ProjectContext(@NonNull Context context, String assetVariant, String projectId, String stage) {
        super(context, assetVariant);
        setParameter("projectId", projectId);
        setParameter("stage", stage);
    }

    public String getProjectId() {
        return (String) contextParams.get("projectId");
    }
}
