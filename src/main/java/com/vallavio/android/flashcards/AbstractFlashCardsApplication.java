package com.vallavio.android.flashcards;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.squareup.otto.Bus;

import timber.log.Timber;

/**
 * Application base: the one event bus of the process, the bitmap memory cache and the asset
 * loading manager, which fetches the on-demand packs at start.
 */
public abstract class AbstractFlashCardsApplication extends Application {

    /**
     * Static, so every application instance and caller shares the one bus; Otto's default bus must
     * be used from the main thread.
     */
    private static final Bus bus = new Bus();
    private LruCache<String, Bitmap> memoryCache;
    private AssetsLoadingManager assetsLoadingManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app's classes log through Timber, which writes nothing until a tree is planted.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // An eighth of the heap, counted in kilobytes.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in kilobytes to match the limit above; a 200x200 ARGB_8888 bitmap counts
                // 160000 / 1024 = 156.
                return bitmap.getByteCount() / 1024;
            }
        };
        assetsLoadingManager = new AssetsLoadingManager(this, bus);
        assetsLoadingManager.addPackToFetch("ru_inapp_FreeContentOnDemand");
        assetsLoadingManager.addPackToFetch("ru_inapp_InAppContentOnDemand");
    }

    public Bus getBus() {
        return bus;
    }

    public AssetsLoadingManager getAssetsLoadingManager() {
        return assetsLoadingManager;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key stays; a later one for the same key is dropped, not
        // swapped in.
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }
}
