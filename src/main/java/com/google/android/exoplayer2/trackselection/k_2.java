/*
 * Collects stateless helpers: one adds a checked-to-unchecked transition to an animated drawable,
 * one reports whether a codec exception is recoverable, and one tests network capabilities for
 * Wi-Fi transport.
 */
package com.google.android.exoplayer2.trackselection;

import android.graphics.drawable.AnimatedStateListDrawable;
import android.media.MediaCodec.CodecException;
import android.net.NetworkCapabilities;

import meteor.test.and.grade.internet.connection.speed.R;

import drawable.TransitionListener;

public final class k_2 {
    public static void j(AnimatedStateListDrawable animatedStateListDrawable, TransitionListener transitionListener) {
        // Passing false for reversible means the transition plays only from checked to unchecked,
        // not back.
        animatedStateListDrawable.addTransition(R.id.checked, R.id.unchecked, transitionListener, false);
    }

    public static boolean p(CodecException codecException) {
        // Delegates to the platform's own recoverability flag for the codec error.
        return codecException.isRecoverable();
    }

    // 1 is NetworkCapabilities.TRANSPORT_WIFI
    public static boolean q(NetworkCapabilities networkCapabilities) {
        return networkCapabilities.hasTransport(1);
    }
}
