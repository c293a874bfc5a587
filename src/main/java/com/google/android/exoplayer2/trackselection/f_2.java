/*
 * Compares in one of three modes chosen by c: mode 0 delegates Integer pairs to
 * DefaultTrackSelector.a, mode 1 delegates to DefaultTrackSelector.h_2.d, and other values compare
 * IndexedValue.Item by value.
 */
package com.google.android.exoplayer2.trackselection;

import values.IndexedValue;

import java.util.Comparator;

public final class f_2 implements Comparator {
    public final int c;

    public f_2(int i) {
        this.c = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.c) {
            case 0:
                return DefaultTrackSelector.a((Integer) obj, (Integer) obj2);
            case 1:
                return DefaultTrackSelector.h_2.d((DefaultTrackSelector.h_2) obj, (DefaultTrackSelector.h_2) obj2);
            default:
                IndexedValue.Item item = (IndexedValue.Item) obj;
                IndexedValue.Item item2 = (IndexedValue.Item) obj2;
                // Ascending by value: 3 against 5 gives -2, so the item with 3 sorts first.
                return item.value - item2.value;
        }
    }
}
