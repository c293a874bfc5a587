package lb

import app.dispatch.DateTimeRepository
import app.telemetry.JobIdFactory
import tb.VideoResourceMapper

/**
 * Makes the binders of the video test.
 */
class BinderFactory(
    val dateTimeRepository: DateTimeRepository,
    val jobIdFactory: JobIdFactory,
    val videoResourceMapper: VideoResourceMapper
)
