/*
 * Declares the coverage map's Koin bindings. A single entry yields one shared instance per Koin
 * container, while a factory entry builds a new repository or view model on every get(). Each
 * get() resolves by the requested type, so the view model's eight arguments come from these
 * bindings or from other loaded modules.
 */
package app.di

import app.device.DeviceSdk
import app.maps.MapPreferences
import coveragemap.CoverageMapViewModel
import location.LocationRepository
import mapper.NetworkTypeLabelMapper
import mapper.NetworkTypeRequestMapper
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import net.syrovel.LocationLiveData
import org.koin.dsl.module
import permission.fragment.FragmentPermissionChecker
import permission.fragment.PermissionChecker
import repository.CityRepository
import repository.CoverageApi
import repository.MapConfigRepository
import repository.NetworksRepository
import uc.FilterTileProvider

/**
 * The coverage map's objects: its view model with its repositories, the tile provider and the
 * permission and location sources.
 */
object CoverageMapModule {

    val module = module {
        single<PermissionChecker> { FragmentPermissionChecker(get(), DeviceSdk()) }
        single { LocationLiveData(Application.getInstance()) }
        // The map URL is read from the string resource only when this single is first created.
        single { CoverageApi(MapPreferences.prefs(), Application.getInstance().getString(R.string.coverage_map_url)) }
        single { FilterTileProvider(get(), NetworkTypeRequestMapper()) }
        single { MapConfigRepository() }
        factory { LocationRepository(get()) }
        factory { CityRepository(get()) }
        factory { NetworksRepository(get()) }
        factory {
            CoverageMapViewModel(
                get(), get(), get(), NetworkTypeLabelMapper(), NetworkTypeRequestMapper(), get(), get(), get()
            )
        }
    }
}
