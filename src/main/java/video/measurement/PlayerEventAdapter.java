package video.measurement;

import com.google.android.exoplayer2.a2_2;
import com.google.android.exoplayer2.c2_2;
import com.google.android.exoplayer2.l1_2;
import com.google.android.exoplayer2.p1_2;
import com.google.android.exoplayer2.p2_2;
import com.google.android.exoplayer2.q2_2;

import java.io.Serializable;
import java.util.List;

/**
 * Only h0 acts. Every other callback is an empty override, so the state, error and timeline
 * updates that reach this adapter are dropped.
 */
public final class PlayerEventAdapter implements Serializable, c2_2.b_2 {

    public final BaseVideoPlayer player;

    /**
     * Takes an ExoVideoPlayer but stores it as BaseVideoPlayer, so only base-class members can be
     * reached through this field.
     */
    public PlayerEventAdapter(ExoVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void H(int playbackState, boolean playWhenReady) {
    }

    @Override
    public void I(p2_2 timeline, int reason) {
    }

    @Override
    public void E() {
    }

    @Override
    public void x(boolean isLoading) {
    }

    @Override
    public void e0(int playbackState) {
    }

    @Override
    public void m0(int playbackState, boolean playWhenReady) {
    }

    @Override
    public void N(int repeatMode) {
    }

    @Override
    public void D(boolean shuffleModeEnabled) {
    }

    @Override
    public void h0() {
        // This is the only forwarding call. Without it, this adapter would never reach
        // onFirstFrameRendered.
        player.onFirstFrameRendered();
    }

    @Override
    public void R(com.google.android.exoplayer2.n error) {
    }

    @Override
    public void y(int state) {
    }

    @Override
    public void w(int repeatMode) {
    }

    @Override
    public void S(int reason, c2_2.c_2 oldPosition, c2_2.c_2 newPosition) {
    }

    @Override
    public void m(boolean enabled) {
    }

    @Override
    public void L(int windowIndex, l1_2 mediaItem) {
    }

    @Override
    public void B(q2_2 timeline) {
    }

    @Override
    public void K(int reason) {
    }

    @Override
    public void A(com.google.android.exoplayer2.p_2 playbackParameters) {
    }

    @Override
    public void U(p1_2 mediaMetadata) {
    }

    @Override
    public void t0(boolean isPlaying) {
    }

    @Override
    public void V(boolean enabled) {
    }

    @Override
    public void n0(com.google.android.exoplayer2.p_2 playbackParameters) {
    }

    @Override
    public void Y(int windowIndex, boolean isDynamic) {
    }

    @Override
    public void F(c2_2.a_2 events) {
    }

    @Override
    public void i0(List metadata) {
    }

    @Override
    public void l(z2.a_2 metadata) {
    }

    @Override
    public void r0(p1_2 mediaMetadata) {
    }

    @Override
    public void q0(a2_2 error) {
    }

    @Override
    public void o0(com.google.android.exoplayer2.trackselection.q_2 trackSelections) {
    }

    @Override
    public void c0() {
    }

    @Override
    public void k(q3.c_2 cueGroup) {
    }

    @Override
    public void f0(j2.d_2 cueGroup) {
    }

    @Override
    public void t(c4.q_2 videoSize) {
    }

    @Override
    public void J(float volume) {
    }

    @Override
    public void p0(int width, int height) {
    }
}
