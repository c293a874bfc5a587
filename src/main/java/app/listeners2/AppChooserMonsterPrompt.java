/*
 * Prepares the app chooser's dialog callback and, unless the app-chooser tip flag is already set,
 * schedules the activity's hideRunnable to run two seconds later.
 */
package app.listeners2;

import app.actions.MonsterAction;
import app.maps.MapPreferences;
import app.monster.AppListCallback;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class AppChooserMonsterPrompt implements MonsterAction {
    public final AppChooserActivity activity;

    public AppChooserMonsterPrompt(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override // app.actions.MonsterAction
    public final void perform() {
        AppChooserActivity appChooserActivity = this.activity;
        // The callback is created even when the flag is set, so the activity's listener is
        // non-null after every call.
        if (appChooserActivity.listener == null) {
            appChooserActivity.listener = new AppListCallback(appChooserActivity.appListController);
        }
        MapPreferences.getInstance().getClass();
        if (MapPreferences.isFlagSet("pref_monster_dialog_app_chooser")) {
            return;
        }
        appChooserActivity.handler.postDelayed(appChooserActivity.hideRunnable, 2000L);
    }
}
