/*
 * Koin factory definition that builds MapAndStatsViewModel by resolving its five collaborators by
 * type from the requesting scope.
 */
package app.di

import location.LocationRepository
import app.maps.MapPreferences
import app.mapstats.MapAndStatsViewModel
import net.syrovel.LocationLiveData
import org.koin.core.parameter.ParametersHolder as ParamsHolder
import permission.fragment.PermissionChecker
import org.koin.core.scope.Scope as Scope2
import app.speedtest.dao.HistoryDao

object ViewModelDefinition {
    /**
     * Ignores the parameters and uses no qualifiers, so each dependency must be registered
     * unqualified. HistoryDao is passed in as the results puller, and a missing definition makes
     * Koin throw when this factory runs.
     */
    val instance: (Scope2, ParamsHolder) -> MapAndStatsViewModel = { scope, _ ->
        MapAndStatsViewModel(
            permissionChecker = scope.get<PermissionChecker>(PermissionChecker::class, null, null),
            locationRepository = scope.get<LocationRepository>(LocationRepository::class, null, null),
            locationSettingsDataSource = scope.get<LocationLiveData>(LocationLiveData::class, null, null),
            preferencesManager = scope.get<MapPreferences>(MapPreferences::class, null, null),
            speedtestResultPuller = scope.get<HistoryDao>(HistoryDao::class, null, null)
        )
    }
}
