package model

import android.location.Location

/**
 * A city the coverage map can move to.
 */
data class City(val name: String, val countryName: String, val location: Location) {
    override fun toString() = name
}
