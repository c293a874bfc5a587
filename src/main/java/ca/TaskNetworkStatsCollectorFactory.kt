package ca

import android.content.Context
import app.device.DeviceSdk
import app.dispatch.DateTimeRepository
import app.telemetry.TrafficStatsReader
import db.NetworkStateRepository

/**
 * What a task needs to account for the data each of its runs uses.
 */
class TaskNetworkStatsCollectorFactory(
    val context: Context,
    val trafficStatsReader: TrafficStatsReader,
    val dateTimeRepository: DateTimeRepository,
    val deviceSdk: DeviceSdk,
    val networkStateRepository: NetworkStateRepository?
)
