/*
 * Wraps an auto-complete search field in a card. On construction it inflates the layout, checks
 * that the clear button, exit button and text field all exist, and builds the binding from them.
 * Text typed into the field goes to the adapter's filter. Choosing a suggestion, pressing an
 * editor action or tapping exit is passed to the nullable callback properties, which a caller sets
 * after construction. The hint and color properties push each new value into the text field, and
 * the XML attributes read at the end of init go through those same setters. Hiding the view clears
 * the typed text.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.addTextChangedListener
import common.StyleResources
import databinding.SearchViewBinding
import coveragemap.ui.CityListAdapter

class SearchCardView(
    context: Context, attrs: AttributeSet?
) : CardView(context, attrs, 0) {

    val binding: SearchViewBinding

    /**
     * Handing the adapter to the field lets it show suggestions. The text listener in init filters
     * through this same adapter, so null turns filtering off.
     */
    var adapter: CityListAdapter? = null
        set(value) {
            field = value
            binding.searchTextView.setAdapter(field)
        }

    var hintText: String = ""
        set(value) {
            field = value
            binding.searchTextView.hint = field
        }

    var textColor: Int = Color.BLACK
        set(value) {
            field = value
            binding.searchTextView.setTextColor(field)
        }

    var hintTextColor: Int = Color.DKGRAY
        set(value) {
            field = value
            binding.searchTextView.setHintTextColor(field)
        }

    /**
     * Each callback may stay null, in which case the matching listener in init does nothing.
     */
    var closeClick: (() -> Unit)? = null
    var editorActionListener: ((TextView, Int, KeyEvent?) -> Unit)? = null
    var itemClick: ((Any) -> Unit)? = null

    init {
        // The layout is inflated without attaching it and then added by hand, so the returned view
        // is the layout's root, which the binding later casts to CardView.
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_search_view, this, false)
        addView(view)

        val clearButton = StyleResources.findChildViewById(view, R.id.clearButton) as AppCompatImageView?
        val exitButton = StyleResources.findChildViewById(view, R.id.exitButton) as AppCompatImageButton?
        val searchTextView =
            StyleResources.findChildViewById(view, R.id.searchTextView) as AppCompatAutoCompleteTextView?
        // the first view that could not be found is reported
        val missingId = when {
            clearButton == null -> R.id.clearButton
            exitButton == null -> R.id.exitButton
            else -> R.id.searchTextView
        }
        // Any missing view stops construction, so the binding is only ever built with all three
        // views present. For example, with the clear button found and the exit button missing, the
        // message names the exit button.
        if (clearButton == null || exitButton == null || searchTextView == null) {
            throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        missingId
                    )
                }"
            )
        } else {
            binding = SearchViewBinding(view as CardView, clearButton, exitButton, searchTextView)

            searchTextView.setOnEditorActionListener { v, actionId, event ->
                editorActionListener?.invoke(v, actionId, event)
                // Returning true marks every editor action as handled, even when no listener is
                // set.
                true
            }
            searchTextView.setOnItemClickListener { adapterView, _, i, _ ->
                val result = adapterView.adapter.getItem(i)
                itemClick?.invoke(result)
            }

            searchTextView.addTextChangedListener { text ->
                adapter?.filter?.filter(text)
            }

            exitButton.setOnClickListener {
                closeClick?.invoke()
            }

            binding.clearButton.setOnClickListener {
                // Setting null empties the field, which fires the text listener above and
                // refilters the adapter with empty text.
                searchTextView.text = null
            }

            // This must run after the binding exists, because the property setters below write
            // into it.
            getContext().obtainStyledAttributes(
                attrs,
                StyleResources.searchCardViewAttrs,
                ZERO,
                ZERO
            ).apply {
                // attribute indices: 0 hint text, 1 text color, 2 hint text color
                if (hasValue(0)) {
                    hintText = getString(0)!!
                }

                // An absent attribute keeps the current value, so the defaults stay Color.BLACK
                // and Color.DKGRAY.
                textColor = getColor(1, textColor)
                hintTextColor = getColor(2, hintTextColor)

                // Inside apply, this call resolves to the card itself, since TypedArray has no
                // such method.
                setBackgroundColor(this@SearchCardView.resources.getColor(android.R.color.transparent))

                // The TypedArray must not be read after recycle.
                recycle()
            }
        }
    }

    /**
     * This is called when this view or one of its ancestors changes visibility, and either kind of
     * hiding drops the typed query.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when (visibility) {
            INVISIBLE, GONE -> {
                binding?.searchTextView?.setText("")
            }
        }
    }

    companion object {
        private const val ZERO = 0
    }
}
