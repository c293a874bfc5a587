/*
 * Refreshes MainActivity's map fragment when run, and skips the call if the fragment has not been
 * set.
 */
package app.listeners2;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

import speedtest.ui.MapFragment;

public final class ShowFragmentRunnable implements Runnable {
    public final MainActivity activity;

    public ShowFragmentRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapFragment mapFragment = this.activity.mapFragment;
        if (mapFragment != null) {
            mapFragment.refresh();
        }
    }
}
