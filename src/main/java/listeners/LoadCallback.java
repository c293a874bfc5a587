package listeners;

/**
 * Told when the mascot overlay has put its tip away, so the screen can hand it its next action.
 */
public interface LoadCallback {
    void onRefresh();
}
