package video.measurement;

/** Marks that a keep-alive loop runs for the player. */
public interface KeepAliveHandle {
}
