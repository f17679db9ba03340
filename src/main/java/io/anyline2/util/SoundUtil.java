package io.anyline2.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import io.anyline2.legacy.util.AssetUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays short sounds from the app's assets. A SoundPool loads from a file path, so each asset is
 * copied once into the cache directory under its asset path and loaded from there.
 */
public class SoundUtil {

    private final Context context;
    private final SoundPool soundPool;
    private final Map<String, Integer> soundIds = new HashMap<>();

    public SoundUtil(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    /**
     * Throws IOException when the asset does not exist or cannot be copied; a sound already
     * loaded is not loaded again.
     */
    public synchronized void loadSoundFromAssets(String assetPath) throws IOException {
        if (soundIds.containsKey(assetPath)) {
            return;
        }
        File file = new File(context.getCacheDir(), assetPath);
        AssetUtil.copyAssetFileWithoutPath(context, assetPath, file.getParentFile(), true);
        soundIds.put(assetPath, soundPool.load(file.getPath(), 1));
    }

    /**
     * Plays a sound loaded before; an asset that was never loaded plays nothing.
     */
    public synchronized void playSound(String assetPath) {
        Integer soundId = soundIds.get(assetPath);
        if (soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }
}
