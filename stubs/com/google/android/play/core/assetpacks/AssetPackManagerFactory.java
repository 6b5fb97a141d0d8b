/*
 * Stand-in for Play Asset Delivery (com.google.android.play.core, not served by any package
 * registry reached here). Packs are folders on the device: files/assetpacks/NAME/assets.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
