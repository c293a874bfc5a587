package app.tools;

/**
 * Screen lifecycle callbacks; a Listener is a screen that takes part.
 */
public final class ActivityCallbacks {
    public interface Listener {
    }
}
