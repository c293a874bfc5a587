/*
 * Sets the pro tip flag that NavigationItemListener passes to showTip together with
 * ProMonsterPrompt.
 */
package app.listeners2;

import android.view.View;

import app.maps.MapPreferences;

public final class ProGotItListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MapPreferences.getInstance().getClass();
        MapPreferences.setFlag("pref_monster_dialog_pro");
    }
}
