/*
 * Drives the coverage map page of MainActivity under Robolectric against a local CoverageMapServer
 * that serves coverage-map.json from the test resources on its fixed port. Each test instance
 * binds the server when it is constructed, registers SdkProvider in setUp and closes the server in
 * tearDown, so the next instance can bind the same port. openCoveragePage builds MainActivity,
 * moves the pager to its third page and returns the controller with the fragment. idle pumps the
 * main looper until a condition holds. One test searches for a city and picks it; the other checks
 * that the network filter dialog keeps at least one type ticked.
 */
package coveragemap.ui

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import coveragemap.server.CoverageMapServer
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import provider.SdkProvider
import java.net.BindException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoverageMapFragmentTest {

    // The page finds the stand-in through the app's own setting (pref_coverage_map_url stays unset),
    // as from the launcher; another build on this machine may hold the port for a moment.
    private val server = (0 until 100).firstNotNullOf {
        try {
            // Every attempt binds the same CoverageMapServer.PORT. firstNotNullOf keeps the first
            // server that binds and throws NoSuchElementException if all 100 attempts fail, which
            // is about 30 seconds of 300 ms waits.
            CoverageMapServer(javaClass.getResourceAsStream("/coverage-map.json")!!, CoverageMapServer.PORT)
        } catch (e: BindException) {
            Thread.sleep(300)
            null
        }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The provider is registered before any test builds MainActivity, so code reaching the SDK
        // store finds it under the package name plus ".sdkprovider".
        Robolectric.setupContentProvider(SdkProvider::class.java, app.packageName + ".sdkprovider")
    }

    @After
    fun tearDown() = server.close()

    /**
     * Each round moves the main looper's clock on by 50 ms and runs what falls due, then checks
     * the condition. The 10 ms real sleep gives other threads, such as the server's, time to
     * answer. After 200 rounds, 10 simulated seconds, the final assert fails if the condition
     * still does not hold. With the default condition it returns after one round.
     */
    private fun idle(condition: () -> Boolean = { true }) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun openCoveragePage(): Pair<ActivityController<MainActivity>, CoverageMapFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Passing false for smoothScroll switches to page index 2 at once, with no scroll
        // animation to wait for.
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        idle()
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which by
        // default is the position, so "f2" is the page just selected.
        val fragment = activity.supportFragmentManager.findFragmentByTag("f2") as CoverageMapFragment
        assertTrue(activity.fragments.contains(fragment))
        return controller to fragment
    }

    @Test
    fun theCoveragePageOpensFromTheMainScreenAndFindsACity() {
        val (controller, fragment) = openCoveragePage()
        val binding = fragment.binding!!

        // The map lies beneath the page's buttons and cards.
        assertEquals(0, binding.root.indexOfChild(fragment.mapView))
        // The search button must already be enabled when the page opens.
        assertTrue(binding.locationSearchButton.isEnabled)
        binding.locationSearchButton.performClick()
        // The click loads the cities. The wait ends when the fragment holds the three cities the
        // test data gives.
        idle { fragment.cities.size == 3 }
        assertEquals(View.VISIBLE, binding.locationSearchView.visibility)
        // While the search field shows, the operator filter card is hidden.
        assertEquals(View.GONE, binding.operatorFilterCardView.root.visibility)

        val searchText = binding.locationSearchView.binding.searchTextView
        searchText.requestFocus()
        searchText.setText("ham")
        // Typing "ham" must narrow the suggestions to exactly one entry before the drop-down is
        // opened.
        idle { fragment.searchViewAdapter.count == 1 }
        searchText.showDropDown()
        idle { searchText.isPopupShowing }
        // Selecting row 0 and calling performCompletion picks the suggestion as a tap on the list
        // would.
        searchText.listSelection = 0
        searchText.performCompletion()
        // Picking a city closes the search field, and the button and the filter card come back.
        idle { binding.locationSearchView.visibility == View.GONE }
        assertEquals(View.VISIBLE, binding.locationSearchButton.visibility)
        assertEquals(View.VISIBLE, binding.operatorFilterCardView.root.visibility)
        assertTrue(binding.locationSearchButton.isEnabled)
        // Taking the activity through pause, stop and destroy lets the fragment release its map
        // before the server closes.
        controller.pause().stop().destroy()
    }

    @Test
    fun untickingTheLastNetworkTypeKeepsItInTheFilter() {
        // Location permission is granted before the activity is built, so the page starts with it
        // in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (controller, fragment) = openCoveragePage()
        fragment.binding!!.operatorFilterCardView.changeFilterButton.performClick()
        // The dialog's binding exists only once the dialog is shown, so the test waits for it.
        idle { fragment.networkFilterDialogBinding != null }
        val dialog = fragment.networkFilterDialogBinding!!

        dialog.checkBox2g.performClick()
        // The test expects the 4G click, made after 2G was unticked, to be refused with a toast
        // while 4G stays ticked.
        dialog.checkBox4g.performClick()
        idle()
        assertEquals("Select at least one network type", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.checkBox4g.isChecked)
        // A tile over Berlin, where the stand-in has 4G coverage.
        assertNotNull(fragment.tileProvider.getTile(550, 335, 10)?.data)
        controller.pause().stop().destroy()
    }
}
