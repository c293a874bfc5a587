/*
 * Pairs a page title with a position, mirrored in field pageIndex.
 */
package app.model

data class ScreenPage(
    val title: String,
    val position: Int
) {
    @JvmField
    val pageIndex: Int = position
}
