/*
 * Adds an app tile to the chooser for each app in allApps that is not in selectedApps.
 */
package app.listeners2;

import java.util.ArrayList;

import model.SlotApp;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class RemoveStaleAppsRunnable implements Runnable {
    public final AppChooserActivity activity;

    public RemoveStaleAppsRunnable(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppChooserActivity appChooserActivity = this.activity;
        // Looping over a copy keeps the iteration valid even if addAppTile changes allApps.
        for (SlotApp slotApp : new ArrayList<>(appChooserActivity.allApps)) {
            if (!appChooserActivity.selectedApps.contains(slotApp)) {
                AppChooserActivity.addAppTile(appChooserActivity, slotApp);
            }
        }
    }
}
