/*
 * Holds a fixed, non-empty subset of the tracks in one TrackGroup, with their formats sorted by
 * FormatComparator(1), and a per-track deadline that marks a track as excluded until a given
 * elapsed-realtime instant. Arrays e and c_4 run in parallel: position i holds a format and that
 * format's index in the group, so indexOf(Format) and indexOf(int) both answer with a position in
 * this selection. Subclasses supply a(), the chosen position, which i() and j() turn into a group
 * index or a format. Equality and hashing use the group's identity and the index array, so sort
 * order matters to both.
 */
package com.google.android.exoplayer2.trackselection;

import android.os.SystemClock;

import app.media.Assertions;
import app.media.Util;

import com.google.android.exoplayer2.Format;

import source.TrackGroup;

import chunk.Chunk;

import sorting.FormatComparator;

import java.util.Arrays;
import java.util.List;

public abstract class BaseTrackSelection implements ExoTrackSelection {
    public final TrackGroup a;
    public final int b;
    public final Format[] e;
    public final long[] f;
    public final int[] c_4;
    public int g;
    public final int d;

    public BaseTrackSelection(int i, TrackGroup trackGroup, int[] iArr) {
        int length = iArr.length;
        // An empty index array is rejected here, so every later array has at least one slot.
        Assertions.checkState(length > 0);
        this.d = i;
        // getClass() serves as a null check: a null group throws NullPointerException before any
        // field is set.
        trackGroup.getClass();
        this.a = trackGroup;
        int length2 = iArr.length;
        this.b = length2;
        this.e = new Format[length2];
        for (int i2 = 0; i2 < iArr.length; i2++) {
            this.e[i2] = trackGroup.formats[iArr[i2]];
        }
        // Sorting reorders e, so the group indices are rebuilt below from the sorted formats
        // instead of copied from iArr; this keeps c_4[i] matched to e[i].
        Arrays.sort(this.e, new FormatComparator(1));
        this.c_4 = new int[this.b];
        for (int i3 = 0; i3 < this.b; i3++) {
            this.c_4[i3] = trackGroup.indexOf(this.e[i3]);
        }
        // Deadlines start at zero, and c() needs a deadline strictly later than the current time,
        // so no track starts out excluded.
        this.f = new long[length];
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int indexOf(Format format) {
        for (int i = 0; i < this.b; i++) {
            // Matches by reference, not equals(), so an equal but separate Format instance yields
            // -1.
            if (this.e[i] == format) {
                return i;
            }
        }
        return -1;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public void d() {
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final void e(boolean z) {
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public void f() {
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int indexOf(int i) {
        for (int i2 = 0; i2 < this.b; i2++) {
            if (this.c_4[i2] == i) {
                return i2;
            }
        }
        return -1;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final boolean b(int i, long j) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        boolean isBlacklisted = c(i, elapsedRealtime);
        // Stops at the first other track that is not excluded; if none is found the flag stays
        // false. With a single track, position 0 equals i, so the call returns false and nothing
        // is excluded.
        for (int i2 = 0; i2 < this.b && !isBlacklisted; i2++) {
            isBlacklisted = (i2 == i || c(i2, elapsedRealtime)) ? false : true;
        }
        if (!isBlacklisted) {
            return false;
        }
        long[] jArr = this.f;
        long j2 = jArr[i];
        int i3 = Util.SDK_INT;
        long j3 = elapsedRealtime + j;
        // Saturating add: an overflowing sum is clamped to Long.MAX_VALUE
        jArr[i] = Math.max(j2, ((j ^ j3) & (elapsedRealtime ^ j3)) < 0 ? Long.MAX_VALUE : j3);
        return true;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseTrackSelection baseTrackSelection = (BaseTrackSelection) obj;
        // Groups are compared by reference, which matches the identity hash used in hashCode().
        if (this.a != baseTrackSelection.a) {
            return false;
        }
        return Arrays.equals(this.c_4, baseTrackSelection.c_4);
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int getIndexInTrackGroup(int i) {
        return this.c_4[i];
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final Format getFormat(int i) {
        return this.e[i];
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int getType() {
        return this.d;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final TrackGroup getTrackGroup() {
        return this.a;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Zero marks "not yet computed"; a hash that really is zero is recomputed on each call.
        if (this.g == 0) {
            this.g = Arrays.hashCode(this.c_4) + (System.identityHashCode(this.a) * 31);
        }
        return this.g;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final boolean h(long j, Chunk chunk, List list) {
        return false;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int i() {
        return this.c_4[a()];
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public void l(float f) {
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final Format j() {
        return this.e[a()];
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final boolean c(int i, long j) {
        // A track stays excluded while its deadline is after time j; at the deadline itself it is
        // usable again.
        return this.f[i] > j;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final int length() {
        return this.c_4.length;
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final void n() {
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public final void o() {
    }

    @Override // com.google.android.exoplayer2.trackselection.ExoTrackSelection
    public int p(List list, long j) {
        // Returns the queue size unchanged.
        return list.size();
    }
}
