/*
 * Wraps a MapFragment as a SpeedTestTask.TaskOwner, holding the fragment and adding no behavior of
 * its own.
 */
package speedtest.ui;

import app.speedtest.task.SpeedTestTask;

public final class FragmentCallbackAdapter implements SpeedTestTask.TaskOwner {
    public final MapFragment fragment;

    public FragmentCallbackAdapter(MapFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
