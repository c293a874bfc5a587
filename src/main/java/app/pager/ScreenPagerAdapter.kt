/*
 * Supplies a ViewPager2 with four pages, building a fresh fragment per position when
 * FragmentStateAdapter asks for one.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import coveragemap.ui.CoverageMapFragment
import map.ui.MapStatsFragment
import speedtest.ui.HistoryFragment
import speedtest.ui.MapFragment

class ScreenPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    /**
     * Must stay in step with createFragment: positions 0 to 3 map there, with 3 reaching the else
     * branch.
     */
    override fun getItemCount(): Int = 4

    /**
     * In PageChangeListener's order: speed test, map & stats, coverage, history.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        1 -> MapStatsFragment()
        0 -> MapFragment()
        2 -> CoverageMapFragment()
        else -> HistoryFragment()
    }
}
