/*
 * Accumulates load statistics for one media track format, fixed at construction from an ExoPlayer
 * Format. Each counting and position update first compares the given Format with that stored
 * format and ignores any other, so one instance can receive events for every track and keep only
 * its own. Positions are stored relative to the initial playback position, and the counters start
 * at a default error code until their first matching update.
 */
package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

/**
 * This class collects the media segment loads of one track format.
 */
class TUMediaSegments{
    private final long loadStartTimestamp;
    private long initialPlaybackPosition;
    private final long firstMediaSegmentStartPositionMs;
    private long lastMediaSegmentStartPositionMs;
    private int mediaSegmentsRequested;
    private int totalPlayableDuration;
    private int bytesTransferred;
    private final String codec;
    private final int manifestBitrate;
    private final int framerate;
    private final int width;
    private final int height;

    private List<Long> bitrateList;

    public TUMediaSegments(long loadStartTimestamp, Format mediaFormat, long firstMediaSegmentStartTimestamp, long initialPlaybackPosition) {
        // The update methods replace a negative counter with 0 before adding to it, so a negative
        // start value is never added to.
        this.mediaSegmentsRequested = T_StaticDefaultValues.getDefaultErrorCode();
        this.totalPlayableDuration = T_StaticDefaultValues.getDefaultErrorCode();
        this.bytesTransferred = T_StaticDefaultValues.getDefaultErrorCode();
        this.bitrateList = new ArrayList<Long>();
        this.initialPlaybackPosition = initialPlaybackPosition;
        this.loadStartTimestamp = loadStartTimestamp;
        this.codec = mediaFormat.codecs;
        this.manifestBitrate = mediaFormat.bitrate;
        // The frame rate is truncated to int, so 29.97 becomes 29; the update methods truncate the
        // incoming rate the same way before comparing.
        this.framerate = (int)mediaFormat.frameRate;
        this.width = mediaFormat.width;
        this.height = mediaFormat.height;
        // Relative to the playback start; for example, a segment at 5000 with initial position
        // 2000 gives 3000.
        this.firstMediaSegmentStartPositionMs = (firstMediaSegmentStartTimestamp - initialPlaybackPosition);
        // The last position equals the first until updateMediaLoadStartTime sees a matching
        // format.
        this.lastMediaSegmentStartPositionMs = this.firstMediaSegmentStartPositionMs;
    }

    /**
     * All five values must match exactly, and codecs are compared by string content.
     */
    public boolean isSameTrackFormat(int bitrate, int framerate, int width, int height, String codec){
        return  this.manifestBitrate == bitrate
                && this.framerate == framerate
                && this.width == width
                && this.height == height
                && this.codec.equals(codec);
    }

    public void updateMediaLoadStartTime(long mediaLoadStartTimestamp, Format mediaFormat){
        if(isSameTrackFormat(mediaFormat.bitrate, (int)mediaFormat.frameRate, mediaFormat.width, mediaFormat.height, mediaFormat.codecs)){
            this.lastMediaSegmentStartPositionMs = (mediaLoadStartTimestamp - this.initialPlaybackPosition);
        }
    }

    /**
     * Counts one request per call, and only for a matching format.
     */
    public void updateNumberOfMediaRequests(Format mediaFormat){
        if(isSameTrackFormat(mediaFormat.bitrate, (int)mediaFormat.frameRate, mediaFormat.width, mediaFormat.height, mediaFormat.codecs)){
            if(this.mediaSegmentsRequested < 0){
                this.mediaSegmentsRequested = 0;
            }
            this.mediaSegmentsRequested++;
        }
    }

    /**
     *  Updates the total playable duration variable, this method will be called with
     * each media segment download completion and is cumulative.
     * @param mediaFormat Chunk format
     * @param bytesTransferred bytes downloaded in this segment now completed
     * @param reportingTimeSamplingFrequency Duration of this downloaded segment
     */
    public void updateSegmentsDownloaded(Format mediaFormat, long bytesTransferred, long reportingTimeSamplingFrequency){
        if(isSameTrackFormat(mediaFormat.bitrate, (int)mediaFormat.frameRate, mediaFormat.width, mediaFormat.height, mediaFormat.codecs)){
            if(this.totalPlayableDuration < 0){
                this.totalPlayableDuration = 0;
            }
            // The compound assignment adds the long duration and narrows the sum back to int.
            this.totalPlayableDuration += reportingTimeSamplingFrequency;
            if(this.bytesTransferred < 0){
                this.bytesTransferred = 0;
            }
            // Adds in long and caps at Integer.MAX_VALUE; for example, 2,000,000,000 plus
            // 500,000,000 gives 2,147,483,647 instead of wrapping negative.
            this.bytesTransferred = (int) Math.min((long) this.bytesTransferred + bytesTransferred, Integer.MAX_VALUE);
        }
    }

    /**
     * Returns the live list, so callers see later additions and share the same list.
     */
    public List<Long> getBitrateList() {
        return bitrateList;
    }

    public int getBytesTransferred() {
        return bytesTransferred;
    }

    public long getFirstMediaSegmentStartPositionMs() {
        return firstMediaSegmentStartPositionMs;
    }

    public long getLastMediaSegmentStartPositionMs() {
        return lastMediaSegmentStartPositionMs;
    }

    public long getLoadStartTimestamp() {
        return loadStartTimestamp;
    }

    public int getMediaSegmentsRequested() {
        return mediaSegmentsRequested;
    }

    public int getTotalPlayableDuration() {
        return totalPlayableDuration;
    }

    /**
     * Appends every estimate without the format check the other update methods apply.
     */
    public void updateBitrateEstimates(long bitrateEstimate){
        bitrateList.add(bitrateEstimate);
    }
}
