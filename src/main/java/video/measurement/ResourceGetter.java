package video.measurement;

/**
 * Resolves a configured video resource, through a URL format, to the request the player plays.
 * Null when nothing could be resolved.
 */
public interface ResourceGetter {
    ValueHolder getResource(String resource, String format);
}
