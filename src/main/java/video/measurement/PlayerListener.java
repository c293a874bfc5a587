package video.measurement;

/** Something that holds the player for its callbacks. */
public interface PlayerListener {
}
