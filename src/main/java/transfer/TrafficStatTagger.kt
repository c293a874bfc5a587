package transfer

import android.net.TrafficStats

/**
 * Tags the traffic of a worker thread so the transfers it makes are counted apart from the app's
 * other traffic.
 */
class TrafficStatTagger {

    fun tag(thread: Thread) {
        TrafficStats.setThreadStatsTag(thread.id.toInt())
    }

    fun untag(thread: Thread) {
        TrafficStats.clearThreadStatsTag()
    }

    fun tagThread(thread: Thread) = tag(thread)

    fun untagThread(thread: Thread) = untag(thread)
}
