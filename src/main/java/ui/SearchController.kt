package ui

import android.widget.AutoCompleteTextView
import android.widget.ImageView

/**
 * A search field's dropdown: its arrow icon follows whether the dropdown shows.
 */
class SearchController(val autoCompleteTextView: AutoCompleteTextView, private val iconView: ImageView) {

    var popupShowing = false

    fun updateIcon(open: Boolean) {
        iconView.rotation = if (open) 180f else 0f
    }

    fun toggleDropdown() {
        if (popupShowing) autoCompleteTextView.dismissDropDown() else autoCompleteTextView.showDropDown()
    }
}
