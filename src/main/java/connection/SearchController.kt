package connection

/**
 * A snapshot of the device's connection: its [type] (0 Wi-Fi, 1 cellular), an identifying [key],
 * a [flag], and the Wi-Fi ([primary]) or cellular ([secondary]) detail compared for that type.
 */
data class SearchController(
    val type: Int,
    val key: String?,
    val flag: Boolean,
    val primary: String?,
    val secondary: String?
)
