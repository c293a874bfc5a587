package jc

import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView

/** The views of the operator filter card. */
class PermissionCardBinding(
    val changeFilterButton: Button,
    val networkTypeTextView: TextView,
    val root: CardView,
    val operatorTextView: TextView
)
