/*
 * Shows the coverage-tab tip on MainActivity's shared AppListCallback, creating that callback on
 * first use. The dialog's got-it button is wired to CoverageGotItListener.
 */
package app.listeners2;

import app.actions.MonsterAction;
import app.monster.AppListCallback;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class CoverageMonsterPrompt implements MonsterAction {
    public final MainActivity activity;

    public CoverageMonsterPrompt(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // app.actions.MonsterAction
    public final void perform() {
        MainActivity mainActivity = this.activity;
        // The callback is shared with the other MainActivity tips and the rate prompt, so it is
        // created only when absent and otherwise reused.
        if (mainActivity.appListCallback == null) {
            mainActivity.appListCallback = new AppListCallback(mainActivity.appListController);
        }
        mainActivity.appListCallback.setPositiveButton(mainActivity.getString(R.string.got_it), new CoverageGotItListener());
        AppListCallback appListCallback = mainActivity.appListCallback;
        appListCallback.show(0, mainActivity.getString(R.string.monster_dialog_coveragetab_title), mainActivity.getString(R.string.monster_dialog_coveragetab_message));
    }
}
