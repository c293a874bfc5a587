/*
 * Builds TriggerSource objects from TriggerType values or raw strings, pairing each trigger with
 * the data source that feeds it. Most data sources are created lazily and stored on the service
 * locator the first time a trigger needs them, so later triggers of a related type reuse the same
 * instance; for example WIFI_ON and WIFI_OFF both read one WifiOnOffDataSource. Some data sources
 * come straight from service locator methods instead and are not cached here. createTriggers
 * parses strings and hands each type to createTrigger, which dispatches on the type and either
 * calls the private getters or runs an inline cache-or-create expression.
 */
package app.trigger2

import app.data.AppVisibilityRepository
import app.data.AudioDataSource
import app.data.BatteryDataSource
import app.data.CellDataSource as CellTriggerDataSource
import app.data.CellularConnectedDataSource as CellularConnectedStateDataSource
import app.data.DeviceBootJobTrigger
import app.data.DeviceConnectionRepository
import app.data.DeviceShutdownJobTrigger
import app.data.LocationExpiredTrigger
import app.data.LocationImprovedTrigger
import app.data.LocationSettingsTrigger as LocationSettingsUpdatedDataSource
import datasource.NetworkBroadcastDataSource
import datasource.NetworkCallbackDataSource
import app.data.PowerDataSource
import app.data.WifiConnectedTrigger as WifiConnectedStateDataSource
import app.data.WifiOnOffTrigger as WifiOnOffDataSource
import app.data.WifiScanJobTrigger
import app.device.BaseSdkApplication as ServiceLocator
import app.style.StyleResources
import app.trigger.TriggerSource

/**
 * The factory keeps no state of its own; every cached data source lives in a field of the service
 * locator, so two factories built on the same locator share them.
 */
class TriggerFactory(private val serviceLocator: ServiceLocator) {

    /**
     * Public so a location settings trigger can be built directly as well as through createTrigger
     * for the four LOCATION_ENABLED and LOCATION_DISABLED types; all of them reuse one cached data
     * source and differ only in the type passed in.
     */
    fun createLocationSettingsTrigger(locationSettingsTriggerType: LocationSettingsTriggerType): LocationSettingsTrigger {
        // The repository is fetched and the data source built only on the first call; after that
        // the field is non-null and this block is skipped.
        if (serviceLocator.locationSettingsUpdatedDataSource == null) {
            val locationSettingsRepository = serviceLocator.locationSettingsRepository()
            serviceLocator.locationSettingsUpdatedDataSource =
                    LocationSettingsUpdatedDataSource(locationSettingsRepository)
        }

        // The non-null assertion reads the field assigned just above, or by an earlier call.
        return LocationSettingsTrigger(
                locationSettingsTriggerType = locationSettingsTriggerType,
                dataSource = serviceLocator.locationSettingsUpdatedDataSource!!
        )
    }

    /**
     * Same cache-on-first-use pattern, built from the network state repository and the network
     * event stabiliser; WIFI_ON and WIFI_OFF both get this one instance.
     */
    private fun getWifiOnOffDataSource(): WifiOnOffDataSource {
        if (serviceLocator.wifiOnOffTriggerDataSource == null) {
            serviceLocator.wifiOnOffTriggerDataSource =
                    WifiOnOffDataSource(serviceLocator.networkStateRepository(), serviceLocator.networkEventStabiliser())
        }
        return serviceLocator.wifiOnOffTriggerDataSource!!
    }


    /**
     * Shared by WIFI_CONNECTED_TO_SSID, WIFI_CONNECTED and WIFI_DISCONNECTED, which differ only in
     * the trigger type and whether an SSID matcher is supplied.
     */
    private fun getWifiConnectedStateDataSource(): WifiConnectedStateDataSource {
        if (serviceLocator.wifiConnectedStateTriggerDataSource == null) {
            serviceLocator.wifiConnectedStateTriggerDataSource = WifiConnectedStateDataSource(
                    serviceLocator.networkStateRepository(),
                    serviceLocator.networkEventStabiliser())
        }
        return serviceLocator.wifiConnectedStateTriggerDataSource!!
    }

    /**
     * Shared by CELLULAR_CONNECTED and CELLULAR_DISCONNECTED, and built from the same network
     * state repository and stabiliser as the Wi-Fi sources, though it is a separate cached
     * instance.
     */
    private fun getCellularConnectedStateDataSource(): CellularConnectedStateDataSource {
        if (serviceLocator.cellularConnectedStateTriggerDataSource == null) {
            serviceLocator.cellularConnectedStateTriggerDataSource =
                    CellularConnectedStateDataSource(serviceLocator.networkStateRepository(), serviceLocator.networkEventStabiliser())
        }
        return serviceLocator.cellularConnectedStateTriggerDataSource!!
    }

    /**
     * Two-level lazy creation: the visibility repository is created first if absent, then the data
     * source is built around it; the order matters because the constructor call asserts that the
     * repository is non-null.
     */
    private fun getAppLifecycleDataSource(): AppLifecycleDataSource {
        if (serviceLocator.appLifecycleTriggerDataSource == null) {
            // The repository is only created when the data source is missing, and only if the
            // locator holds none yet, so a repository already stored there is reused rather than
            // replaced.
            if (serviceLocator.appVisibilityRepository == null) {
                serviceLocator.appVisibilityRepository = AppVisibilityRepository()
            }
            serviceLocator.appLifecycleTriggerDataSource = AppLifecycleDataSource(serviceLocator.appVisibilityRepository!!)
        }
        return serviceLocator.appLifecycleTriggerDataSource!!
    }

    // Returns null when no trigger type is given.
    fun createTrigger(triggerType: TriggerType?): TriggerSource? =
            when (triggerType) {
                // WIFI_ON and WIFI_OFF produce the same trigger class and data source, told apart
                // only by the ON or OFF type.
                TriggerType.WIFI_ON -> WifiOnTrigger(
                        wifiOnTriggerType = WifiOnTriggerType.ON,
                        dataSource = getWifiOnOffDataSource())
                TriggerType.WIFI_OFF -> WifiOnTrigger(
                        wifiOnTriggerType = WifiOnTriggerType.OFF,
                        dataSource = getWifiOnOffDataSource())
                // The SSID matcher is read from the locator; if absent, a StyleResources instance
                // is created, stored through also, and passed on. The right side of the elvis runs
                // only when the field is null, so later SSID triggers reuse that instance.
                TriggerType.WIFI_CONNECTED_TO_SSID -> WifiConnectedTrigger(
                        wifiConnectedTriggerType = WifiConnectedTriggerType.CONNECTED_TO_SSID,
                        dataSource = getWifiConnectedStateDataSource(),
                        ssidRegex = serviceLocator.wifiSsidMatcher ?:
                                StyleResources().also {
                                    serviceLocator.wifiSsidMatcher = it
                                })
                // Unlike the SSID variant, the plain connected and disconnected triggers pass null
                // as the matcher and never read or create the cached one.
                TriggerType.WIFI_CONNECTED -> WifiConnectedTrigger(
                        wifiConnectedTriggerType = WifiConnectedTriggerType.CONNECTED,
                        dataSource = getWifiConnectedStateDataSource(),
                        ssidRegex = null)
                TriggerType.WIFI_DISCONNECTED -> WifiConnectedTrigger(
                        wifiConnectedTriggerType = WifiConnectedTriggerType.DISCONNECTED,
                        dataSource = getWifiConnectedStateDataSource(),
                        ssidRegex = null)
                // Both cellular subtypes go through the shared getter, so building both creates
                // the data source once.
                TriggerType.CELLULAR_CONNECTED -> CellularConnectedTrigger(
                        cellularConnectedTriggerType = CellularConnectedTriggerType.CONNECTED,
                        dataSource = getCellularConnectedStateDataSource())

                TriggerType.CELLULAR_DISCONNECTED -> CellularConnectedTrigger(
                        cellularConnectedTriggerType = CellularConnectedTriggerType.DISCONNECTED,
                        dataSource = getCellularConnectedStateDataSource())

                // Boot and shutdown data sources are built with no arguments and cached with the
                // same elvis-and-also pattern; the first trigger of each kind creates the
                // instance.
                TriggerType.DEVICE_BOOT -> DeviceBootTrigger(
                        dataSource = serviceLocator.deviceBootTriggerDataSource ?:
                                DeviceBootJobTrigger().also {
                                    serviceLocator.deviceBootTriggerDataSource = it
                                })
                TriggerType.DEVICE_SHUTDOWN -> DeviceShutdownTrigger(
                        dataSource = serviceLocator.deviceShutdownTriggerDataSource ?:
                                DeviceShutdownJobTrigger().also {
                                    serviceLocator.deviceShutdownTriggerDataSource = it
                                })

                // POWER_CONNECTED and POWER_DISCONNECTED read and write the same locator field, so
                // whichever is built first creates the PowerDataSource from the application and
                // the other reuses it.
                TriggerType.POWER_CONNECTED -> PowerConnectedTrigger(
                        powerConnectedTriggerType = PowerConnectedTriggerType.CONNECTED,
                        dataSource = serviceLocator.powerConnectedStateTriggerDataSource ?:
                                PowerDataSource(serviceLocator.application).also {
                                    serviceLocator.powerConnectedStateTriggerDataSource = it
                                })

                TriggerType.POWER_DISCONNECTED -> PowerConnectedTrigger(
                        powerConnectedTriggerType = PowerConnectedTriggerType.DISCONNECTED,
                        dataSource = serviceLocator.powerConnectedStateTriggerDataSource ?:
                                PowerDataSource(serviceLocator.application).also {
                                    serviceLocator.powerConnectedStateTriggerDataSource = it
                                })

                // Battery LOW and OK share one cached BatteryDataSource in the same way as the
                // power pair above.
                TriggerType.BATTERY_LOW -> BatteryStateTrigger(
                        batteryStateTriggerType = BatteryStateTriggerType.LOW,
                        dataSource = serviceLocator.batteryStateTriggerDataSource ?:
                                BatteryDataSource(serviceLocator.application).also {
                                    serviceLocator.batteryStateTriggerDataSource = it
                                })

                TriggerType.BATTERY_OK -> BatteryStateTrigger(
                        batteryStateTriggerType = BatteryStateTriggerType.OK,
                        dataSource = serviceLocator.batteryStateTriggerDataSource ?:
                                BatteryDataSource(serviceLocator.application).also {
                                    serviceLocator.batteryStateTriggerDataSource = it
                                })

                // Screen and call state data sources come straight from locator methods with no
                // caching here, so whether instances are reused depends on those methods.
                TriggerType.SCREEN_ON -> ScreenStateTrigger(
                        screenStateTriggerType = ScreenStateTriggerType.SCREEN_ON,
                        dataSource = serviceLocator.screenDataSource())

                TriggerType.SCREEN_OFF -> ScreenStateTrigger(
                        screenStateTriggerType = ScreenStateTriggerType.SCREEN_OFF,
                        dataSource = serviceLocator.screenDataSource())

                TriggerType.ON_CALL -> CallStateTrigger(
                        callStateTriggerType = CallStateTriggerType.ON_CALL,
                        dataSource = serviceLocator.callStateDataSource())

                TriggerType.NOT_ON_CALL -> CallStateTrigger(
                        callStateTriggerType = CallStateTriggerType.NOT_ON_CALL,
                        dataSource = serviceLocator.callStateDataSource())

                // The six audio types share one branch: the matching AudioStateTriggerType is
                // found by its triggerType field and paired with a single cached AudioDataSource.
                TriggerType.AUDIO_ON_CALL,
                TriggerType.AUDIO_NOT_ON_CALL,
                TriggerType.AUDIO_ON_TELEPHONY_CALL,
                TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL,
                TriggerType.AUDIO_ON_VOIP_CALL,
                TriggerType.AUDIO_NOT_ON_VOIP_CALL -> {
                    // first throws NoSuchElementException if no AudioStateTriggerType constant
                    // maps back to this TriggerType, so each listed case needs a matching
                    // constant; the same holds for every lookup of this form below.
                    val preparedTrigger = AudioStateTriggerType
                            .values().first { it.triggerType == triggerType }
                    // The audio data source is built from the audio manager, SDK info and executor
                    // only on first use; later audio triggers of any of the six types receive that
                    // same instance.
                    AudioStateTrigger(
                            audioStateTriggerType = preparedTrigger,
                            dataSource = serviceLocator.audioStateTriggerDataSource ?: AudioDataSource(
                                    audioManager = serviceLocator.audioManager(),
                                    deviceSdk = serviceLocator.deviceSdk(),
                                    executor = serviceLocator.executor()
                            ).also {
                                serviceLocator.audioStateTriggerDataSource = it
                            })
                }

                // The improved and expired location triggers use separate cached data sources,
                // each built from the same location repository and validator.
                TriggerType.LOCATION_HAS_IMPROVED -> LocationTrigger(
                        locationTriggerType = LocationTriggerType.LOCATION_HAS_IMPROVED,
                        dataSource = serviceLocator.locationHasImprovedDataSource ?: LocationImprovedTrigger(
                                locationRepository = serviceLocator.locationRepository(),
                                locationValidator = serviceLocator.locationValidator()
                        ).also {
                            serviceLocator.locationHasImprovedDataSource = it
                        })

                TriggerType.LOCATION_EXPIRED -> LocationTrigger(
                        locationTriggerType = LocationTriggerType.LOCATION_EXPIRED,
                        dataSource = serviceLocator.locationExpiredDataSource ?: LocationExpiredTrigger(
                                locationRepository = serviceLocator.locationRepository(),
                                locationValidator = serviceLocator.locationValidator()
                        ).also {
                            serviceLocator.locationExpiredDataSource = it
                        })
                // Delegates to the public builder, so these four types share the location settings
                // data source with direct calls to createLocationSettingsTrigger.
                TriggerType.LOCATION_ENABLED_MANDATORY -> createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY)
                TriggerType.LOCATION_ENABLED_OPTIONAL -> createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL)
                TriggerType.LOCATION_DISABLED_MANDATORY -> createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY)
                TriggerType.LOCATION_DISABLED_OPTIONAL -> createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL)
                // Lifecycle, foreground and background triggers all receive the single
                // AppLifecycleDataSource from the getter above.
                TriggerType.APP_LIFECYCLE -> AppLifecycleTrigger(
                        dataSource = getAppLifecycleDataSource()
                )
                TriggerType.APP_FOREGROUND -> AppForegroundTrigger(
                        dataSource = getAppLifecycleDataSource()
                )
                TriggerType.APP_BACKGROUND -> AppBackgroundTrigger(
                        dataSource = getAppLifecycleDataSource()
                )
                // The standby bucket types map to their AppStandbyBucketTriggerType by the same
                // first-match lookup and share one AppStandbyDataSource built from the system
                // status.
                TriggerType.APP_BUCKET_ACTIVE,
                TriggerType.APP_BUCKET_WORKING_SET,
                TriggerType.APP_BUCKET_FREQUENT,
                TriggerType.APP_BUCKET_RARE,
                TriggerType.APP_BUCKET_RESTRICTED -> {
                    val preparedTrigger = AppStandbyBucketTriggerType
                            .values().first { it.triggerType == triggerType }

                    AppStandbyBucketTrigger(
                            dataSource = serviceLocator.appStandbyBucketDataSource ?: AppStandbyDataSource(
                                    serviceLocator.systemStatus()
                            ).also {
                                serviceLocator.appStandbyBucketDataSource = it
                            },
                            appStandbyBucketTriggerType = preparedTrigger)
                }

                // The thirteen network generation types map to a NetworkGenerationTriggerType;
                // their data source comes from a locator method rather than from a field cached
                // here.
                TriggerType.TWO_G_CONNECTED,
                TriggerType.TWO_G_DISCONNECTED,
                TriggerType.THREE_G_CONNECTED,
                TriggerType.THREE_G_DISCONNECTED,
                TriggerType.FOUR_G_CONNECTED,
                TriggerType.FOUR_G_DISCONNECTED,
                TriggerType.FIVE_G_CONNECTED,
                TriggerType.FIVE_G_DISCONNECTED,
                TriggerType.FIVE_G_AVAILABLE,
                TriggerType.FIVE_G_MMWAVE_ENABLED,
                TriggerType.FIVE_G_MMWAVE_DISABLED,
                TriggerType.FIVE_G_STANDALONE_CONNECTED,
                TriggerType.FIVE_G_STANDALONE_DISCONNECTED -> {
                    val preparedTrigger = NetworkGenerationTriggerType.values()
                            .first { it.triggerType == triggerType }
                    NetworkGenerationTrigger(
                            networkGenerationTriggerType = preparedTrigger,
                            dataSource = serviceLocator.networkGenerationDataSource()
                    )
                }

                // The five cell technology types share one cached CellTriggerDataSource built from
                // the telephony repository; the trigger takes its type and data source
                // positionally, type first.
                TriggerType.CDMA_CELL,
                TriggerType.WCDMA_CELL,
                TriggerType.GSM_CELL,
                TriggerType.NR_CELL,
                TriggerType.LTE_CELL -> {
                    val preparedTrigger = CellTriggerType.values()
                            .first { it.triggerType == triggerType }
                    CellTrigger(preparedTrigger,
                            serviceLocator.cellTriggerDataSource ?: CellTriggerDataSource(
                                    telephonyRepository = serviceLocator.telephonyRepository()
                            ).also {
                                serviceLocator.cellTriggerDataSource = it
                            })
                }

                // Both network connected types share one cached data source whose implementation
                // depends on the platform version.
                TriggerType.NETWORK_CONNECTED,
                TriggerType.NETWORK_DISCONNECTED -> {
                    val preparedTrigger = NetworkConnectedTriggerType.values()
                            .first { it.triggerType == triggerType }
                    // The braced lambda is invoked at once so the if/else can pick an
                    // implementation, and it runs only when the cache is empty; once stored, that
                    // implementation is handed to every later network connected trigger.
                    NetworkConnectedTrigger(preparedTrigger,
                            serviceLocator.networkConnectedTriggerDataSource ?: {
                                // On Nougat and later the callback-based source is built with the
                                // device connection repository; earlier versions get the
                                // broadcast-based source, which takes the application context
                                // instead.
                                if (serviceLocator.deviceSdk().isAtLeastNougat()) {
                                    NetworkCallbackDataSource(
                                            networkStateRepository = serviceLocator.networkStateRepository(),
                                            stateDebouncer = serviceLocator.networkEventStabiliser(),
                                            deviceConnectionRepository = serviceLocator.deviceConnectionRepository()
                                    )
                                } else {
                                    NetworkBroadcastDataSource(
                                            networkStateRepository = serviceLocator.networkStateRepository(),
                                            stateDebouncer = serviceLocator.networkEventStabiliser(),
                                            context = serviceLocator.application.applicationContext
                                    )
                                }
                            }().also {
                                serviceLocator.networkConnectedTriggerDataSource = it
                            })
                }
                // CONNECTION_CHANGED is a single type but still goes through the enum lookup, so a
                // ConnectionChangedTriggerType constant must map back to it or first throws.
                TriggerType.CONNECTION_CHANGED -> {
                    val preparedTrigger = ConnectionChangedTriggerType.values()
                            .first { it.triggerType == triggerType }
                    // Built from the same three locator methods the network sources use, but
                    // cached in its own field, so it is a separate instance from the network
                    // connected source.
                    ConnectionChangedTrigger(
                            connectionChangedTriggerType = preparedTrigger,
                            dataSource = serviceLocator.connectionChangedDataSource ?: NetworkConnectionTrigger(
                                    deviceConnectionRepository = serviceLocator.deviceConnectionRepository(),
                                    networkStateRepository = serviceLocator.networkStateRepository(),
                                    networkEventStabiliser = serviceLocator.networkEventStabiliser()
                            ).also {
                                serviceLocator.connectionChangedDataSource = it
                            })
                }

                // WIFI_SCAN always uses the WIFI_SCAN_AVAILABLE subtype, with a no-argument
                // WifiScanJobTrigger cached on first use.
                TriggerType.WIFI_SCAN -> WifiScanTrigger(
                        wifiScanTriggerType = WifiScanTriggerType.WIFI_SCAN_AVAILABLE,
                        dataSource = serviceLocator.wifiScanTriggerDataSource ?:
                                WifiScanJobTrigger().also {
                                    serviceLocator.wifiScanTriggerDataSource = it
                                })
                // A when used as an expression over the nullable enum must be exhaustive, so
                // adding a TriggerType constant without a branch here fails to compile rather than
                // falling through.
                null -> null
            }

    /**
     * Converts each raw string with TriggerType.fromString and keeps only the non-null results in
     * input order; an empty list gives an empty list, and duplicate strings give separate trigger
     * objects that share the same cached data sources.
     */
    fun createTriggers(rawTriggerValues: List<String>): ArrayList<TriggerSource> {
        val triggerSourceList = arrayListOf<TriggerSource>()
        for (rawTriggerValue in rawTriggerValues) {
            // createTrigger returns null only for a null type, since every non-null branch builds
            // a trigger, so only strings that fromString turns into null are skipped.
            createTrigger(TriggerType.fromString(rawTriggerValue))?.let {
                triggerSourceList.add(it)
            }
        }
        return triggerSourceList
    }
}
