/*
 * Checks that each result mapper's reverseMap rebuilds the same result from the row its map
 * produced, for public-IP, Wi-Fi scan, reflection and scheduler-info results. Equality of the
 * rebuilt value with the original is the whole check.
 */
package app.result

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q9.LocationInfo
import q9.PublicIpResult
import q9.ReflectionResult
import q9.SchedulerInfoResult
import q9.WifiScanResult

@RunWith(RobolectricTestRunner::class)
class ResultMappersTest {

    @Test
    fun resultsReadBackFromTheRowsTheirMapperWrites() {
        val publicIp = PublicIpResult(1L, 2L, "daily", "PUBLIC_IP", "https://data-api.example.test", 3L, "203.0.113.9", null)
        // The public-IP case builds its mapper with 0 and the Wi-Fi scan case with 1; each round
        // trip uses the same value on both sides.
        val row = IpWifiResultMapper(0).map(publicIp)
        // An absent optional field is left out of the row and reads back as null.
        assertFalse(row.has("LOCAL_IPS"))
        // The null last field round-trips as null even though its key is absent from the row.
        assertEquals(publicIp, IpWifiResultMapper(0).reverseMap(row))

        val scan = WifiScanResult(1L, 8L, "daily", "WIFI_SCAN", "https://data-api.example.test", 9L, "1.0", "100", 3, "15", 35, 7L,
            "c1", 2, 9, "hash", null, null, "02:00:00:00:00:01", "lab", -60, 2412, "[WPA2]", 20, 6, null, LocationInfo(51.5, -0.1, 12.0, 9L))
        // The scan carries two nulls and a nested LocationInfo, so optional and nested fields both
        // make the round trip.
        assertEquals(scan, IpWifiResultMapper(1).reverseMap(IpWifiResultMapper(1).map(scan)))

        val reflection = ReflectionResult(1L, 4L, "daily", "REFLECTION", "https://data-api.example.test", 5L,
            "1.0", "100", 3, "15", "35", 7L, "c1", 2, 9, "hash", "{\"a\":1}")
        // The last field is a JSON string, which must come back unchanged.
        assertEquals(reflection, ReflectionResultMapper().reverseMap(ReflectionResultMapper().map(reflection)))

        val scheduler = SchedulerInfoResult(1L, 6L, "daily", "JOB_RESULT", "https://data-api.example.test", 7L, "SCREEN_ON")
        assertEquals(scheduler, SchedulerInfoResultMapper().reverseMap(SchedulerInfoResultMapper().map(scheduler)))
    }
}
