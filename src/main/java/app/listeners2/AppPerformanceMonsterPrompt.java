/*
 * Shows the app-performance tip dialog, built on the activity's appListController, with a got-it
 * button that sets the app-performance flag.
 */
package app.listeners2;

import app.actions.MonsterAction;
import app.monster.AppListCallback;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public final class AppPerformanceMonsterPrompt implements MonsterAction {
    public final AppPerformanceActivity activity;

    public AppPerformanceMonsterPrompt(AppPerformanceActivity appPerformanceActivity) {
        this.activity = appPerformanceActivity;
    }

    @Override // app.actions.MonsterAction
    public final void perform() {
        AppPerformanceActivity appPerformanceActivity = this.activity;
        // Unlike the lazy creation in the other prompts, a new AppListCallback is built on every
        // call and replaces whatever the activity held before.
        appPerformanceActivity.appListCallback = new AppListCallback(appPerformanceActivity.appListController);
        // The button is set first, so the callback is fully configured when show is called.
        appPerformanceActivity.appListCallback.setPositiveButton(appPerformanceActivity.getString(R.string.got_it), new AppPerformanceGotItListener());
        AppListCallback appListCallback = appPerformanceActivity.appListCallback;
        appListCallback.show(0, appPerformanceActivity.getString(R.string.monster_dialog_appperformance_title), appPerformanceActivity.getString(R.string.monster_dialog_appperformance_message));
    }
}
