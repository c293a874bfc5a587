package runner

import speedtest.SpeedTestSnapshot

/**
 * The figures of the test in progress; the presenter fills it from the task's job results.
 */
open class SpeedTestRunner : SpeedTestSnapshot() {
    enum class TestPhase { PING, DOWNLOAD, UPLOAD }
}
