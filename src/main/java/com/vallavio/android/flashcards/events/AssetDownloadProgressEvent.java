package com.vallavio.android.flashcards.events;

/**
 * Bus event with an asset pack's download progress in percent.
 */
public class AssetDownloadProgressEvent {
    private final String name;
    /**
     * Stored as given; nothing here checks the 0 to 100 range.
     */
    private final int percent;

    public AssetDownloadProgressEvent(String name, int percent) {
        this.name = name;
        this.percent = percent;
    }
}
