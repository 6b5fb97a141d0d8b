/*
 * Stand-in for Play Asset Delivery (com.google.android.play.core, not served by any package
 * registry reached here). Packs are folders on the device: files/assetpacks/NAME/assets.
 */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
