/*
 * Stand-in for Play Asset Delivery (com.google.android.play.core, not served by any package
 * registry reached here). Packs are folders on the device: files/assetpacks/NAME/assets.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager {
    /** Error code of a FAILED state: the pack is not available on this device. */
    public static final int PACK_UNAVAILABLE = -2;

    private final File packsDir;
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AssetPackManager(Context context) {
        packsDir = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    /** Reports COMPLETED for each pack whose folder exists, FAILED for the others. */
    public void fetch(List<String> packNames) {
        for (String name : packNames) {
            boolean present = getPackLocation(name) != null;
            // Sizes are a fixed 1 or 0, and no PENDING or DOWNLOADING updates come first, unlike
            // Play Asset Delivery.
            long size = present ? 1 : 0;
            AssetPackState state = new AssetPackState(name,
                    present ? AssetPackStatus.COMPLETED : AssetPackStatus.FAILED,
                    present ? 0 : PACK_UNAVAILABLE, size, size, present ? 100 : 0);
            mainHandler.post(() -> {
                for (AssetPackStateUpdateListener listener : listeners) {
                    listener.onStateUpdate(state);
                }
            });
        }
    }

    public AssetPackLocation getPackLocation(String packName) {
        File assets = new File(new File(packsDir, packName), "assets");
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }
}
