package com.vallavio.android.flashcards.events;

/**
 * Bus event telling that scratch mode on a card was turned on or off.
 */
public class ScratchModeEnabledEvent {
    /**
     * True when scratch mode was turned on, false when it was turned off.
     */
    private final boolean enabled;

    public ScratchModeEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
