/*
 * Events the map view model dispatches: state snapshots, header statistics, and speed test results
 * to draw as markers.
 */
package app.mapstats

import model.SpeedTestResult
import network.HeaderStats
import mvi.MviEvent

sealed class MapEvent: MviEvent {

    data class UiState(
        val state: MapAndStatsUiState
    ) : MapEvent()

    data class UpdateHeaderStats(
        val headerStates: HeaderStats
    ) : MapEvent()

    data class UpdateMarkers(
        val speedTestResults: List<SpeedTestResult>
    ) : MapEvent()
}
