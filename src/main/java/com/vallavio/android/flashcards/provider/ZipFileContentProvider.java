/*
 * Serves files from the app's expansion zip archives as a content provider, registered under a
 * fixed authority string.
 */
package com.vallavio.android.flashcards.provider;

import com.google.android.vending.expansion.zipfile.APEZProvider;

public class ZipFileContentProvider extends APEZProvider {

    @Override
    public String getAuthority() {
        return "com.vallavio.android.flashcards.provider.ZipFileContentProvider";
    }
}
