package jc

import android.widget.RelativeLayout

/** The coverage map legend. */
class LegendBinding(val root: RelativeLayout)
