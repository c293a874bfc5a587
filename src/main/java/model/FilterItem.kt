package model

import android.widget.TextView
import app.maps.MapPreferences.FilterType

/** A filter button of the map and stats page and the results it selects. */
class FilterItem(val type: FilterType, val button: TextView)
