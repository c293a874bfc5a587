/*
 * Loads the ratings summary through the application's repository and stores it on MapFragment,
 * whose thresholds SpeedTestStartRunnable reads when a test starts.
 */
package speedtest.ui;

import meteor.test.and.grade.internet.connection.speed.Application;
import ratings.AppRepository;
import ratings.ResultsSummary;

public final class FragmentSetupRunnable implements Runnable {
    public final MapFragment fragment;

    public void run() {
        AppRepository repository = Application.getRepository();
        repository.loadSummary();
        ResultsSummary summary = repository.summary;
        this.fragment.summary = summary;
    }

    public FragmentSetupRunnable(MapFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
