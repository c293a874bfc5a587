/*
 * Shows the history-tab tip on MainActivity's shared AppListCallback, with a got-it button wired
 * to HistoryGotItListener, which records the tip as seen.
 */
package app.listeners2;

import app.actions.MonsterAction;
import app.monster.AppListCallback;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class HistoryMonsterPrompt implements MonsterAction {
    public final MainActivity activity;

    public HistoryMonsterPrompt(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // app.actions.MonsterAction
    public final void perform() {
        MainActivity mainActivity = this.activity;
        // Created only when absent, since MainActivity reuses one callback across its tips.
        if (mainActivity.appListCallback == null) {
            mainActivity.appListCallback = new AppListCallback(mainActivity.appListController);
        }
        // Each tip sets its own got-it listener on the shared callback, so the flag set on click
        // matches the tip just shown.
        mainActivity.appListCallback.setPositiveButton(mainActivity.getString(R.string.got_it), new HistoryGotItListener());
        AppListCallback appListCallback = mainActivity.appListCallback;
        appListCallback.show(0, mainActivity.getString(R.string.monster_dialog_historytab_title), mainActivity.getString(R.string.monster_dialog_historytab_message));
    }
}
