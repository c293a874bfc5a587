package app.telemetry

/** Turns the URL a video resource resolves to into the URL the player plays; as is by default. */
open class AppUtilsMapper {
    open fun map(url: String): String = url
}
