/*
 * Tests two pieces of stack-trace and report handling. The first test checks
 * ChainedStackTraceTrimmer on long traces. If the wrapped ReportTransformer leaves a trace over
 * 1024 frames, the trimmer keeps the first and last 512. A trace of exactly 1024 frames comes back
 * as the same array. A wrapped trimmer whose output fits is used as is. The second test checks the
 * key-value rows ReportMapper builds from a DeviceSnapshot and from a TracerouteResult.
 */
package stacktrace

import model.DeviceSnapshot
import model.LocationInfo
import model.ScreenState
import model.TracerouteResult
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StackTraceTrimTest {

    private fun trace(frames: Int) = Array(frames) { StackTraceElement("C", "m$it", "C.java", it) }

    @Test
    fun tracesOver1024FramesKeepTheFirstAndLast512() {
        val original = trace(3000)
        // A trimmer that cannot shorten the trace leaves the work to the fallback mapper.
        val useless = object : ReportTransformer {
            override fun trimStackTrace(stackTrace: Array<StackTraceElement>) = stackTrace
        }
        // The useless trimmer hands back all 3000 frames, so only the fallback can bring the trace
        // down to 1024.
        val trimmed = ChainedStackTraceTrimmer(useless).trimStackTrace(original)

        assertEquals(1024, trimmed.size)
        assertArrayEquals(original.copyOfRange(0, 512), trimmed.copyOfRange(0, 512))
        // The last 512 of 3000 frames start at 3000 - 512 = 2488 and fill result positions 512 to
        // 1023.
        assertArrayEquals(original.copyOfRange(2488, 3000), trimmed.copyOfRange(512, 1024))

        val fits = trace(1024)
        // Exactly 1024 frames is not over the limit, so the very same array is expected, not a
        // copy.
        assertSame(fits, ChainedStackTraceTrimmer().trimStackTrace(fits))
        // A trimmer that gets the trace down is used instead of the fallback.
        val tail = object : ReportTransformer {
            override fun trimStackTrace(stackTrace: Array<StackTraceElement>) =
                stackTrace.copyOfRange(stackTrace.size - 10, stackTrace.size)
        }
        // The tail trimmer leaves 10 frames, under the limit, so the result has 10 frames rather
        // than 1024.
        assertEquals(10, ChainedStackTraceTrimmer(tail).trimStackTrace(original).size)
    }

    @Test
    fun mapsDeviceSnapshotsAndTraceroutesByMode() {
        val snapshot = DeviceSnapshot(
            id = 7L, time = 1000L, name = "dev", androidSdk = 35, appVrsCode = 12, networkConnectionType = 1,
            location = LocationInfo(latitude = 51.5, mockingEnabled = true, provider = "gps"),
            screen = ScreenState(on = true, locked = false)
        )
        // toMap's result is cast to a map, hence the unchecked suppression.
        @Suppress("UNCHECKED_CAST")
        val row = ReportMapper(0).toMap(snapshot) as Map<String, Any?>

        assertEquals(7L, row["_id"])
        assertEquals(12, row["CLIENT_VRS_CODE"])
        // Plain puts keep their key with a null value; null optional values leave the key out.
        assertTrue(row.containsKey("DC_VRS_CODE"))
        assertNull(row["DC_VRS_CODE"])
        assertFalse(row.containsKey("ANDROID_VRS"))
        // A location without a longitude writes no location keys at all.
        assertFalse(row.containsKey("LATITUDE"))
        assertFalse(row.containsKey("LOC_PROVIDER"))
        // Booleans are stored as integers, 1 for true and 0 for false.
        assertEquals(1, row["SCREEN_ON"])
        assertEquals(0, row["SCREEN_LOCKED"])

        val traceroute = TracerouteResult(5L, JSONArray("[{\"hop_number\":1}]"), null, "localhost", "127.0.0.1")
        @Suppress("UNCHECKED_CAST")
        val hops = ReportMapper().toMap(traceroute) as Map<String, Any?>
        assertEquals(5L, hops["TIME"])
        // The hop array is stored as its JSON text, not as a JSONArray.
        assertEquals("[{\"hop_number\":1}]", hops["TRACEROUTE"])
        assertEquals("127.0.0.1", hops["TR_IP_ADDRESS"])
        // No TR_EVENTS key is expected; the only null value given to the result is its third
        // constructor argument.
        assertFalse(hops.containsKey("TR_EVENTS"))
    }
}
