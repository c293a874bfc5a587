/*
 * Resolves a PerformanceRating to a colour int from the app's resources. ROCKET, AWESOME and POOR
 * get their own colours, and any other rating gets the first circular-text colour.
 */
package util

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import ratings.PerformanceRating

/**
 * The colour each rating is shown in.
 */
object PerformanceColors {

    fun getColorForPerformance(rating: PerformanceRating): Int = Application.getInstance().getColor(
        when (rating) {
            PerformanceRating.ROCKET -> R.color.circular_text_view_color5
            PerformanceRating.AWESOME -> R.color.circular_text_view_color4
            PerformanceRating.POOR -> R.color.performance_poor
            else -> R.color.circular_text_view_color1
        }
    )
}
