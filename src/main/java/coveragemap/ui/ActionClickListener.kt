/*
 * Handles a tap by branching on kind, and each branch casts the fragment to the type it needs.
 * Kind 0 needs a CoverageMapFragment and any other kind a MapStatsFragment; a mismatched pair
 * throws ClassCastException.
 */
package coveragemap.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import map.ui.MapStatsFragment
import base.PermissionFragment

// kind 0 locates the user on the coverage map, any other kind opens the app settings
class ActionClickListener(
        val fragment: PermissionFragment<*, *>,
        val kind: Int) :
        View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (fragment as CoverageMapFragment).viewModel.onLocateClicked()
            }
            else -> {
                val activity = (fragment as MapStatsFragment).activity as Activity
                // Opens the system's application-details settings for this app's own package, as a
                // "package" scheme URI built from the activity's package name.
                val intent = Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.fromParts("package", activity.packageName, null)
                )
                // NEW_TASK lets the settings screen start as its own task, apart from this
                // activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }
}
