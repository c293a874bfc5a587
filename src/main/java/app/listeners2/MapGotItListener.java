/*
 * Sets the dashboard tip flag when the map dialog's got-it button is clicked.
 */
package app.listeners2;

import android.view.View;

import app.maps.MapPreferences;

public final class MapGotItListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MapPreferences.getInstance().getClass();
        MapPreferences.setFlag("pref_monster_dialog_dashboard");
    }
}
