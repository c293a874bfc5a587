/*
 * Three constructors fill two untyped slots: the network-state repository with the task factory, a
 * config alone, or the server-list serializer with the crash reporter. Callers must cast each slot
 * back to the type they expect.
 */
package app.telemetry

import app.task.scheduling.TaskFactory
import app.crash.CrashReporter
import db.NetworkStateRepository

/**
 * Holds a pair of dependencies handed to a task.
 */
class DependencyHolder {
    @JvmField
    var primary: Any? = null

    @JvmField
    val secondary: Any

    constructor(
        networkStateRepository: NetworkStateRepository,
        telephonyFactory: TaskFactory
    ) {
        primary = networkStateRepository
        secondary = telephonyFactory
    }

    /**
     * Only this constructor leaves primary null.
     */
    constructor(config: DependencyConfig) {
        secondary = config
    }

    constructor(
        serverResponseTestServerConfigMapper: ServerListSerializer,
        crashReporter: CrashReporter
    ) {
        primary = serverResponseTestServerConfigMapper
        secondary = crashReporter
    }
}
