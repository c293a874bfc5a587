package app.di

import location.LocationRepository
import mapdata.MapPreferences
import app.mapstats.MapAndStatsViewModel
import monitor.NetworkMonitor
import parameters.ParamsHolder
import permission.fragment.PermissionChecker
import scope.Scope2
import speedtest.SpeedTestRepository

object ViewModelDefinition {
    /**
     * Each dependency is resolved by class alone with a null qualifier. Any of these types missing
     * from the scope makes building the view model fail.
     */
    val instance: (Scope2, ParamsHolder) -> MapAndStatsViewModel = { scope, _ ->
        MapAndStatsViewModel(
            permissionChecker = scope.get<PermissionChecker>(null, PermissionChecker::class, null),
            repository = scope.get<LocationRepository>(null, LocationRepository::class, null),
            networkMonitor = scope.get<NetworkMonitor>(null, NetworkMonitor::class, null),
            preferences = scope.get<MapPreferences>(null, MapPreferences::class, null),
            speedTestRepository = scope.get<SpeedTestRepository>(null, SpeedTestRepository::class, null)
        )
    }
}
