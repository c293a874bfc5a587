/*
 * Sets the app-performance tip flag on click, which stops AppPerformanceDelayedPrompt from
 * scheduling the tip again.
 */
package app.listeners2;

import android.view.View;

import app.maps.MapPreferences;

public final class AppPerformanceGotItListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MapPreferences.getInstance().getClass();
        MapPreferences.setFlag("pref_monster_dialog_app_performance");
    }
}
