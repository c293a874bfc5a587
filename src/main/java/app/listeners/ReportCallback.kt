package app.listeners

/** Told when a player run starts and when it reports an error reason and id. */
interface ReportCallback {
    fun onStarted()
    fun onReport(reason: String, id: String, name: String)
}
