package databinding

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

/** The views of layout_search_view. */
class SearchViewBinding(
    val root: CardView,
    val clearButton: AppCompatImageView,
    val exitButton: AppCompatImageButton,
    val searchTextView: AppCompatAutoCompleteTextView
)
