/*
 * Declares the one-off side effects the coverage map screen can be asked to perform, as a sealed
 * hierarchy of MviAction. All but one are parameterless singletons. The view model posts
 * ShowLoading or ShowLocationBanner when the location setting changes, and
 * RequestLocationPermission when a locate tap arrives without permission.
 */
package coveragemap

import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import mvi.MviAction
import model.FilterSettings

sealed class CoverageMapEffect : MviAction {
    object ShowLocationBanner : CoverageMapEffect()
    object ShowLoading : CoverageMapEffect()
    object OpenLocationSettings : CoverageMapEffect()
    object RequestLocationPermission : CoverageMapEffect()
    object ShowError : CoverageMapEffect()
    object ShowCityPicker : CoverageMapEffect()
    /**
     * The only effect carrying data: the filter settings and operator network list that the dialog
     * is built from, compared by content as a data class.
     */
    data class ShowNetworkFilterDialog(val filterSettings: FilterSettings, val networks: ArrayList<OperatorNetwork>) : CoverageMapEffect()
    object ShowNetworkPicker : CoverageMapEffect()
    object ShowBackgroundPermissionDialog : CoverageMapEffect()
    object DismissBackgroundPermissionDialog : CoverageMapEffect()
    object OpenAppSettings : CoverageMapEffect()
    object OpenAppSettingsAndDismissDialog : CoverageMapEffect()
    object RequestBackgroundPermission : CoverageMapEffect()
    object ShowBackgroundPermissionThanks : CoverageMapEffect()
    object ShowInfo : CoverageMapEffect()
    object ShowFeedback : CoverageMapEffect()
    object LocationBannerClicked : CoverageMapEffect()
}
