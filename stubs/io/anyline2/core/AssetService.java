/*
 * Stand-in for the SDK's native core (a native library that no registry serves): its asset
 * service. It asks the trainer at TrainerUtil.trainerUrl, through the network interface it is
 * given, whether assets newer than the local ones exist for the asset context, downloads them into
 * its folder and keeps what it installed in <folder>/asset.info. Once cancelled, its update stops
 * before the next file, also when the cancel came before the update started.
 *
 * Trainer protocol: POST {trainer}/assets/check with {"context": <context>, "assetVersion": <local
 * or null>} answers {"available": bool, "assetID": "...", "assetVersion": "...", "files": [...]};
 * GET {trainer}/assets/{assetID}/{file} answers a file's bytes.
 */
package io.anyline2.core;

import io.anyline2.legacy.ArgumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetService {

    private final JSONObject context;
    private final File folder;
    private final AssetDelegate delegate;
    private final NetworkInterface network;
    private volatile boolean cancelled;

    public AssetService(String contextJson, String path, AssetDelegate delegate, NetworkInterface network)
            throws ArgumentException {
        if (path == null || path.isEmpty()) {
            throw new ArgumentException("the asset path is empty");
        }
        try {
            this.context = new JSONObject(contextJson);
        } catch (JSONException | NullPointerException e) {
            throw new ArgumentException("the asset context is no JSON object");
        }
        this.folder = new File(path);
        this.delegate = delegate;
        this.network = network;
    }

    public void checkForUpdates() {
        try {
            delegate.onAssetUpdateAvailable(check().optBoolean("available"));
        } catch (IOException | JSONException e) {
            delegate.onAssetUpdateError(e.getMessage());
        }
    }

    public void update() {
        try {
            JSONObject offer = check();
            if (!offer.optBoolean("available")) {
                delegate.onAssetUpdateFinished();
                return;
            }
            String assetId = offer.getString(TrainerUtil.k_assetID);
            JSONArray files = offer.getJSONArray("files");
            folder.mkdirs();
            for (int i = 0; i < files.length(); i++) {
                if (cancelled) {
                    delegate.onAssetUpdateError("the update was cancelled");
                    return;
                }
                String name = new File(files.getString(i)).getName();
                NetworkResult file = network.get(trainer() + "/assets/" + assetId + "/" + name);
                if (file.getStatus() != NetworkStatus.Success) {
                    throw new IOException("the trainer answered " + file.getStatusCode() + " for " + name);
                }
                try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                    out.write(file.getData());
                }
                delegate.onAssetDownloadProgress(name, (i + 1) / (float) files.length());
            }
            JSONObject info = new JSONObject()
                    .put(TrainerUtil.k_assetID, assetId)
                    .put(TrainerUtil.k_assetVersion, offer.getString(TrainerUtil.k_assetVersion))
                    .put("files", files);
            Files.write(infoFile().toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
            delegate.onAssetUpdateFinished();
        } catch (IOException | JSONException e) {
            delegate.onAssetUpdateError(e.getMessage());
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public String getFilesJsonString() {
        JSONArray files = info().optJSONArray("files");
        return files != null ? files.toString() : "[]";
    }

    public String getLocalValue(String key) {
        return info().optString(key, null);
    }

    public String getReportingValues() {
        JSONObject info = info();
        info.remove("files");
        return info.toString();
    }

    private JSONObject check() throws IOException, JSONException {
        JSONObject request = new JSONObject()
                .put("context", context)
                .put(TrainerUtil.k_assetVersion, info().opt(TrainerUtil.k_assetVersion));
        NetworkResult answer = network.post(trainer() + "/assets/check", request.toString());
        if (answer.getStatus() != NetworkStatus.Success) {
            throw new IOException("the trainer answered " + answer.getStatusCode());
        }
        return new JSONObject(new String(answer.getData(), StandardCharsets.UTF_8));
    }

    private String trainer() throws IOException {
        String trainer = TrainerUtil.trainerUrl;
        if (trainer == null || trainer.isEmpty()) {
            throw new IOException("no trainer address is set");
        }
        return trainer;
    }

    private File infoFile() {
        return new File(folder, "asset.info");
    }

    private JSONObject info() {
        try {
            return new JSONObject(new String(Files.readAllBytes(infoFile().toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }
}
