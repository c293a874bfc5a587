package model;

import ratings.AppEntry;

/**
 * An app of the chooser: its catalogue entry, the slot it was saved in and whether it is chosen.
 */
public final class SlotApp {
    public final AppEntry entry;
    public final int slot;
    public boolean chosen;

    public SlotApp(AppEntry entry, int slot, boolean chosen) {
        this.entry = entry;
        this.slot = slot;
        this.chosen = chosen;
    }
}
