/*
 * Value holder fixed to the empty string, so isValid always returns false.
 */
package video.measurement;

public final class DefaultPlaybackRequest extends ValueHolder {

    public DefaultPlaybackRequest() {
        super("");
    }

}
