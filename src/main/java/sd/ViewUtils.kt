/*
 * Stateless view helpers for legacy-mode HTML, dp-to-pixel conversion and hiding the soft
 * keyboard, which ignores a null view.
 */
package sd

import android.content.Context
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Small view helpers. */
object ViewUtils {

    fun fromHtml(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /**
     * The float is truncated, e.g. 3 dp at density 1.5 gives 4.5, then 4.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    fun hideKeyboard(view: View?) {
        view ?: return
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
