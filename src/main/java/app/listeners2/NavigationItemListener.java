/*
 * Dispatches navigation drawer selections to MainActivity actions by item id, then closes the
 * drawer from the start edge. Choosing apps opens AppChooserActivity for a result. The pro item
 * goes through showTip with the pro flag key. Privacy settings reopens AgreementActivity marked as
 * coming from settings.
 */
package app.listeners2;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The navigation drawer's items.
 */
public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavigationItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        MainActivity mainActivity = this.activity;
        int id = item.getItemId();
        if (id == R.id.nav_choose_apps) {
            // The result returns under MainActivity.REQUEST_APP_CHOOSER;
            // TestAppPerformanceListener ends the chooser through finishWithResult(true).
            mainActivity.startActivityForResult(new Intent(mainActivity, AppChooserActivity.class), MainActivity.REQUEST_APP_CHOOSER);
        } else if (id == R.id.nav_rate) {
            mainActivity.showRatePrompt();
        } else if (id == R.id.nav_message) {
            mainActivity.startActivity(new Intent(mainActivity, MessageMonsterActivity.class));
        } else if (id == R.id.nav_pro) {
            // The pref_monster_dialog_pro key is the same flag that ProGotItListener sets, and it
            // is passed alongside the prompt that shows the pro tip.
            mainActivity.showTip(new ProMonsterPrompt(mainActivity), "pref_monster_dialog_pro");
        } else if (id == R.id.nav_share) {
            mainActivity.shareScreenshot();
        } else if (id == R.id.nav_privacy_settings) {
            mainActivity.startActivity(new Intent(mainActivity, AgreementActivity.class).putExtra(AgreementActivity.EXTRA_FROM_SETTINGS, true));
        }
        // The drawer closes and true is returned for every item, including ids that match no
        // branch.
        mainActivity.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
