package common

import android.view.View
import android.view.ViewGroup
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Styleable attribute sets of the app's custom views, and the child-view lookup their hand-written
 * bindings use.
 */
object StyleResources {

    /** SearchCardView: 0 hint text, 1 text color, 2 hint text color. */
    @JvmField
    val searchCardViewAttrs: IntArray = R.styleable.SearchCardView

    /** The first direct child of [rootView] with [id], or null. */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<View>(id)
            if (view != null) return view
        }
        return null
    }
}
