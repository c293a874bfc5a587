/*
 * Turns ExoPlayer analytics callbacks into named metric events on the BaseVideoPlayer passed to
 * the constructor, which is the only state the listener holds. A reporting callback asks
 * mVideoTest.baseParams() for a starting list, appends entries for its own arguments, then appends
 * entries from the static eventTimeParams, formatParams or loadParams helpers, and hands the list
 * and an event name to sendEvent. Playing-state changes, player errors, video size changes and
 * downstream format changes go instead, or as well, to dedicated handle methods on the same
 * object. The remaining callbacks send nothing and leave mVideoTest untouched.
 */
package com.raltatia.sdk.common.measurements.videotest;

import android.annotation.SuppressLint;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import events.Metric;

import video.measurement.BaseVideoPlayer;

/**
 * Reports ExoPlayer analytics events as metric lists through
 * {@link BaseVideoPlayer#sendEvent(String, List)}.
 */
public class ExoPlayerAnalyticsListener implements AnalyticsListener, Serializable {
    private static final String TAG = ExoPlayerAnalyticsListener.class.getSimpleName();
    /**
     * Fixed serialization version, so serialized instances stay compatible only while this value
     * is left unchanged.
     */
    private static final long serialVersionUID = 387481748713984153L;

    /**
     * Target of every metric and handler call made here; it is set once by the constructor and
     * never reassigned in this class, so a null passed in makes each reporting callback throw
     * NullPointerException on first use.
     */
    private BaseVideoPlayer mVideoTest;

    public ExoPlayerAnalyticsListener(BaseVideoPlayer videoTest) {
        this.mVideoTest = videoTest;
    }

    /**
     * Audio decoder start-up is not reported as a metric and nothing is passed to mVideoTest,
     * unlike onVideoDecoderInitialized further down.
     */
    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        new StringBuilder("onAudioDecoderInitialized() called with: eventTime = [").append(eventTime)
                .append("], decoderName = [").append(decoderName)
                .append("], initializationDurationMs = [").append(initializationDurationMs).append("]");
    }

    /**
     * Audio format changes produce no event; only video format changes are sent, through
     * onVideoInputFormatChanged and onDecoderInputFormatChanged.
     */
    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        new StringBuilder("onAudioInputFormatChanged() called with: eventTime = [").append(eventTime)
                .append("], format = [").append(format).append("]");
    }

    /**
     * Sends one BANDWIDTH_ESTIMATE event whose list holds, in order, the base entries, the three
     * load figures and then the event-time entries; for example a sample of 250 ms, 500000 bytes
     * and an estimate of 16000000 bits per second adds TOTAL_LOAD_TIME_MS=250,
     * TOTAL_BYTES_LOADED=500000 and BITRATE_ESTIMATE=16000000 between those two groups.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        long realTimeProcessed = eventTime.realtimeMs;

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();

        optimaMeasurements.add(new Metric.MetricEntry(totalLoadTimeMs, "TOTAL_LOAD_TIME_MS"));
        optimaMeasurements.add(new Metric.MetricEntry(totalBytesLoaded, "TOTAL_BYTES_LOADED"));
        optimaMeasurements.add(new Metric.MetricEntry(bitrateEstimate, "BITRATE_ESTIMATE"));
        // Event-time entries go last, so most events here share one layout: base entries first,
        // event data in the middle, timing at the end.
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("BANDWIDTH_ESTIMATE", optimaMeasurements);
    }

    /**
     * Only video decoders are reported: for any other track type, such as audio or text, the
     * callback returns without calling mVideoTest, so an audio decoder start yields no
     * DECODER_INITIALIZED event.
     */
    public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        long realTimeProcessed = eventTime.realtimeMs;

        if (trackType == C.TRACK_TYPE_VIDEO) {
            List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
            optimaMeasurements.add(new Metric.MetricEntry(decoderName, "DECODER_NAME"));
            optimaMeasurements.add(new Metric.MetricEntry(initializationDurationMs, "INITIALIZATION_DURATION_MS"));
            optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

            mVideoTest.sendEvent("DECODER_INITIALIZED", optimaMeasurements);
        }
    }

    /**
     * As in onDecoderInitialized, only the video track type sends an event; the format is expanded
     * into entries by formatParams, so the keys depend on that helper and not on this class.
     */
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        long realTimeProcessed = eventTime.realtimeMs;
        Objects.toString(format);

        if (trackType == C.TRACK_TYPE_VIDEO) {
            List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
            optimaMeasurements.addAll(BaseVideoPlayer.formatParams(format));
            optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

            mVideoTest.sendEvent("DECODER_INPUT_FORMAT_CHANGED", optimaMeasurements);
        }
    }


    @Override
    public void onDrmSessionAcquired(EventTime eventTime) {
        // DRM session acquisition is not reported and leaves mVideoTest untouched.
        new StringBuilder("onDrmSessionAcquired() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    /**
     * Reports only the dropped-frame count; elapsedMs, the span over which frames were counted, is
     * not sent, so a reader cannot turn the count into a rate from this event alone.
     */
    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        long realTimeProcessed = eventTime.realtimeMs;

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(droppedFrames, "DROPPED_FRAMES"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("DROPPED_VIDEO_FRAMES", optimaMeasurements);
    }

    /**
     * Playing-state changes go straight to handleIsPlayingChanged with the raw EventTime rather
     * than through sendEvent, so any metric for them is built inside BaseVideoPlayer.
     */
    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        new StringBuilder("onIsPlayingChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], isPlaying = [").append(isPlaying).append("]");

        mVideoTest.handleIsPlayingChanged(eventTime, isPlaying);
    }

    /**
     * Each toggle of the loading flag becomes its own LOADING_CHANGED event, with the boolean
     * under IS_LOADING.
     */
    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        long realTimeProcessed = eventTime.realtimeMs;

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(isLoading, "IS_LOADING"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("LOADING_CHANGED", optimaMeasurements);
    }

    /**
     * Speed and pitch are sent as the float values held in PlaybackParameters, so normal playback
     * gives 1.0 for both; a null playbackParameters would throw NullPointerException on the field
     * read.
     */
    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        long realTimeProcessed = eventTime.realtimeMs;
        Objects.toString(playbackParameters);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(playbackParameters.speed, "PLAYBACK_SPEED"));
        optimaMeasurements.add(new Metric.MetricEntry(playbackParameters.pitch, "PLAYBACK_PITCH"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("PLAYBACK_PARAMETERS_CHANGED", optimaMeasurements);
    }

    /**
     * The state int is sent unmapped under STATE; onPlayerStateChanged below uses the same key, so
     * only the event name tells the two apart.
     */
    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        Objects.toString(eventTime);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(state, "STATE"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("PLAYBACK_STATE_CHANGED", optimaMeasurements);
    }

    /**
     * Errors are not sent as a metric list here; handlePlayerError receives the numeric errorCode
     * of the PlaybackException, and a null error throws NullPointerException on that field read.
     */
    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        new StringBuilder("onPlayerError() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], error = [").append(error).append("]");

        mVideoTest.handlePlayerError(eventTime, error.errorCode);
    }

    /**
     * Only playbackState is sent and playWhenReady is not read; if the player also calls
     * onPlaybackStateChanged for the same transition, two events carry the same STATE value, one
     * under each event name.
     */
    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        long realTimeProcessed = eventTime.realtimeMs;

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(playbackState, "STATE"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("PLAYER_STATE_CHANGED", optimaMeasurements);
    }

    /**
     * The discontinuity reason is the player's raw int, sent without mapping under REASON.
     */
    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        long realTimeProcessed = eventTime.realtimeMs;

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(reason, "REASON"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("POSITION_DISCONTINUITY", optimaMeasurements);
    }

    /**
     * Unlike the other reporting callbacks, the list sent here is only the event-time entries with
     * no baseParams prefix, and the surface itself is not reported.
     */
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        long realTimeProcessed = eventTime.realtimeMs;
        Objects.toString(surface);

        mVideoTest.sendEvent("RENDERED_FIRST_FRAME", BaseVideoPlayer.eventTimeParams(eventTime));
    }

    /**
     * Track changes are not reported.
     */
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        new StringBuilder("onTracksChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], trackGroups = [").append(trackGroups)
                .append("], trackSelections = [").append(trackSelections).append("]");
    }

    /**
     * Uses the same keys as onDecoderInitialized but sends VIDEO_DECODER_INITIALIZED and takes no
     * track type to check; if both callbacks fire for one decoder, two events result.
     */
    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        Objects.toString(eventTime);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(decoderName, "DECODER_NAME"));
        optimaMeasurements.add(new Metric.MetricEntry(initializationDurationMs, "INITIALIZATION_DURATION_MS"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("VIDEO_DECODER_INITIALIZED", optimaMeasurements);
    }

    /**
     * @param eventTime               event time
     * @param totalProcessingOffsetUs Sum of the video frame processing offsets in microseconds.
     * @param frameCount              Number of frames included in the {@code totalProcessingOffsetUs} sum.
     */
    @Override
    public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
        Objects.toString(eventTime);

        // Sum and count are sent raw and no average is computed: a sum of 30000 us over 10 frames
        // sends TOTAL_PROCESSING_OFFSET_US=30000 and FRAME_COUNT=10, leaving the 3000 us mean to
        // whoever reads the event; a frameCount of zero is passed on as well, since nothing here
        // divides by it.
        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.add(new Metric.MetricEntry(totalProcessingOffsetUs, "TOTAL_PROCESSING_OFFSET_US"));
        optimaMeasurements.add(new Metric.MetricEntry(frameCount, "FRAME_COUNT"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("VIDEO_FRAME_PROCESSING_OFFSET", optimaMeasurements);
    }

    /**
     * Unlike onDecoderInputFormatChanged there is no track-type check; if both fire for one
     * change, a VIDEO_INPUT_FORMAT_CHANGED and a DECODER_INPUT_FORMAT_CHANGED event carry the same
     * format entries.
     */
    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        Objects.toString(eventTime);
        Objects.toString(format);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.addAll(BaseVideoPlayer.formatParams(format));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        mVideoTest.sendEvent("VIDEO_INPUT_FORMAT_CHANGED", optimaMeasurements);
    }

    /**
     * Only width and height reach handleVideoSizeChanged; rotation and pixel aspect ratio are
     * dropped, so a 1280x720 stream with non-square pixels is passed on as plain 1280 and 720.
     */
    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        new StringBuilder("onVideoSizeChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], width = [").append(width).append("], height = [").append(height)
                .append("], unappliedRotationDegrees = [").append(unappliedRotationDegrees)
                .append("], pixelWidthHeightRatio = [").append(pixelWidthHeightRatio).append("]");

        mVideoTest.handleVideoSizeChanged(width, height);
    }

    /**
     * Reports the format of the media about to be rendered for every track type, with TRACK_TYPE
     * telling audio, video and other tracks apart.
     */
    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoad) {
        Objects.toString(eventTime);
        Objects.toString(mediaLoad);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.addAll(BaseVideoPlayer.formatParams(mediaLoad.trackFormat));
        optimaMeasurements.add(new Metric.MetricEntry(mediaLoad.trackType, "TRACK_TYPE"));
        // Start and end are media times in milliseconds; ExoPlayer uses C.TIME_UNSET for an
        // unknown bound, and that value passes through unchanged.
        optimaMeasurements.add(new Metric.MetricEntry(mediaLoad.mediaStartTimeMs, "MEDIA_START_TIME_MS"));
        optimaMeasurements.add(new Metric.MetricEntry(mediaLoad.mediaEndTimeMs, "MEDIA_END_TIME_MS"));
        optimaMeasurements.addAll(BaseVideoPlayer.eventTimeParams(eventTime));

        // The metric event is sent before the handler runs, so DOWNSTREAM_FORMAT_CHANGED has
        // already gone out even if handleDownstreamFormatChanged throws.
        mVideoTest.sendEvent("DOWNSTREAM_FORMAT_CHANGED", optimaMeasurements);
        mVideoTest.handleDownstreamFormatChanged(eventTime, mediaLoad);
    }

    public void onPlayerError(EventTime eventTime, com.google.android.exoplayer2.ExoPlaybackException error) {
        new StringBuilder("onPlayerError() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], error = [").append(error).append("]");

        // A null error fails here with NullPointerException before handlePlayerError is reached.
        Objects.requireNonNull(error);
        // Errors of this type are always reported with error code 1
        mVideoTest.handlePlayerError(eventTime, 1);
    }

    /**
     * The three load callbacks share one shape: base entries, then everything loadParams derives
     * from the event time, load info and media data, and only the event name differs, so
     * LOAD_STARTED, LOAD_COMPLETED and LOAD_CANCELED for one load carry the same kinds of entries.
     */
    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoad) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoad);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        // There is no separate eventTimeParams call here; eventTime goes into loadParams instead.
        optimaMeasurements.addAll(BaseVideoPlayer.loadParams(eventTime, loadEventInfo, mediaLoad));

        mVideoTest.sendEvent("LOAD_CANCELED", optimaMeasurements);
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoad) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoad);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.addAll(BaseVideoPlayer.loadParams(eventTime, loadEventInfo, mediaLoad));

        mVideoTest.sendEvent("LOAD_COMPLETED", optimaMeasurements);
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoad) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoad);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.addAll(BaseVideoPlayer.loadParams(eventTime, loadEventInfo, mediaLoad));

        mVideoTest.sendEvent("LOAD_STARTED", optimaMeasurements);
    }

    /**
     * Adds to the load entries the IOException object itself rather than a message or class name,
     * plus the wasCanceled flag, so how the exception becomes text is left to Metric or sendEvent.
     */
    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoad, IOException error, boolean wasCanceled) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoad);
        Objects.toString(error);

        List<Metric.MetricEntry> optimaMeasurements = mVideoTest.baseParams();
        optimaMeasurements.addAll(BaseVideoPlayer.loadParams(eventTime, loadEventInfo, mediaLoad));
        optimaMeasurements.add(new Metric.MetricEntry(error, "EXCEPTION"));
        optimaMeasurements.add(new Metric.MetricEntry(wasCanceled, "CANCELED"));

        mVideoTest.sendEvent("LOAD_ERROR", optimaMeasurements);
    }

    /**
     * The audio attribute, enable, disable, position, session and underrun callbacks from here on
     * report nothing, and none of them calls mVideoTest.
     */
    @Override
    public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        new StringBuilder("onAudioAttributesChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], audioAttributes = [").append(audioAttributes).append("]");
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onAudioDisabled() called with: eventTime = [").append(eventTime)
                .append("], counters = [").append(decoderCounters).append("]");
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onAudioEnabled() called with: eventTime = [").append(eventTime)
                .append("], counters = [").append(decoderCounters).append("]");
    }

    @Override
    public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
        new StringBuilder("onAudioPositionAdvancing() called with: eventTime = [").append(eventTime)
                .append("], playoutStartSystemTimeMs = [").append(playoutStartSystemTimeMs).append("]");
    }

    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        new StringBuilder("onAudioSessionId() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], audioSessionId = [").append(audioSessionId).append("]");
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        new StringBuilder("onAudioUnderrun() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], bufferSize = [").append(bufferSize).append("], bufferSizeMs = [").append(bufferSizeMs)
                .append("], elapsedSinceLastFeedMs = [").append(elapsedSinceLastFeedMs).append("]");
    }

    /**
     * Decoder enable and disable are not reported for any track type; decoder start-up is reported
     * through onDecoderInitialized and onVideoDecoderInitialized instead.
     */
    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        new StringBuilder("onDecoderDisabled() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], trackType = [").append(trackType)
                .append("], decoderCounters = [").append(decoderCounters).append("]");
    }

    public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        new StringBuilder("onDecoderEnabled() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], trackType = [").append(trackType)
                .append("], decoderCounters = [").append(decoderCounters).append("]");
    }

    /**
     * DRM key loads, removals and restores, DRM errors and session releases produce no event and
     * do not reach handlePlayerError, so a DRM session manager error stays out of the player-error
     * path.
     */
    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        new StringBuilder("onDrmKeysLoaded() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        new StringBuilder("onDrmKeysRemoved() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        new StringBuilder("onDrmKeysRestored() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        new StringBuilder("onDrmSessionManagerError() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], error = [").append(error).append("]");
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime) {
        new StringBuilder("onDrmSessionReleased() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    /**
     * Media period creation and release are not reported.
     */
    public void onMediaPeriodCreated(EventTime eventTime) {
        new StringBuilder("onMediaPeriodCreated() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    public void onMediaPeriodReleased(EventTime eventTime) {
        new StringBuilder("onMediaPeriodReleased() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    /**
     * Timed metadata is not reported; metadata.toString() is called directly, so a null metadata
     * throws NullPointerException here.
     */
    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        new StringBuilder("onMetadata() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], metadata = [").append(metadata.toString()).append("]");
    }

    /**
     * A change to playWhenReady alone sends no event; any playing-state change that results comes
     * through onIsPlayingChanged.
     */
    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        new StringBuilder("onPlayWhenReadyChanged() called with: eventTime = [").append(eventTime)
                .append("], playWhenReady = [").append(playWhenReady).append("], reason = [").append(reason).append("]");
    }

    /**
     * Suppression reason changes are not forwarded.
     */
    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
        new StringBuilder("onPlaybackSuppressionReasonChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], playbackSuppressionReason = [").append(playbackSuppressionReason).append("]");
    }

    public void onReadingStarted(EventTime eventTime) {
        new StringBuilder("onReadingStarted() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    /**
     * Repeat and shuffle mode changes are not reported.
     */
    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        new StringBuilder("onRepeatModeChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], repeatMode = [").append(repeatMode).append("]");
    }

    /**
     * Neither seek start nor seek completion sends an event; seeks appear only indirectly, as
     * POSITION_DISCONTINUITY events with their reason.
     */
    public void onSeekProcessed(EventTime eventTime) {
        new StringBuilder("onSeekProcessed() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        new StringBuilder("onSeekStarted() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        new StringBuilder("onShuffleModeChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], shuffleModeEnabled = [").append(shuffleModeEnabled).append("]");
    }

    @Override
    public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
        new StringBuilder("onSkipSilenceEnabledChanged() called with: eventTime = [").append(eventTime)
                .append("], skipSilenceEnabled = [").append(skipSilenceEnabled).append("]");
    }

    /**
     * Surface size changes are not reported and do not call handleVideoSizeChanged, which is fed
     * only by onVideoSizeChanged.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        new StringBuilder("onSurfaceSizeChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], width = [").append(width).append("], height = [").append(height).append("]");
    }

    /**
     * Timeline changes are not reported.
     */
    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        new StringBuilder("onTimelineChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], reason = [").append(reason).append("]");
    }

    /**
     * Video renderer enable and disable, along with their DecoderCounters totals, are not
     * reported; dropped frames reach mVideoTest only through onDroppedVideoFrames.
     */
    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onVideoDisabled() called with: eventTime = [").append(eventTime)
                .append("], counters = [").append(decoderCounters).append("]");
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onVideoEnabled() called with: eventTime = [").append(eventTime)
                .append("], counters = [").append(decoderCounters).append("]");
    }

    /**
     * Volume changes are not reported.
     */
    @Override
    public void onVolumeChanged(EventTime eventTime, float volume) {
        new StringBuilder("onVolumeChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], volume = [").append(volume).append("]");
    }
}
