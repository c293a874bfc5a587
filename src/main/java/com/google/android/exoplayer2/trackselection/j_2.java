/*
 * Compares in one of two modes chosen by c: mode 0 orders lists of DefaultTrackSelector.a_2 by
 * their largest elements, and any other value orders AppEntry objects by key.
 */
package com.google.android.exoplayer2.trackselection;

import apps.AppEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class j_2 implements Comparator {
    public final int c;

    public j_2(int i) {
        this.c = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.c) {
            case 0:
                List list = (List) obj;
                List list2 = (List) obj2;
                // Uses the natural ordering of a_2 both to find each maximum and to compare them;
                // an empty list throws NoSuchElementException.
                return ((DefaultTrackSelector.a_2) Collections.max(list)).compareTo((DefaultTrackSelector.a_2) Collections.max(list2));
            default:
                AppEntry appEntry = (AppEntry) obj;
                AppEntry appEntry2 = (AppEntry) obj2;
                return appEntry.key.compareTo(appEntry2.key);
        }
    }
}
