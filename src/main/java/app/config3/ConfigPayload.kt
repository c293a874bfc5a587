package app.config3

/**
 * A config as the back end serves it: its identity and the measurement and scheduler parts.
 * [source] is the JSON it was read from, which is what the repository keeps; [apiConfig] names its endpoints.
 */
data class ConfigPayload(
    val lastModifiedAt: String,
    val metaId: Int,
    val configId: Int,
    val configHash: String,
    val cohortId: String,
    val measurementConfig: MeasurementConfig,
    val taskSchedulerConfig: TaskSchedulerConfig,
    val source: String = "",
    val apiConfig: ApiConfig = ApiConfig(),
    val telephonyConfig: TelephonyConfig = TelephonyConfig(),
    val nrSettings: NrSettings = NrSettings()
)
