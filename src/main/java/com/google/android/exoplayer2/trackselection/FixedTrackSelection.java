/*
 * Selects exactly one track of a group: the constructor passes a one-element index array, so a()
 * and k() always return 0, the update method g does nothing, and m() has no data to return.
 */
package com.google.android.exoplayer2.trackselection;

import source.TrackGroup;

import chunk.ChunkIterator;
import chunk.MediaChunk;

import java.util.List;

public final class FixedTrackSelection extends BaseTrackSelection {
    public FixedTrackSelection(int i, int i2, TrackGroup trackGroup) {
        // The first argument is the group index of the track; the second becomes the type reported
        // by getType().
        super(i2, trackGroup, new int[]{i});
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int a() {
        return 0;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final void g(long j, long j2, long j3, List<? extends MediaChunk> list, ChunkIterator[] chunkIteratorArr) {
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int k() {
        return 0;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final Object m() {
        return null;
    }
}
