package com.vallavio.android.flashcards.events;

/**
 * Bus event naming an asset pack being transferred to its place on the device.
 */
public class AssetDownloadTransferEvent {
    private final String name;

    /**
     * The name is kept as passed, null included.
     */
    public AssetDownloadTransferEvent(String name) {
        this.name = name;
    }
}
