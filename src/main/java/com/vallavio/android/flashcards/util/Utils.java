/*
 * Static helpers: a connectivity check, and image decoding through the streams of the assets
 * loading manager. getBitmapFromExpansionFile calls decode twice, first for the bounds only and
 * then at a chosen sample size, and scales the result down if it is still larger than asked.
 */
package com.vallavio.android.flashcards.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallavio.android.flashcards.FlashCardsApplication;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as not connected.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Decodes an image of the assets or the asset packs, scaled down to fit the asked size (never
     * up); null when the file is not found.
     */
    public static Bitmap getBitmapFromExpansionFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        // When the stream is missing or is not an image, the bounds pass leaves no positive width.
        if (options.outWidth <= 0) {
            return null;
        }
        // Decodes at a power-of-two fraction first, so a large picture is never held whole.
        options.inSampleSize = 1;
        // inSampleSize keeps doubling while one more halving would still cover the asked size on
        // both sides. A 1600 by 1200 picture asked at 300 by 300 stops at 4 and decodes to 400 by
        // 300.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        // Continuing that example, scale is min(0.75, 1) = 0.75, so the result is 300 by 225 and
        // keeps its aspect ratio.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream stream = FlashCardsApplication.getInstance().getAssetsLoadingManager().getValidStream(path);
        if (stream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
