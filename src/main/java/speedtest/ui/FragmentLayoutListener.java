/*
 * Runs after MapFragment's panel is laid out. It stores the panel's size, shifts the panel down by
 * its height and the side panels and footer right by its width, schedules the intro to reappear,
 * then calls initViews.
 */
package speedtest.ui;

import android.view.ViewTreeObserver;

import app.maps.MapPreferences;

public final class FragmentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MapFragment fragment;

    @Override
    public void onGlobalLayout() {
        // The listener is removed first, so this runs only for the first layout pass.
        fragment.panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.panelWidth = this.fragment.panelView.getWidth();
        this.fragment.panelHeight = this.fragment.panelView.getHeight();
        this.fragment.panelView.setY(this.fragment.panelHeight);
        this.fragment.sidePanelLeft.setX(this.fragment.panelWidth);
        this.fragment.sidePanelRight.setX(this.fragment.panelWidth);
        this.fragment.footerView.setX(this.fragment.panelWidth);
        MapPreferences.getInstance();
        // When the welcome dialog preference is false, the intro waits 3700 ms instead of 1700 ms.
        int delay = !MapPreferences.getBoolean("pref_monster_dialog_welcome") ? 2000 : 0;
        if (this.fragment.getUserVisibleHint()) {
            this.fragment.setIntroVisible(false);
            this.fragment.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    MapFragment fragment = FragmentLayoutListener.this.fragment;
                    int introIndex = MapFragment.INTRO_INDEX;
                    fragment.setIntroVisible(true);
                }
            }, (long) (1700 + delay));
        }

        this.fragment.initViews();
    }

    public FragmentLayoutListener(MapFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
