package coveragemap.ui

import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.maps.MapPreferences
import coveragemap.server.CoverageMapServer
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.SdkProvider
import repository.CoverageApi
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoverageMapFragmentTest {

    private val server = CoverageMapServer(javaClass.getResourceAsStream("/coverage-map.json")!!)

    @Before
    fun setUp() {
        MapPreferences.prefs().edit().putString(CoverageApi.PREF_URL, server.baseUrl).commit()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(SdkProvider::class.java, app.packageName + ".sdkprovider")
    }

    @After
    fun tearDown() = server.close()

    private fun idle(condition: () -> Boolean = { true }) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun theCoveragePageOpensFromTheMainScreenAndFindsACity() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag("f2") as CoverageMapFragment
        assertTrue(activity.fragments.contains(fragment))
        val binding = fragment.binding!!

        binding.locationSearchButton.performClick()
        idle { fragment.cities.size == 3 }
        assertEquals(View.VISIBLE, binding.locationSearchView.visibility)
        assertEquals(View.GONE, binding.operatorFilterCardView.root.visibility)

        val searchText = binding.locationSearchView.binding.searchTextView
        searchText.requestFocus()
        searchText.setText("ham")
        idle { fragment.searchViewAdapter.count == 1 }
        searchText.showDropDown()
        idle { searchText.isPopupShowing }
        searchText.listSelection = 0
        searchText.performCompletion()
        idle { binding.locationSearchView.visibility == View.GONE }
        assertEquals(View.VISIBLE, binding.locationSearchButton.visibility)
        assertEquals(View.VISIBLE, binding.operatorFilterCardView.root.visibility)
        controller.pause().stop().destroy()
    }
}
