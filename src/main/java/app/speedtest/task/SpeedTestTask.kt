/*
 * Saves a speed test result through `HistoryDao` on a background thread and writes the returned id
 * into it. On the main thread, the owner is cast to `FragmentCallbackAdapter`. Its fragment, if
 * any, then gets a performance badge, the new latest result, a progress reset and a map refresh
 * with updated network state.
 */
package app.speedtest.task

import android.os.AsyncTask
import app.speedtest.dao.HistoryDao
import model.SpeedTestResult
import app.networkui.ConnectionType
import app.networkui.NetworkUiState
import speedtest.ui.FragmentCallbackAdapter
import speedtest.ui.MapFragment

class SpeedTestTask(
        val result: SpeedTestResult?,
        val owner: TaskOwner?,
        private val dao: HistoryDao)
    : AsyncTask<Void, Void, SpeedTestResult?>() {

    interface TaskOwner

    override fun doInBackground(vararg params: Void?): SpeedTestResult? {
        // The value `insert` returns becomes the result's id, which `onPostExecute` reads.
        result?.id = dao.insert(result!!)
        return result
    }

    override fun onPostExecute(result: SpeedTestResult?) {
        (owner as FragmentCallbackAdapter?)?.fragment?.let {
            it.lastDuration = result!!.id

            it.adapter.apply {
                showPerformanceBadge = true
                latestTest = result
                refresh()
            }

            it.progress.reset()

            it.mapView?.let { mapView ->
                mapView.update()
                // The network state comes from the fragment's own `speedTestResult`. A
                // `connectionType` of 0 maps to MOBILE, 1 to WIFI and any other value to NONE; the
                // raw value is passed along too.
                it.context?.let { ctx ->

                    MapFragment.updateNetworkState(it, ctx, true,
                            NetworkUiState(
                                    it.speedTestResult.networkInfo,
                                    when (it.speedTestResult.connectionType) {
                                        0 -> ConnectionType.MOBILE
                                        1 -> ConnectionType.WIFI
                                        else -> ConnectionType.NONE
                                    },
                                    it.speedTestResult.connectionType,
                                    it.speedTestResult.operatorName ?: "",
                                    it.speedTestResult.ssid ?: ""))
                }
            }
        }
    }
}
