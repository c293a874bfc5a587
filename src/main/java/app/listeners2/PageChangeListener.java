/*
 * Reports a screen view to analytics each time a ViewPager2 settles on a page. Positions 0 to 3
 * map to the speed test, map and stats, coverage and history screens.
 */
package app.listeners2;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import app.tools.Analytics;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final Activity activity;

    public PageChangeListener(Activity activity) {
        this.activity = activity;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int position) {
        Activity activity = this.activity;
        // Positions outside 0 to 3 fall through every branch and report nothing.
        if (position == 0) {
            Analytics.INSTANCE.reportScreenView(activity, "speedtest_fragment");
        } else if (position == 1) {
            Analytics.INSTANCE.reportScreenView(activity, "map_and_stats_fragment");
        } else if (position == 2) {
            Analytics.INSTANCE.reportScreenView(activity, "coverage_fragment");
        } else if (position == 3) {
            Analytics.INSTANCE.reportScreenView(activity, "history_fragment");
        }
    }
}
