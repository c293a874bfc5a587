package network

import java.util.TreeMap

/**
 * Status code and header fields of one HTTP response; both null when no response came. Header
 * names are matched case-insensitively, as Android's HTTP stack keys them.
 */
class HttpResponse(val statusCode: Int?, headerFields: Map<String?, List<String>>?) {

    val headers: Map<String, List<String>>? = headerFields?.let { fields ->
        TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply {
            fields.forEach { (name, values) -> if (name != null) put(name, values) }
        }
    }
}
