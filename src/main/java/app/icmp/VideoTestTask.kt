/*
 * Runs one video playback measurement as a network task and reports its result. execute picks a
 * weighted config item, derives the platform label, URL format, resource getters and live-stream
 * check from it, and builds an ExoVideoPlayer with its timeouts and monitors before calling play.
 * The calling thread then blocks on a one-shot latch until either the eventListener's measurement
 * callback or onFinish releases it. Measurement data goes from the player into eventListener, is
 * stored in measurementResult, and reportResult turns it into a result event or sends the last
 * error to resultListener.
 */
package app.icmp

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import app.media.MediaUtils
import app.common.LocationCallbackHelper
import app.checks.DependenciesChecker
import android.app.Application
import app.connectivity.ConnectionRepository
import events.EventRecorder
import app.config3.ApiSecret
import app.config.Item
import app.dependencies.Dependency
import app.dependencies.DependencyVersion
import app.device.DeviceSdk
import app.dispatch.DateTimeRepository
import transfer.Downloader
import app.exoplayer.ExoPlayerVersionChecker
import app.exoplayer.HttpDataSourceFactoryProvider
import app.exoplayer.StreamType
import app.jobresults.MeasurementEvents
import app.telemetry.JobIdFactory
import app.jobs.TwitchLiveCheck
import app.listeners.PlayerEventListenerFactory
import app.media.MediaFactory
import app.network.detect.ConnectivityProbe
import app.network.detect.ContinuousNetworkDetector
import app.services.ServiceContainer
import app.telemetry.AppUtilsMapper
import app.style.StyleResources
import app.videoconfig.VideoTestConfig
import app.videolisteners.ExoPlayerVideoListenerFactory
import app.videotest.VideoTestComponents
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import db.SharedJobDataRepository
import java.io.IOException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import live.stream.LiveVideoChecker as FacebookLiveCheck
import live.stream.LiveStreamCheck
import live.stream.ServiceHolder
import org.json.JSONException
import video.extras.ExtraResourceUrl
import video.facebook.FacebookResourceGetter
import video.measurement.BaseVideoPlayer as BasePlayer
import video.measurement.BufferTracker
import video.measurement.DefaultPlaybackRequest
import video.measurement.ExoVideoPlayer
import video.measurement.GlobalTimeoutTask
import video.measurement.PlayerLoadTimeout
import video.measurement.ResolveCallback
import video.measurement.ResourceGetter
import video.measurement.StateCallback
import video.measurement.TimedLoadTracker
import video.measurement.ValueHolder
import video.measurement.VideoEvent
import video.measurement.VideoEventListener
import video.measurement.VideoMeasurementInfo
import video.measurement.VideoMeasurementResult
import app.network.detect.CellServiceStateDetector
import video.network.PublicResultProcessor
import app.listeners.NetworkProvider as ServiceSettings
import app.listeners.ResultCallback as ServiceSettingsExtra
import app.telemetry.TrafficStatsReader as TrafficStatTagger
import video.network.TrafficStatsDetector
import video.network.TrafficStatsRunnable
import video.remote.VideoPlatformInfo
import video.remote.VideoRemoteGetter
import video.resource.NetflixResourceGetter
import video.resource.TwitchResourceGetter
import video.resource.VideoUrlMapper
import video.resource.YoutubeResourceGetter

/**
 * Also acts as the player's PlayerListener; playerMonitor is passed straight to the ExoVideoPlayer
 * that execute builds.
 */
class VideoTestTask(
    context: Application,
    testFactory: ServiceContainer,
    videoMeasurementResultMapper: StyleResources,
    dateTimeRepository: DateTimeRepository,
    sharedJobDataRepository: SharedJobDataRepository,
    jobIdFactory: JobIdFactory,
    deviceSdk: DeviceSdk,
    mediaFactory: MediaFactory?,
    exoPlayerVersionChecker: ExoPlayerVersionChecker,
    exoPlayerVideoListenerFactory: ExoPlayerVideoListenerFactory,
    exoPlayerEventListenerFactory: PlayerEventListenerFactory,
    defaultHttpDataSourceFactoryProvider: HttpDataSourceFactoryProvider,
    remoteUrlResponseMapper: AppUtilsMapper,
    liveVideoCheckerFactory: ServiceHolder,
    hostProvider: ApiSecret?,
    dependenciesChecker: DependenciesChecker,
    dependencyVersion: DependencyVersion,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: CellServiceStateDetector,
    connectionRepository: ConnectionRepository,
    private val playerMonitor: CellServiceStateDetector
) : BaseNetworkTask(context, jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository),
    BasePlayer.PlayerListener {

    /**
     * Constructor arguments are kept as fields so that execute, reportResult and the listener can
     * reach them; execute copies most of them into locals before use.
     */
    private val testFactory: ServiceContainer = testFactory
    private val resultMapper: StyleResources = videoMeasurementResultMapper
    private val dateTimeRepository: DateTimeRepository = dateTimeRepository
    private val sharedJobDataRepository: SharedJobDataRepository = sharedJobDataRepository
    private val deviceSdk: DeviceSdk = deviceSdk
    private val mediaFactory: MediaFactory? = mediaFactory
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker = exoPlayerVersionChecker
    private val exoPlayerVideoListenerFactory: ExoPlayerVideoListenerFactory =
        exoPlayerVideoListenerFactory
    private val exoPlayerEventListenerFactory: PlayerEventListenerFactory =
        exoPlayerEventListenerFactory
    private val httpDataSourceFactoryProvider: HttpDataSourceFactoryProvider =
        defaultHttpDataSourceFactoryProvider

    private val remoteUrlResponseMapper: AppUtilsMapper =
        remoteUrlResponseMapper
    private val liveVideoCheckerFactory: ServiceHolder = liveVideoCheckerFactory
    private val hostProvider: ApiSecret? = hostProvider
    private val dependenciesChecker: DependenciesChecker = dependenciesChecker
    private val dependencyVersion: DependencyVersion = dependencyVersion

    /**
     * Receives callbacks from the player built in execute; reportResult detaches it by setting the
     * player's eventListener to null.
     */
    private val eventListener: VideoEventListener = object : VideoEventListener {
        override fun onCustomEvent(event: VideoEvent) {
            "onCustomEvent: $event"
        }

        override fun onVideoError(errorMessage: String) {
            "onVideoError: $errorMessage"
            // Kept so that reportResult has a message to send through onError when no measurement
            // info ever arrives.
            lastError = errorMessage
        }

        override fun onVideoMeasurementInfo(videoMeasurementInfo: VideoMeasurementInfo) {
            // Copies every plain measurement field into a new result; the buffer statistics and
            // the last four fields are added in the two steps below.
            val result = VideoMeasurementResult().apply {
                duration = videoMeasurementInfo.durationMillis
                timeToFirstFrame = videoMeasurementInfo.timeToFirstFrame
                bufferingTime = videoMeasurementInfo.bufferingTime
                events = videoMeasurementInfo.events
                trafficEvents = videoMeasurementInfo.trafficEvents
                bufferingUpdatesEvents = videoMeasurementInfo.bufferingUpdatesEvents
                isLive = videoMeasurementInfo.isLive
                seekingTime = videoMeasurementInfo.seekingTime
                bufferingCounter = videoMeasurementInfo.bufferingCount
                playingTime = videoMeasurementInfo.playingTime
                seekingCounter = videoMeasurementInfo.seekingCount
                platform = videoMeasurementInfo.platform
                resource = videoMeasurementInfo.resource
                networkInterface = videoMeasurementInfo.networkInterface
                ip = videoMeasurementInfo.ip
                host = videoMeasurementInfo.host
                bytesReceived = videoMeasurementInfo.bytesReceived
                bytesSent = videoMeasurementInfo.bytesSent
                mime = videoMeasurementInfo.mime
                videoWidth = videoMeasurementInfo.videoWidth
                videoHeight = videoMeasurementInfo.videoHeight
                codec = videoMeasurementInfo.codec
                bitrate = videoMeasurementInfo.bitrate
                frameRate = videoMeasurementInfo.frameRate
                screenInfo = videoMeasurementInfo.screenInfo
            }
            // bufferStats may be null; the six buffer fields then keep whatever defaults
            // VideoMeasurementResult gives them.
            videoMeasurementInfo.bufferStats?.let {
                with(result) {
                    initialBufferTime = it.initialBufferTime
                    playbackRate = it.playbackRate
                    totalBufferTime = it.totalBufferTime
                    stallCount = it.stallCount
                    qualityChangeCount = it.qualityChangeCount
                    droppedFrameCount = it.droppedFrameCount
                }
            }
            result.apply {
                videoTrackCount = videoMeasurementInfo.videoTrackCount
                timeToStart = videoMeasurementInfo.timeToStart
                isRemoteUrl = videoMeasurementInfo.isRemoteUrl
                requestedQuality = videoMeasurementInfo.requestedQuality
            }.also { it ->
                measurementResult = it
            }
            "result: $measurementResult"
            // Releases the await at the end of execute, so a delivered measurement is what
            // normally lets execute go on to reporting.
            resultLatch.countDown()
        }

        override fun onVideoCurrentPositionUpdate(playbackTime: Long) {
            "onVideoCurrentPositionUpdate: $playbackTime"
            // Progress is only forwarded while a resultListener is attached; maxPlayTimeConfig
            // falls back to 0 while videoComponents is still null.
            resultListener?.let {
                it.onProgress(
                    eventType,
                    MeasurementEvents.ProgressEvent(
                        elapsedTime = elapsedTime(),
                        startTime = taskId,

                        taskName = taskName(),
                        jobType = JobType.VIDEO.name,

                        sessionId = dataEndpoint,
                        serverTime = System.currentTimeMillis(),

                        playbackTime = playbackTime,
                        maxPlayTimeConfig = videoComponents?.testLength ?: 0L
                    )
                )
            }
        }

        override fun onVideoReady() {}

        override fun onBufferingStarted() {}

        override fun onBufferingEnded() {}

        override fun onSeekStarted() {}

        override fun onSeekEnded() {}

        override fun onVideoEnded() {}

        override fun onVideoStarted() {}
    }

    /**
     * Set once in execute after the player and getters are built; read later by onFinish,
     * reportResult, onPlayerCreated and progress updates.
     */
    private var videoComponents: VideoTestComponents? = null
    /**
     * Stays null until onVideoMeasurementInfo runs; reportResult treats null as a failed test.
     */
    private var measurementResult: VideoMeasurementResult? = null
    /**
     * Count of one, so the first countDown from either onVideoMeasurementInfo or onFinish releases
     * execute, and later calls have no further effect.
     */
    private val resultLatch: CountDownLatch = CountDownLatch(1)
    private var lastError: String = "unknown"
    private val eventType: String = JobType.VIDEO.name

    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun execute(id: Long, task: String, endpoint: String, background: Boolean) {
        // Base setup runs first because testConfig, taskId and dataEndpoint used below and in
        // reportResult come from the base class.
        super.execute(id, task, endpoint, background)

        val videoConfig = testConfig.videoConfig
        val deviceSdk = this.deviceSdk
        val mediaFactory = this.mediaFactory
        val exoPlayerVersionChecker = this.exoPlayerVersionChecker
        val exoPlayerVideoListenerFactory = this.exoPlayerVideoListenerFactory
        val exoPlayerEventListenerFactory = this.exoPlayerEventListenerFactory
        val httpDataSourceFactoryProvider = this.httpDataSourceFactoryProvider
        val dateTimeRepository = this.dateTimeRepository
        val remoteUrlResponseMapper = this.remoteUrlResponseMapper
        val hostProvider = this.hostProvider
        val testFactory = this.testFactory
        val service = playerMonitor
        val context = testFactory.context
        val connectivityProbe = testFactory.networkDetector
        // The player gets its context and network detector from the service container, and
        // playerMonitor as its service.
        val videoPlayer = ExoVideoPlayer(context, service, connectivityProbe)

        val videoConfigItems: List<Item> = videoConfig.items

        // Picks an item at random, each item's weight being its share of 100
        var randomWeight =
            Random().nextInt(100) + 1

        var currentWeight = 0
        var videoConfigItemPosition = -1

        // Walks cumulative weight ranges. For weights 30, 50, 20 and a draw of 45: item 0 covers 1
        // to 30 and misses, item 1 covers 31 to 80 and matches, so index 1 is used.
        for (i in videoConfigItems.indices) {
            val configItem: Item = videoConfigItems[i]

            if (randomWeight > currentWeight && randomWeight <= currentWeight + configItem.weight) {
                videoConfigItemPosition = i
                break
            }
            currentWeight += configItem.weight
        }

        // Uses the index found above; it stays -1 if no range contained the draw.
        val videoConfigItem: Item = videoConfigItems[videoConfigItemPosition]
        val quality = videoConfigItem.quality
        val resource = videoConfigItem.resource
        val extras = videoConfigItem.extras

        // Combines the chosen item's weight, platform, resource, quality and extras with timeouts
        // and parser options shared by the whole video config.
        val videoTestConfig = VideoTestConfig(
            videoConfigItem.weight, videoConfigItem.platform, resource, quality,
            videoConfig.testLength, videoConfig.videoInfoRequestTimeout, videoConfig.globalTimeout,
            videoConfig.initialisationTimeout, videoConfig.bufferingTimeout, videoConfig.seekingTimeout,
            videoConfig.useFallback, videoConfig.parserType,
            extras
        )

        // The upper-cased platform is matched by substring in a fixed order, so the first label
        // found wins and any text not matching a label gives UNKNOWN.
        val videoProvider = videoConfigItem.platform.uppercase(Locale.US)
        var videoPlatform = "UNKNOWN"

        if (videoProvider.contains("YOUTUBE")) {
            videoPlatform = "YOUTUBE"
        } else if (videoProvider.contains("FACEBOOK")) {
            videoPlatform = "FACEBOOK"
        } else if (videoProvider.contains("NETFLIX")) {
            videoPlatform = "NETFLIX"
        } else if (videoProvider.contains("RALTATIA")) {
            videoPlatform = "RALTATIA"
        } else if (videoProvider.contains("CLOUDFRONT")) {
            videoPlatform = "CLOUDFRONT"
        } else if (videoProvider.contains("CLOUDFLARE")) {
            videoPlatform = "CLOUDFLARE"
        } else if (videoProvider.contains("GOOGLECLOUD")) {
            videoPlatform = "GOOGLECLOUD"
        } else if (videoProvider.contains("AKAMAI")) {
            videoPlatform = "AKAMAI"
        } else if (videoProvider.contains("TWITCH")) {
            videoPlatform = "TWITCH"
        }

        var urlFormat: String? = null

        // Only three labels get a URL format; every other platform leaves urlFormat null, which
        // later means the resource is played as given.
        when (videoPlatform) {
            "YOUTUBE" -> {
                urlFormat = videoConfig.youtubeUrlFormat
            }

            "FACEBOOK" -> {
                urlFormat = "https://www.facebook.com/facebook/videos/%s"
            }

            "TWITCH" -> {
                urlFormat = "%s"
            }
        }

        // Supplies the probe, network provider and callback that every getter below receives, each
        // cast to the type that getter takes.
        val getterDependencies = testFactory.videoResourceGetterFactory

        val parserType = videoConfig.parserType
        var videoResourceGetter: ResourceGetter? = null

        // Within this branch parserType chooses the getter: 4 gives TwitchResourceGetter, 5 gives
        // NetflixResourceGetter, and any other value gives YoutubeResourceGetter.
        if (videoPlatform == "YOUTUBE") {

            // Parser type 4 uses a mapper built from the configured URL pattern; the other types
            // use a default AppUtilsMapper.
            val remoteUrlMapper: AppUtilsMapper = if (parserType != 4) {
                AppUtilsMapper()
            } else {
                VideoUrlMapper(videoConfig.urlPattern)
            }

            val parserSettings = videoConfig.parserSettings
            val parserScript = videoConfig.parserScript

            if (parserType != 4) {
                if (parserType != 5) {
                    val probe = getterDependencies.playerFactory as ConnectivityProbe
                    val settings = getterDependencies.networkProvider as ServiceSettings
                    val extraSettings = getterDependencies.callback as ServiceSettingsExtra

                    videoResourceGetter =
                        YoutubeResourceGetter(
                            probe, settings, quality, extras, remoteUrlMapper,
                            extraSettings
                        )
                } else {
                    val probe = getterDependencies.playerFactory as ConnectivityProbe
                    val settings = getterDependencies.networkProvider as ServiceSettings
                    val extraSettings = getterDependencies.callback as ServiceSettingsExtra

                    videoResourceGetter =
                        NetflixResourceGetter(
                            probe, settings, quality, extras, remoteUrlMapper, parserSettings,
                            extraSettings
                        )
                }
            } else {
                // Only this getter gets the extra resource URL and the parser script.
                val extraResourceUrl = ExtraResourceUrl(videoConfig.extraResourceUrl)
                val probe = getterDependencies.playerFactory as ConnectivityProbe
                videoResourceGetter =
                    TwitchResourceGetter(
                        probe, getterDependencies.networkProvider as ServiceSettings, quality, extras,
                        remoteUrlMapper, extraResourceUrl, parserScript,
                        getterDependencies.callback as ServiceSettingsExtra
                    )
            }

        } else if (videoPlatform == "FACEBOOK") {
            // The only other platform with a resource getter; for every remaining platform
            // videoResourceGetter stays null.
            val probe = getterDependencies.playerFactory as ConnectivityProbe
            videoResourceGetter =
                FacebookResourceGetter(
                    probe, getterDependencies.networkProvider as ServiceSettings, quality,
                    getterDependencies.callback as ServiceSettingsExtra
                )
        }

        // platform and quality are read back from this object below, and it is also passed whole
        // to VideoRemoteGetter.
        val platformInfo = VideoPlatformInfo(videoPlatform, quality, resource)
        val remoteUrl = videoConfig.remoteUrlEndpoint
        val liveVideoCheckerFactory = this.liveVideoCheckerFactory
        val platform = platformInfo.platform
        var liveStreamCheck: LiveStreamCheck? = null

        // The live check depends on platform only; for platforms outside these three
        // liveStreamCheck stays null and is passed on as null.
        if (liveVideoCheckerFactory != null) {
            if (platform == "FACEBOOK") {
                liveStreamCheck =
                    FacebookLiveCheck(
                        liveVideoCheckerFactory.downloader as Downloader,
                        liveVideoCheckerFactory.connectionDetailsFetcher as LocationCallbackHelper
                    )
            } else if (platform == "YOUTUBE") {
                liveStreamCheck = MediaUtils()
            } else if (platform == "TWITCH") {
                liveStreamCheck = TwitchLiveCheck()
            }
        }

        var videoRemoteGetter: VideoRemoteGetter? = null

        // A remote getter is built only for the three platforms with a URL format and only when
        // the quality text contains ADAPTIVE or LIVE; a quality such as ADAPTIVE_720 qualifies.
        if (platform == "TWITCH" || platform == "YOUTUBE" || platform == "FACEBOOK") {
            val platformQuality = platformInfo.quality

            if (platformQuality.contains("ADAPTIVE") || platformQuality.contains("LIVE")) {
                val probe = getterDependencies.playerFactory as ConnectivityProbe
                videoRemoteGetter =
                    VideoRemoteGetter(
                        probe, getterDependencies.networkProvider as ServiceSettings,
                        remoteUrlResponseMapper, platformInfo, remoteUrl, liveStreamCheck, hostProvider,
                        getterDependencies.callback as ServiceSettingsExtra
                    )
            }
        }

        "videoConfigItem: $videoConfigItem"
        "videoTestConfig: $videoTestConfig"
        "videoPlatform: $videoPlatform"
        "urlFormat: $urlFormat"
        "videoResourceGetter: ${
            videoResourceGetter?.let { it::class.java.simpleName }
        }"
        "remoteResourceGetter: ${videoRemoteGetter?.let { VideoRemoteGetter::class.java.simpleName }}"

        // Player settings are filled in before the components are built and before play.
        // loadControlValues is a positional array holding the minimum buffer, maximum buffer,
        // buffer for playback and buffer after rebuffer values, in that order.
        videoPlayer.testLength = videoConfig.testLength
        videoPlayer.testConfig = videoTestConfig
        videoPlayer.loadControlValues = intArrayOf(
            videoConfig.minBufferMs,
            videoConfig.maxBufferMs,
            videoConfig.bufferForPlaybackMs,
            videoConfig.bufferForPlaybackAfterRebufferMs
        )
        videoPlayer.playerOptions = videoConfig.playerOptions
        videoPlayer.platform = videoPlatform
        videoPlayer.playerType = "EXO-PLAYER-API"

        // Bundles the player with the platform, resource, URL format and both getters; everything
        // after this reads them back through components or videoComponents.
        val components = VideoTestComponents(
            videoPlayer, videoPlatform, resource, urlFormat,
            videoResourceGetter, videoConfig.testLength, videoRemoteGetter
        )
        videoComponents = components

        val after: BasePlayer = components.videoTest
        "initialisePlayerReadyListener $after"

        // videoComponents was just assigned, so this cast path finds the player built above and
        // registers this task as its PlayerListener.
        val currentComponents: VideoTestComponents? = videoComponents

        val currentPlayer = currentComponents?.videoTest
        var exoVideoPlayer: ExoVideoPlayer? = null
        if (currentPlayer is ExoVideoPlayer) {
            exoVideoPlayer = currentPlayer
        }

        if (exoVideoPlayer != null) {
            exoVideoPlayer.playerListener = this
        }

        // A null URL format becomes an empty string, which makes both getter paths below unusable.
        val bandwidthSlot: String = components.urlFormat ?: ""

        val remoteResourceGetter = components.remoteResourceGetter
        // The remote getter is used only when it exists, a URL format is present and the base
        // player reports the URL as resolved remotely for this parser type and platform.
        val adaptiveHasSessionData: Boolean = remoteResourceGetter != null
                && !bandwidthSlot.isBlank()
                && BasePlayer.isUrlResolvedRemotely(parserType, components.platform)

        val componentResource = components.resource

        val valueHolder: ValueHolder

        // Both getter paths fall back to a DefaultPlaybackRequest when getResource returns null;
        // with no usable getter, the configured resource itself is wrapped as the value.
        if (adaptiveHasSessionData) {
            valueHolder = remoteResourceGetter?.getResource(componentResource, bandwidthSlot) ?: DefaultPlaybackRequest()
        } else {
            val resourceGetter = components.resourceGetter
            if (resourceGetter != null && !bandwidthSlot.isBlank()) {
                valueHolder = resourceGetter.getResource(componentResource, bandwidthSlot) ?: DefaultPlaybackRequest()
            } else {
                valueHolder = ValueHolder(componentResource)
            }
        }

        // The listener is attached before any branch below, so the error branches and play all run
        // with this task's callbacks in place.
        after.eventListener = eventListener
        after.isFinished.set(false)

        // Chooses which library check below applies; streams other than DASH and HLS skip the
        // check.
        val streamType = after.getStreamType(valueHolder)

        // Touching these classes fails when the matching ExoPlayer module is missing
        var libraryAvailable = true

        when (streamType) {
            StreamType.DASH -> {
                try {
                    val mediaId = DashMediaSource.DEFAULT_MEDIA_ID
                } catch (e: Exception) {
                    libraryAvailable = false
                }
            }

            StreamType.HLS -> {
                try {
                    val metadataType = HlsMediaSource.METADATA_TYPE_ID3
                } catch (e: Exception) {
                    libraryAvailable = false
                }
            }

            else -> {}
        }

        // The error name is built from the stream type, for example DASH_LIBRARY_UNAVAILABLE.
        if (!libraryAvailable) {
            after.reportError(streamType!!.name + "_LIBRARY_UNAVAILABLE")
            after.endTest()
        } else if (!valueHolder.isValid()) {
            val playerPlatform = after.platform
            if (BasePlayer.isUrlResolvedRemotely(after.testConfig.parserType, playerPlatform)) {
                after.reportError("EMPTY_URL_RESOLVED_REMOTELY")
                after.endTest()
            } else {
                after.reportError("EMPTY_URL")
                after.endTest()
            }
        } else {
            val playerProbe = after.connectivityProbe
            val permissionChecker = playerProbe.settings

            // When the probe's settings report disabled, the device counts as not connected
            // without querying ConnectivityManager; a missing manager or no active network also
            // counts as not connected.
            val isConnected = if (permissionChecker.isEnabled()) {
                var activeNetworkInfo: NetworkInfo? = null
                if (permissionChecker.isEnabled()) {
                    val connManager: ConnectivityManager? = playerProbe.connectivityManager
                    if (connManager != null) {
                        activeNetworkInfo = connManager.activeNetworkInfo
                    }
                }
                activeNetworkInfo != null && activeNetworkInfo.isConnected
            } else {
                false
            }

            if (!isConnected) {
                after.reportError("NO_CONNECTION")
                after.endTest()
            } else {
                val url = valueHolder.value
                Thread.currentThread().id
                Looper.myLooper()
                Looper.getMainLooper()
                // The URL and start time are recorded and onVideoStarted is fired before any
                // worker is started.
                after.videoUrl = url
                after.testStartTime = SystemClock.uptimeMillis()
                after.eventListener?.onVideoStarted()

                // A progress thread is started only when none exists or the existing one was
                // interrupted, so repeated starts reuse a live thread.
                val progressThread = after.progressThread
                if (progressThread == null || progressThread.isInterrupted) {
                    val updaterThread = Thread(after.progressUpdater)
                    after.progressThread = updaterThread
                    updaterThread.priority = Thread.MAX_PRIORITY
                    updaterThread.name = "PROGRESS-UPDATER-THREAD"
                    updaterThread.start()
                }

                // Resolves the URL in the background on the shared AsyncTask thread pool while
                // initialisation continues here.
                PublicResultProcessor(ResolveCallback(after))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)

                // The initialisation event and start time are recorded before prepare, so the
                // measured initialisation time covers prepare.
                after.addEvent("START_INITIALISATION", null)
                after.initialisationStartTime = SystemClock.uptimeMillis()
                after.prepare()

                // A global timeout is posted and scheduled only when it is positive; a value of 0
                // disables it.
                val globalTimeout = after.testConfig.globalTimeout
                if (globalTimeout > 0L) {
                    after.globalTimeoutMillis = globalTimeout
                    Handler(after.handlerThread.looper).post(
                        GlobalTimeoutTask(
                            after
                        )
                    )
                    after.scheduleTimeout(globalTimeout.toInt(), "GLOBAL_TIMEOUT")
                }

                // The initialisation, buffering and info timeouts are stored on the player before
                // scheduling. The seeking timeout is only scheduled.
                after.playerLoadTimeoutMillis = after.testConfig.initialisationTimeout
                after.scheduleTimeout(after.playerLoadTimeoutMillis.toInt(), "INITIALISATION_TIMEOUT")

                after.bufferingTimeoutMillis = after.testConfig.bufferingTimeout
                after.scheduleTimeout(after.bufferingTimeoutMillis.toInt(), "BUFFERING_TIMEOUT")

                after.scheduleTimeout(after.testConfig.seekingTimeout.toInt(), "SEEKING_TIMEOUT")

                after.infoTimeoutMillis = after.testConfig.videoInfoRequestTimeout
                after.scheduleTimeout(after.infoTimeoutMillis.toInt(), "VIDEO_INFO_REQUEST_TIMEOUT")

                // Runs on the player's handler thread, after the timeout tasks above.
                Handler(after.handlerThread.looper).post(PlayerLoadTimeout(after))

                val resultCallback = after.resultCallback

                // The buffer tracker receives changes reported by the continuous network detector,
                // and both report to the player's resultCallback.
                val bufferTracker = BufferTracker(
                    after,
                    resultCallback
                )
                val networkDetector = ContinuousNetworkDetector(
                    playerProbe,
                    bufferTracker
                )
                after.networkDetector = networkDetector
                networkDetector.start()

                // Receives callbacks from the player's bandwidth monitor, which is started with
                // the player's context.
                val timedLoadTracker = TimedLoadTracker(after, resultCallback)

                val bandwidthMonitor = after.bandwidthMonitor
                bandwidthMonitor.callback = timedLoadTracker
                bandwidthMonitor.start2(after.context)

                // The traffic stats detector is stored on the player, and its thread is started
                // only when it has none or that thread was interrupted.
                val trafficStatTagger = TrafficStatTagger()
                val stateCallback = StateCallback(after)
                val trafficStatsDetector = TrafficStatsDetector(trafficStatTagger, stateCallback)
                after.trafficStatsDetector = trafficStatsDetector

                val trafficThread = trafficStatsDetector.thread
                if (trafficThread == null || trafficThread.isInterrupted) {
                    val statsThread = Thread(TrafficStatsRunnable(trafficStatsDetector))
                    trafficStatsDetector.thread = statsThread
                    statsThread.name = "TRAFFIC-STATS-THREAD"
                    statsThread.start()
                }

                // Playback starts last, once every timeout, monitor and worker thread above is in
                // place.
                after.play(valueHolder)
            }
        }
        // Blocks the calling thread until a measurement arrives or onFinish runs; on the success
        // path reportResult is called after the base onFinish.
        resultLatch.await()
        super.onFinish(task, id)
        reportResult()
    }

    /**
     * Ends the player's test, reports, runs the base finish, and only then releases the latch, so
     * execute resumes after this reporting.
     */
    override fun onFinish(task: String, id: Long) {
        videoComponents?.let {
            it.videoTest.endTest()
        }
        reportResult()
        super.onFinish(task, id)
        resultLatch.countDown()
    }

    /**
     * Sends either an error or a complete result event to resultListener. It first detaches the
     * listener from the player, so that further player callbacks no longer update this task.
     */
    fun reportResult() {
        val player =
            videoComponents?.videoTest
        player?.eventListener = null
        val result = measurementResult
        val jobType = eventType
        // With no measurement, the error text is the last onVideoError message, or "unknown" if
        // none came.
        if (result == null) {
            resultListener?.onError(jobType, lastError)
            return
        }

        // Library versions and DASH and HLS availability are read at report time and added to the
        // event.
        val exoPlayerVersion = dependencyVersion.getVersion(Dependency.EXOPLAYER)
        val isDashAvailable = dependenciesChecker.isDependencyAvailable(Dependency.EXOPLAYER_DASH)
        val dashVersion = exoPlayerVersionChecker.getDashVersion()
        val isHlsAvailable = dependenciesChecker.isDependencyAvailable(Dependency.EXOPLAYER_HLS)
        val hlsVersion = exoPlayerVersionChecker.getHlsVersion()

        // initialBufferTime and totalBufferTime are multiplied by 1000 here, so 1.5 is sent as
        // 1500.0; every other result field is passed through unchanged.
        val monitorResultEvent = MeasurementEvents.ResultEvent(
            elapsedTime(),
            taskId,
            taskName(),
            eventType,
            dataEndpoint,
            System.currentTimeMillis(),
            result.timeToFirstFrame,
            result.bufferingTime,
            result.bufferingCounter,
            result.seekingTime,
            result.seekingCounter,
            result.playingTime,
            result.events,
            result.trafficEvents,
            result.platform,
            result.networkInterface,
            result.resource,
            result.duration,
            result.isLive,
            result.requestedQuality,
            result.isRemoteUrl,
            result.host,
            result.ip,
            result.bytesReceived,
            result.bytesSent,
            result.mime,
            result.videoHeight,
            result.videoWidth,
            result.codec,
            result.bitrate,
            result.frameRate,
            result.initialBufferTime * 1000.0,
            result.playbackRate,
            1000.0 * result.totalBufferTime,
            result.stallCount,
            result.qualityChangeCount,
            result.droppedFrameCount,
            result.bufferingUpdatesEvents,
            result.videoTrackCount,
            result.timeToStart,
            result.screenInfo,
            exoPlayerVersion,
            isDashAvailable,
            dashVersion,
            isHlsAvailable,
            hlsVersion
        )
        // Host and IP are stored under this job's id before the result event is sent.
        sharedJobDataRepository.setHost(result.host, getJobId())
        sharedJobDataRepository.setIp(result.ip, getJobId())
        resultListener?.onComplete(jobType, monitorResultEvent)
    }

    /**
     * Always returns the VIDEO job type name, the same value used for progress, result and error
     * events.
     */
    override fun getTestType(): String = eventType

    override fun onPlayerCreated(player: ExoPlayer) {
        "onPlayerCreated() called with: player = $player"

        val componentPlayer = videoComponents?.videoTest
        if (componentPlayer is ExoVideoPlayer) {
            val videoPlayer: ExoVideoPlayer = componentPlayer
        }
    }
}
