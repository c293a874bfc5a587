/*
 * Tests a Format by passing it with the stored selector to DefaultTrackSelector.b; it holds no
 * other state.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

import function.Predicate;

public final class g_2 implements Predicate {
    public final DefaultTrackSelector c;

    public g_2(DefaultTrackSelector defaultTrackSelector) {
        this.c = defaultTrackSelector;
    }

    @Override // function.Predicate
    public final boolean apply(Object obj) {
        return DefaultTrackSelector.b(this.c, (Format) obj);
    }
}
