package ui

import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView

/**
 * A password field with a show/hide toggle; the toggle is dimmed while the password is hidden.
 */
class PasswordFieldController(val passwordField: EditText?, private val toggleView: ImageView) {

    fun refreshIconState() {
        toggleView.alpha = if (passwordField?.transformationMethod is PasswordTransformationMethod) 0.5f else 1f
    }
}
