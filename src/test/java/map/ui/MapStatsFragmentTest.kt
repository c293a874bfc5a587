/*
 * Saves two speed test results, opens MainActivity on its second page and waits until the tests
 * count text reads as the formatted string for 2. forgetDatabase runs both before and after the
 * test. It closes SpeedTestDatabase's static instance through reflection and clears it, so the
 * test starts on a fresh database and leaves none open behind.
 */
package map.ui

import android.os.Looper
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.SdkProvider
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapStatsFragmentTest {

    @Before
    @After
    fun forgetDatabase() {
        // The field is private, so it is made accessible before it is read and written.
        val field = SpeedTestDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as SpeedTestDatabase?)?.close()
        // With the field cleared, the next SpeedTestDatabase.getInstance opens a new database.
        field.set(null, null)
    }

    @Test
    fun theMapAndStatsPageShowsTheSavedResultsCounts() {
        val app = RuntimeEnvironment.getApplication()
        // The provider is registered before the database and the activity are used.
        Robolectric.setupContentProvider(SdkProvider::class.java, app.packageName + ".sdkprovider")
        val dao = SpeedTestDatabase.getInstance(app).speedTestDao()
        for (name in listOf("Home", "Office")) {
            // Both rows get the current time, so any recent-time window the page applies takes
            // them in.
            dao.insert(SpeedTestResult().apply { this.name = name; time = System.currentTimeMillis(); downloadSpeed = 12000 })
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
        // The lookup answers null while the view or its text is missing, which only fails the
        // comparison.
        val count = { activity.findViewById<TextView>(R.id.testCountText)?.text?.toString() }
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The format gets 2L, a Long, so the expected text is built the way the page's own
            // text would be for a count of two.
            if (count() == activity.getString(R.string.map_stats_tests, 2L)) break
            Thread.sleep(10)
        }
        // After at most 200 rounds of 50 ms simulated time, this assert reports the last text
        // seen.
        assertEquals(activity.getString(R.string.map_stats_tests, 2L), count())
        controller.pause().stop().destroy()
    }
}
