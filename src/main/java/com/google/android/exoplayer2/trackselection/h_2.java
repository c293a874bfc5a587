/*
 * Ranks two lists of DefaultTrackSelector.h_2 candidates, comparing each list's leading candidate
 * first and using list size as a tie-breaker.
 */
package com.google.android.exoplayer2.trackselection;

import ranking.CountComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ordering.ComparisonChain;

import sorting.FormatComparator;

public final class h_2 implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        List list = (List) obj;
        List list2 = (List) obj2;
        // Both lists must be non-empty, or Collections.max throws NoSuchElementException.
        DefaultTrackSelector.h_2 trackCandidate = (DefaultTrackSelector.h_2) Collections.max(list, new CountComparator(2));
        DefaultTrackSelector.h_2 trackCandidate2 = (DefaultTrackSelector.h_2) Collections.max(list2, new CountComparator(2));
        // Ties are broken in order: h_2.c on each list's maximum under CountComparator(2), then
        // the larger list wins, then each list's maximum under d_2(1) compared with f_2(1), both
        // of which use h_2.d.
        return ComparisonChain.start(DefaultTrackSelector.h_2.c(trackCandidate, trackCandidate2)).compare(list.size(), list2.size()).compare((DefaultTrackSelector.h_2) Collections.max(list, new d_2(1)), (DefaultTrackSelector.h_2) Collections.max(list2, new d_2(1)), new f_2(1)).result();
    }
}
