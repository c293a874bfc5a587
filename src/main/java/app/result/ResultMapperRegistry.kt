package app.result

import app.common.ErrorLogger
import job.JobResult
import json.JsonUtils
import org.json.JSONObject
import app.connectivity.assistant.ConnectivityAssistantJobResultSerializer
import r9.ConnectionInfoFlusher

class ResultMapperRegistry {

    /**
     * Each mapper is built once here and shared for the registry's lifetime.
     */
    val coreResultMapper = CoreResultMapper(ThroughputResultMapper(0))
    val dailyResultMapper = DailyResultMapper(0)
    val udpProgressResultMapper = UdpProgressResultMapper()
    val latencyResultMapper = LatencyResultMapper(ErrorLogger())

    val downloadResultMapper = DownloadResultMapper()
    val uploadResultMapper = UploadResultMapper()
    val videoResultMapper = VideoResultMapper()
    /**
     * Mode 0 selects the public IP mapping. Any other value selects Wi-Fi scan mapping, as at
     * wifiScanResultMapper.
     */
    val publicIpResultMapper = IpWifiResultMapper(0)
    val reflectionResultMapper = ReflectionResultMapper()
    val tracerouteProgressResultMapper = TracerouteProgressResultMapper()
    val throughputDownloadJobResultMapper = ThroughputDownloadJobResultMapper()
    /**
     * Same class as the one wrapped by coreResultMapper, built with a different constructor
     * argument.
     */
    val throughputUploadJobResultMapper = ThroughputResultMapper(1)
    val throughputServerResponseJobResultMapper = ThroughputServerResponseJobResultMapper()
    val schedulerInfoResultMapper = SchedulerInfoResultMapper()
    val flushConnectionInfoJobResultMapper = FlushConnectionInfoJobResultMapper(ConnectionInfoFlusher())
    val icmpJobResultMapper = IcmpJobResultMapper()
    val wifiScanResultMapper = WifiScanResultMapper(IpWifiResultMapper(1))
    internal val connectivityAssistantJobResultMapper = ConnectivityAssistantJobResultSerializer(JsonUtils())

    /** The mapper of each speed-test job type; other job ids have none. */
    private val speedTestMappers: Map<String, BaseResultMapper<*>> by lazy {
        mapOf("LATENCY" to latencyResultMapper, "DOWNLOAD_SPEED" to downloadResultMapper, "UPLOAD_SPEED" to uploadResultMapper,
            "PUBLIC_IP" to publicIpResultMapper)
    }

    /** The mapper of each job type whose results its task keeps; other job types' results are not kept. */
    val jobResultMappers: Map<String, BaseResultMapper<out JobResult>> by lazy {
        mapOf("THROUGHPUT_ICMP" to icmpJobResultMapper, "THROUGHPUT_SERVER_RESPONSE" to throughputServerResponseJobResultMapper,
            "THROUGHPUT_DOWNLOAD" to throughputDownloadJobResultMapper, "THROUGHPUT_UPLOAD" to throughputUploadJobResultMapper,
            "VIDEO" to videoResultMapper, "DOWNLOAD_SPEED" to downloadResultMapper, "PUBLIC_IP" to publicIpResultMapper, "CORE" to coreResultMapper,
            "CONNECTIVITY_ASSISTANT" to connectivityAssistantJobResultMapper)
    }

    /** The result a job of type [jobId] sent as [json] (a CORE result as its snapshots), or null for a job type with no mapper. */
    fun fromJson(jobId: String, json: String): Any? =
        if (jobId == "CORE") coreResultMapper.toSnapshotsResult(JSONObject(json)) else speedTestMappers[jobId]?.reverseMap(JSONObject(json))
}
