/*
 * Names the playback events, from gathering information and preparing the player through playback,
 * buffering and seeking to finishing, errors and cancellation.
 */
package video.measurement;

public enum PlaybackEvent {
    GETTING_INFORMATION,

    PLAYER_PREPARING,

    PLAYER_READY,

    FINISHED,

    STARTED,

    PAUSED,

    STOPPED,

    START_BUFFERING,

    STOP_BUFFERING,

    SEEK_START,

    SEEK_END,

    ERROR,

    CANCELLED,

    INTENTIONAL_INTERRUPTED,

    UNKNOWN,

    CUSTOM
}
