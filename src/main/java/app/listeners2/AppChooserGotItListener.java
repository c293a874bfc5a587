/*
 * Sets the app-chooser tip flag on click; AppChooserMonsterPrompt checks that flag and stops
 * scheduling its delayed runnable once it is set.
 */
package app.listeners2;

import android.view.View;

import app.maps.MapPreferences;

public final class AppChooserGotItListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MapPreferences.getInstance().getClass();
        MapPreferences.setFlag("pref_monster_dialog_app_chooser");
    }
}
