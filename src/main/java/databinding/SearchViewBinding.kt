package databinding

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

/**
 * The views of layout_search_view.
 */
class SearchViewBinding(
    @JvmField val root: CardView,
    @JvmField val clearButton: AppCompatImageView,
    @JvmField val exitButton: AppCompatImageButton,
    @JvmField val searchTextView: AppCompatAutoCompleteTextView
)
