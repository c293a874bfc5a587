package util

import java.io.Closeable

/** Joins the values the measurement results carry as text, and closes streams quietly. */
object StringUtils {

    /** The values in brackets, comma separated: "[host,ip]". */
    fun join(values: Array<String?>): String = values.joinToString(",", "[", "]")

    fun joinValues(values: Array<String?>): String = join(values)

    /** A list as comma separated values. */
    fun joinToSV(values: List<*>): String = values.joinToString(",")

    fun joinLongs(values: List<Long>): String = joinToSV(values)

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
