package jc

import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView

/** The views of the background-location banner. */
class BackgroundPermissionBinding(val root: CardView, val learnHowButton: Button, val minimiseButton: TextView)
