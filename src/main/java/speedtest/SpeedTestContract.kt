package speedtest

import android.content.Context
import runner.SpeedTestRunner
import ui.SpeedTestUi

/**
 * The speed-test page and its presenter: the page attaches, starts and detaches; the presenter
 * reports each state of the test with the runner holding its figures.
 */
interface SpeedTestContract {
    fun setListener(listener: SpeedTestUi)

    fun attach(context: Context)

    fun detach(context: Context)

    fun start()

    interface Listener {
        fun onStateChanged(state: TestState, runner: SpeedTestRunner?)
    }
}
