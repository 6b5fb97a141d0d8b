package com.vallavio.android.flashcards.events;

/**
 * Bus event naming an asset pack whose download completed.
 */
public class AssetDownloadCompletedEvent {
    /**
     * The pack's name is the only data this event carries.
     */
    private final String name;

    public AssetDownloadCompletedEvent(String name) {
        this.name = name;
    }
}
