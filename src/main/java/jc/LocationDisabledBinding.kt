/*
 * Binds the location-disabled banner's views from an inflated view, and fails at once when its
 * text view is absent.
 */
package jc

import android.view.View
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R

/** The views of the location-disabled banner. */
class LocationDisabledBinding(val root: View, val text: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LocationDisabledBinding(
            view,
            view.findViewById(R.id.text) ?: throw missing(view, R.id.text)
        )
    }
}

/**
 * The exception names the missing view by its resource name.
 */
internal fun missing(view: View, id: Int) =
    NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
