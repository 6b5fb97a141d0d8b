/*
 * Stand-in for Play Asset Delivery (com.google.android.play.core, not served by any package
 * registry reached here). Packs are folders on the device: files/assetpacks/NAME/assets.
 */
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
