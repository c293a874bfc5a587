package app.monitor

import app.trigger2.TriggerDataSource

/** Watches the data sources of the triggers of active tasks. */
class TriggerMonitor {

    /** Told when a data source's events may have changed. */
    interface Listener {
        fun onTriggerDataChanged(dataSource: TriggerDataSource)
    }
}
