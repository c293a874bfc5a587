/*
 * Shows the app-chooser tip dialog. It lazily creates the activity's AppListCallback, sets a
 * got-it button that records the tip as seen, shows the title and message, and logs an analytics
 * event.
 */
package app.listeners2;

import app.actions.MonsterAction;
import app.monster.AppListCallback;
import app.tools.Analytics;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class AppChooserMonsterPrompt2 implements MonsterAction {
    public final AppChooserActivity activity;

    public AppChooserMonsterPrompt2(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override // app.actions.MonsterAction
    public final void perform() {
        AppChooserActivity appChooserActivity = this.activity;
        if (appChooserActivity.listener == null) {
            appChooserActivity.listener = new AppListCallback(appChooserActivity.appListController);
        }
        // The button is configured before show is called; clicking it runs
        // AppChooserGotItListener, which sets the app-chooser flag.
        appChooserActivity.listener.setPositiveButton(appChooserActivity.getString(R.string.got_it), new AppChooserGotItListener());
        AppListCallback appListCallback = appChooserActivity.listener;
        appListCallback.show(0, appChooserActivity.getString(R.string.monster_dialog_appchooser_title), appChooserActivity.getString(R.string.monster_dialog_appchooser_message));
        Analytics.INSTANCE.trackEvent("app_chooser_activity", "clicked_monster", "show_message_app_chooser");
    }
}
