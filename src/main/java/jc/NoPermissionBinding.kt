/*
 * Binds the no-permission banner's views by looking each one up in the given root view.
 */
package jc

import android.view.View
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R

/** The views of the no-permission banner. */
class NoPermissionBinding(val root: View, val noPermissionLayoutContainer: View, val message: TextView, val button: View) {
    companion object {
        /**
         * A layout that lacks any of the three ids throws at bind time, naming the missing id.
         */
        @JvmStatic
        fun bind(view: View) = NoPermissionBinding(
            view,
            view.findViewById(R.id.noPermissionLayoutContainer) ?: throw missing(view, R.id.noPermissionLayoutContainer),
            view.findViewById(R.id.message) ?: throw missing(view, R.id.message),
            view.findViewById(R.id.button) ?: throw missing(view, R.id.button)
        )
    }
}
