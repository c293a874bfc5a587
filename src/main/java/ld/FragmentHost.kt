package ld

import androidx.fragment.app.Fragment

/** An activity that hosts the main screen's pages and is told when one attaches. */
interface FragmentHost {
    fun attachFragment(fragment: Fragment)
}
