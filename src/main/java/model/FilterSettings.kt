package model

/**
 * The coverage map filter: the network generations shown and the selected operator (id 0 is all
 * operators). One instance is shared and edited in place.
 */
data class FilterSettings(
    var show2g3g: Boolean,
    var show4g: Boolean,
    val distanceFilterEnabled: Boolean,
    var show5g: Boolean,
    var operatorId: Int,
    var networkTypeLabel: String,
    var operatorName: String
)
