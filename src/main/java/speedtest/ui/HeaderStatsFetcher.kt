package speedtest.ui

import app.speedtest.dao.HistoryDao
import kotlinx.coroutines.CoroutineScope
import network.HeaderStats

/**
 * Counts the saved results for the map & stats header; run as a coroutine block off the main
 * thread.
 */
class HeaderStatsFetcher(private val dao: HistoryDao) : suspend (CoroutineScope) -> HeaderStats {
    override suspend fun invoke(scope: CoroutineScope): HeaderStats =
        HeaderStats(dao.getCount(), dao.countMobileTests(), dao.countLocationClusters(), dao.getFirstTime())
}
