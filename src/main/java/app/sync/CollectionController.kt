package app.sync

/**
 * Starts data collection: the config is fetched from the back end and applied, which schedules the
 * tasks it names. A config the host app hands over is applied the same way.
 */
class CollectionController(
    private val taskScheduler: TaskCoordinator,
    private val configDownloader: ConfigDownloader,
    private val configSyncer: ConfigSyncer
) {

    fun start() {
        taskScheduler.markStopped(false)
        configDownloader.download()
    }

    fun updateConfigJson(configJson: String) {
        configSyncer.applyConfig(configJson)
    }
}
