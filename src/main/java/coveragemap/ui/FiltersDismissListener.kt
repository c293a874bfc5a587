/*
 * Each click dismisses the fragment's filters dialog and drops the fragment's network filter
 * dialog binding.
 */
package coveragemap.ui

import android.view.View

class FiltersDismissListener(
        val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.filtersDialog.dismiss()
        fragment.networkFilterDialogBinding = null
    }
}
