package mapper

import model.FilterSettings

/** The label of the network generations a filter shows, e.g. "2G/3G, 4G". */
class NetworkTypeLabelMapper : Mapper<FilterSettings, String> {
    override fun map(input: FilterSettings): String =
        listOfNotNull(
            "2G/3G".takeIf { input.show2g3g },
            "4G".takeIf { input.show4g },
            "5G".takeIf { input.show5g }
        ).joinToString(", ")
}
