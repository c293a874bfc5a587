package app.pager

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ScreenPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    /**
     * Fixed at four pages, so positions handed to the adapter run from 0 to 3.
     */
    override fun getItemCount(): Int = 4
}
