/*
 * Gathers one sub-configuration for each measurement area into a single value, and builds a
 * complete default from literals and shared constants. Defaults.createDefault builds the score
 * settings first and nests them inside the speed-test settings. It reads the default test size
 * once and passes it to both the download entry and the upload entry. It then fills all fifteen
 * constructor properties. Nothing is cached: each call constructs new config objects, including a
 * new empty JSONObject and new ArrayLists. Constants such as TestDefaults.ICMP_TEST_SERVERS are
 * passed by reference.
 */
package app.config3

import c9.TestDefaults
import app.sdk.DataUsageLimitsDefaults
import app.sdk.SdkDataUsageLimits
import org.json.JSONObject

/**
 * The constructor has no default values, so every caller must supply all fifteen properties.
 * Because this is a data class, equals, hashCode, toString and copy are generated from all fifteen
 * properties. Replacing a single area therefore goes through copy, for example
 * config.copy(cellConfig = ...), which keeps the other fourteen properties as they are.
 */
data class MeasurementConfig(
    val backgroundConfig: BackgroundConfig,
    val locationConfig: LocationConfig,
    val udpConfig: UdpConfig,
    val speedTestConfig: SpeedTestConfig,
    val videoConfig: VideoConfig,
    val reflectionConfig: ReflectionConfig,
    val traceRouteConfig: TraceRouteConfig,
    val dataLimitsConfig: DataLimitsConfig,
    val throughputTestConfig: ThroughputTestConfig,
    val serverResponseTestConfig: ServerResponseTestConfig,
    val icmpTestConfig: IcmpTestConfig,
    val cellConfig: CellConfig,
    val sdkDataUsageLimits: SdkDataUsageLimits,
    val wifiScanConfig: WifiScanConfig,
    val connectivityAssistantConfig: ConnectivityAssistantConfig
) {

    object Defaults {
        // Builds the built-in default measurement configuration.
        @JvmStatic
        fun createDefault(): MeasurementConfig {
            // Built as a local first because it is passed as the last argument of SpeedTestConfig
            // below. Its arguments are positional, so the six leading numbers are matched to
            // parameters only by position. The three endpoint lists are kept in the order written,
            // so anything that walks a list reaches PRIMARY first. The download list has three
            // entries, the backup list has two and the server list has five.
            val scoreConfigDefault = ScoreConfig(
                90,
                415,
                415,
                95,
                80,
                50,
                "max_latency_threshold",
                listOf(DownloadEndpoints.PRIMARY, DownloadEndpoints.SECONDARY, DownloadEndpoints.TERTIARY),
                listOf(BackupEndpoints.PRIMARY, BackupEndpoints.SECONDARY),
                listOf(
                    ServerEndpoints.PRIMARY,
                    ServerEndpoints.SECONDARY,
                    ServerEndpoints.TERTIARY,
                    ServerEndpoints.QUATERNARY,
                    ServerEndpoints.QUINARY
                )
            )
            // Read once and handed to both the DownloadTestEntry and the UploadTestEntry, so the
            // two throughput directions start with the same test size.
            val defaultTestSize = TestDefaults.DEFAULT_TEST_SIZE
            // Named arguments are used only at this top level; every nested constructor below
            // takes positional arguments. Many neighbouring parameters share a type, such as runs
            // of Long in LocationConfig and VideoConfig or runs of Int in IcmpTestConfig.
            // Reordering those parameters would therefore still compile but would silently shift
            // values into the wrong fields. The trace-route, server-response and
            // connectivity-assistant lists start empty. The throughput config starts with exactly
            // one download entry and one upload entry, held in mutable ArrayLists created fresh on
            // each call.
            return MeasurementConfig(
                backgroundConfig = BackgroundConfig(
                    false,
                    "(?<=nrState=)(.*?)(?=\\W)",
                    true,
                    "https://api64.ipify.org?format=txt",
                    500,
                    400,
                    1,
                    3600000L,
                    604800000L,
                    true,
                    false,
                    false,
                    0
                ),
                locationConfig = LocationConfig(
                    600000L, 30L, 10000L, 2000L, 10000L, 2000L, 1, 300L, false, 10000L, 5L, 0
                ),
                udpConfig = UdpConfig(
                    0,
                    listOf(UdpTargets.PRIMARY, UdpTargets.SECONDARY),
                    true
                ),
                speedTestConfig = SpeedTestConfig(
                    5000, 10000, 5000, 5000, 4, 0L, 5000, 5, 20000, 3000, 50L, 5000, 10000, 4, 0L, 5000, 0,
                    1024, 0, 1024, scoreConfigDefault
                ),
                videoConfig = VideoConfig(
                    4000,
                    4000,
                    30000,
                    15000,
                    30000L,
                    0L,
                    30000L,
                    30000L,
                    30000L,
                    listOf(
                        VideoTestSources.PRIMARY,
                        VideoTestSources.SECONDARY,
                        VideoTestSources.TERTIARY,
                        VideoTestSources.QUATERNARY
                    ),
                    0L,
                    "https://www.youtube.com/get_video_info?html5=1&c=TVHTML5&cver=7.20201028&video_id=%s",
                    false,
                    3,
                    InnertubeContext(
                        "https://www.youtube.com/youtubei/v1/player",
                        "",
                        "WEB",
                        "2.20200720.00.02",
                        "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36"
                    ),
                    "https://consent.youtube.com/s",
                    "var\\s+ytInitialPlayerResponse\\s*=\\s*(\\{.*\\});(\\s*var\\s+meta\\s*=|</script>)",
                    "<input type=\"hidden\"\\sname=\"(\\w+)\"\\svalue=\"([^\"]*)\">",
                    AdaptiveConfig(
                        10000, 25000, 25000, 0.7f, 10000000L, 2000, 0, 3900000L, 160000L, 1300000L, 1500000L,
                        5000000L, 5000000L, 5000000L, 10000000L, 3000L, 0L, 58000L, false
                    ),
                    "https://video-manifest-stag.example"
                ),
                reflectionConfig = ReflectionConfig(JSONObject()),
                traceRouteConfig = TraceRouteConfig(
                    emptyList(),
                    30,
                    3,
                    100L,
                    1000L
                ),
                dataLimitsConfig = DataLimitsConfig(0L, 0L, 500L),
                throughputTestConfig = ThroughputTestConfig(
                    arrayListOf(
                        DownloadTestEntry(
                            "https://downloads.example/download/testfile",
                            25000L,
                            0L,
                            defaultTestSize
                        )
                    ),
                    arrayListOf(
                        UploadTestEntry(
                            "https://upload-west.example/uploadfile",
                            "PUT",
                            25000L,
                            0,
                            0L,
                            defaultTestSize
                        )
                    )
                ),
                serverResponseTestConfig = ServerResponseTestConfig(
                    ArrayList(),
                    1,
                    20,
                    10000L,
                    20,
                    "server-response.example"
                ),
                icmpTestConfig = IcmpTestConfig(
                    "www.google.com",
                    TestDefaults.ICMP_TEST_SERVERS,
                    5,
                    10000L,
                    56,
                    1000,
                    "",
                    false,
                    200,
                    5000,
                    30,
                    60000,
                    3,
                    0,
                    "255.255.255.255",
                    "/128",
                    1,
                    1,
                    false,
                    false
                ),
                cellConfig = CellConfig(0L, 0L, 10000L),
                sdkDataUsageLimits = SdkDataUsageLimits(0L, 0L, DataUsageLimitsDefaults.DEFAULT_APP_STATUS_MODE),
                wifiScanConfig = WifiScanConfig(10, 600000L, false, -1, -1),
                connectivityAssistantConfig = ConnectivityAssistantConfig(emptyList())
            )
        }
    }
}
