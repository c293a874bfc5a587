package util

import java.util.concurrent.TimeUnit

/**
 * The spans the history and the map & stats page read results over, each as its length.
 */
enum class TimeRange(val lengthMillis: Long) {
    DAY(TimeUnit.DAYS.toMillis(1)),
    WEEK(TimeUnit.DAYS.toMillis(7)),
    MONTH(TimeUnit.DAYS.toMillis(30)),
    THREE_MONTHS(TimeUnit.DAYS.toMillis(90)),
    ALL_TIME(Long.MAX_VALUE)
}
