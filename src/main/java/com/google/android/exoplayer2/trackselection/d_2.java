/*
 * Compares in one of two modes chosen by c: mode 0 orders lists by their first elements read as
 * DefaultTrackSelector.f_2, and any other value delegates to DefaultTrackSelector.h_2.d.
 */
package com.google.android.exoplayer2.trackselection;

import java.util.Comparator;
import java.util.List;

public final class d_2 implements Comparator {
    public final int c;

    public d_2(int i) {
        this.c = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.c) {
            case 0:
                List list = (List) obj;
                List list2 = (List) obj2;
                // Each list must be non-empty, or get(0) throws IndexOutOfBoundsException.
                return ((DefaultTrackSelector.f_2) list.get(0)).compareTo((DefaultTrackSelector.f_2) list2.get(0));
            default:
                return DefaultTrackSelector.h_2.d((DefaultTrackSelector.h_2) obj, (DefaultTrackSelector.h_2) obj2);
        }
    }
}
