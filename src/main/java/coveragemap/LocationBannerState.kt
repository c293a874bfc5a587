package coveragemap

/**
 * Which location banner the coverage map shows: no location permission, all granted, or
 * background location missing. The last two carry whether location is switched on.
 */
sealed class LocationBannerState {
    object NoPermission : LocationBannerState()
    data class AllGranted(val locationEnabled: Boolean) : LocationBannerState()
    data class BackgroundMissing(val locationEnabled: Boolean) : LocationBannerState()
}
