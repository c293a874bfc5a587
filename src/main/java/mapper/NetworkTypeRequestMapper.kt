package mapper

import model.FilterSettings

/** The network types the back end is asked for under a filter. */
class NetworkTypeRequestMapper : Mapper<FilterSettings, ArrayList<String>> {
    override fun map(input: FilterSettings): ArrayList<String> {
        val types = ArrayList<String>()
        if (input.show2g3g) types.addAll(listOf("2G", "3G"))
        if (input.show4g) types.add("4G")
        if (input.show5g) types.add("5G")
        return types
    }
}
