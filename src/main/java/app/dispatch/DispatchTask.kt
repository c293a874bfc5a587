package app.dispatch

import runner.SpeedTestRunner
import speedtest.ui.MapFragment

/**
 * One of the speed-test page's deferred view updates, chosen by its code: [SHOW_PING] shows the ping
 * figure of a resumed test whose ping phase is over.
 */
class DispatchTask(val fragment: MapFragment, val code: Int) : Runnable {

    override fun run() {
        val runner = fragment.testRunner.snapshot as? SpeedTestRunner ?: return
        if (code == SHOW_PING) {
            fragment.showFigures(SpeedTestRunner().apply { signalStrength = runner.signalStrength })
        }
    }

    companion object {
        const val SHOW_PING = 5
    }
}
