/*
 * Schedules the app-performance tip: if its flag is not yet set, the activity's
 * showMonsterRunnable is posted to run after 2000 ms. Once AppPerformanceGotItListener sets the
 * flag, nothing is scheduled.
 */
package app.listeners2;

import app.actions.MonsterAction;
import app.maps.MapPreferences;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public final class AppPerformanceDelayedPrompt implements MonsterAction {
    public final AppPerformanceActivity activity;

    public AppPerformanceDelayedPrompt(AppPerformanceActivity appPerformanceActivity) {
        this.activity = appPerformanceActivity;
    }

    @Override // app.actions.MonsterAction
    public final void perform() {
        MapPreferences.getInstance().getClass();
        if (MapPreferences.isFlagSet("pref_monster_dialog_app_performance")) {
            return;
        }
        AppPerformanceActivity appPerformanceActivity = this.activity;
        // The delay goes through the activity's handler, so the runnable runs on that handler's
        // thread.
        appPerformanceActivity.handler.postDelayed(appPerformanceActivity.showMonsterRunnable, 2000L);
    }
}
