/*
 * Shows a Google map with a tile overlay drawn by tileProvider, a city search bar, an operator and
 * network-type filter dialog, and banners about location permission. The CoverageMapViewModel
 * sends CoverageMapState values to renderState and CoverageMapEffect values to handleAction. The
 * permission callbacks and onResume update viewModel.uiState and dispatch it back as a UiState.
 * The MapView is created in onViewCreated when unset and receives each lifecycle call; onResume
 * adds it to the root and onPause removes it. Filter changes go into tileProvider.filterSettings
 * and then replace the overlay, while each camera stop sends the visible bounds to the view model.
 */
package coveragemap.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView

import jc.BackgroundPermissionBinding
import jc.LegendBinding
import jc.LocationDisabledBinding
import jc.MapLayoutBinding
import jc.NetworkFilterDialogBinding
import jc.NoPermissionBinding
import jc.PermissionCardBinding
import ui.DispatchRunnable
import ui.IndexedClickListener
import ui.PasswordToggleListener
import callbacks.FragmentHost
import base.PermissionFragment
import remoteconfig.FirebaseConfig
import app.tools.Analytics
import sd.ViewUtils
import uc.FilterTileProvider
import model.City
import model.CityListFilter
import model.FilterSettings
import model.NetworkSearchRequest
import repository.MapConfigRepository
import common.StyleResources
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import permission.fragment.PermissionChecker
import coveragemap.CoverageMapEffect
import coveragemap.CoverageMapState
import coveragemap.CoverageMapViewModel
import coveragemap.LocationBannerState
import coveragemap.UpdateNetworksSuspend
import xb.IAmInClickListener

/**
 * Serves as its own camera-idle listener and EasyPermissions callback. Every method that uses
 * binding with !! must run between onCreateView and onDestroyView, because binding is null outside
 * that window.
 */
class CoverageMapFragment : PermissionFragment<CoverageMapState, CoverageMapEffect>(), GoogleMap.OnCameraIdleListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Null before onViewCreated and after onDestroyView; each lifecycle forward uses a safe call,
     * so it is skipped while null.
     */
    var mapView: MapView? = null
    /**
     * Set when a background location request is sent. When true, a denial with request code 20
     * opens the app settings screen instead of refreshing the banner.
     */
    var openSettingsOnDenial = false
    var binding: MapLayoutBinding? = null
    /**
     * Rebuilt each time the network filter dialog is shown, so it points at the latest dialog's
     * views.
     */
    var networkFilterDialogBinding: NetworkFilterDialogBinding? = null
    /**
     * Shared by every operator radio button; onViewCreated creates it with full width,
     * wrap-content height and a 20 dp bottom margin converted by ViewUtils.dpToPx.
     */
    lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams
    /**
     * Replaced with a new dialog on each ShowNetworkFilterDialog effect.
     */
    lateinit var filtersDialog: AlertDialog
    /**
     * Not assigned in onViewCreated. moveCameraTo, refreshContent, clearContent and
     * applyFilterSettings guard it with isInitialized, while onCameraIdle reads it directly.
     */
    lateinit var map: GoogleMap
    lateinit var searchViewAdapter: CityListAdapter
    /**
     * Holds the single overlay added by updateTileOverlay, so the next call can remove it first.
     */
    var tileOverlay: TileOverlay? = null
    /**
     * Last zoom level read in onCameraIdle and sent with each network search request.
     */
    var currentZoom = 0f
    lateinit var backgroundLocationPermissionDialog: BottomSheetDialog
    /**
     * Backing list handed to the CityListFilter that the search adapter uses.
     */
    val cities = ArrayList<City>()

    override val viewModel: CoverageMapViewModel by viewModel()

    val permissionChecker: PermissionChecker by inject()

    val firebaseConfig: FirebaseConfig by inject()

    val tileProvider: FilterTileProvider by inject()

    val mapConfigRepository: Lazy<MapConfigRepository> = inject()

    override val layoutResId: Int = R.layout.fragment_coverage

    /**
     * Zoom level used by moveCameraTo for every camera jump.
     */
    var defaultZoom = 12f

    // Request code 10: foreground location, 20: background location.
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // A foreground denial clears locateRequested, so a later refreshContent does not try to
        // locate again. The banner state is then recomputed and rendered.
        if (requestCode == 10) {
            val model = viewModel
            model.locateRequested = false
            model.uiState.updateLocationBannerState(model.resolveLocationBannerState())
            model.dispatchEvent(CoverageMapState.UiState(model.uiState))
        } else if (requestCode == 20) {
            // openSettingsOnDenial was fixed when the request was sent. When it is true, the
            // banner is left as it is and the settings screen opens instead.
            if (openSettingsOnDenial) {
                openAppSettings()
            } else {
                val model = viewModel
                model.uiState.updateLocationBannerState(model.resolveLocationBannerState())
                model.dispatchEvent(CoverageMapState.UiState(model.uiState))
            }
        }
    }

    /**
     * Re-adds the tile overlay once the map exists. It also retries locating when an earlier
     * locate request is still flagged.
     */
    override fun refreshContent() {
        if (::map.isInitialized) {
            updateTileOverlay(map)
        }
        val model = viewModel
        if (model.locateRequested) {
            model.onLocateClicked()
        }
    }

    /**
     * GoogleMap.clear removes every marker, shape and overlay, including the tile overlay;
     * refreshContent adds a new overlay back.
     */
    override fun clearContent() {
        if (::map.isInitialized) {
            map.clear()
        }
    }

    /**
     * Each state kind updates only its own part of the screen. The UiState branch handles the
     * banner first, then moves the camera and applies the filter when those values are non-null.
     */
    override fun renderState(viewState: CoverageMapState) {
        if (viewState is CoverageMapState.UpdateCitiesList) {
            // The search button is enabled only once a city list has arrived; the adapter's
            // contents are replaced wholesale through clear and addAll.
            binding!!.locationSearchButton.isEnabled = true
            val updatedCities = viewState.cityList
            searchViewAdapter.clear()
            searchViewAdapter.addAll(updatedCities)
        } else if (viewState is CoverageMapState.CitySelectedState) {
            moveCameraTo(viewState.city.location)
            showSearchBar()
        } else if (viewState == CoverageMapState.UnselectedNetworkTypeError) {
            Toast.makeText(
                requireContext(),
                getString(R.string.coverage_map_unselected_network_type_error),
                Toast.LENGTH_SHORT
            ).show()
        } else if (viewState is CoverageMapState.UiState) {
            val uiState = viewState.state
            val bannerState = uiState.locationBannerState
            // A repeated NoPermission state shakes a banner that is already visible instead of
            // showing it again.
            if (bannerState == LocationBannerState.NoPermission) {
                val container = binding!!.layoutNoPermissionCoverage.noPermissionLayoutContainer
                if (container.visibility == View.VISIBLE) {
                    container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake))
                } else {
                    container.visibility = View.VISIBLE
                    binding!!.layoutLocationDisabled.root.visibility = View.GONE
                }
                hideLocationDisabledView()
                hideBackgroundPermissionBanner()
            } else if (bannerState is LocationBannerState.AllGranted) {
                // The no-permission layout slides away first. The action given to
                // hideNoPermissionLayout runs when the slide ends, or at once if the layout was
                // already hidden.
                hideNoPermissionLayout(PermissionStateAction(bannerState, this))
                hideBackgroundPermissionBanner()
            } else if (bannerState is LocationBannerState.BackgroundMissing) {
                hideNoPermissionLayout(BackgroundPermissionStateAction(bannerState, this))
                // The background banner and its map image are made visible directly, without the
                // slide used when hiding them.
                binding!!.locationPermissionMapImage.visibility = View.VISIBLE
                binding!!.backgroundLocationPermissionView.root.visibility = View.VISIBLE
            }
            val location = uiState.location
            // A null location leaves the camera where it is.
            if (location != null) {
                moveCameraTo(location)
            }
            val filterSettings = uiState.filterSettings
            if (filterSettings != null) {
                applyFilterSettings(filterSettings)
            }
        } else if (viewState is CoverageMapState.UpdateFilterSelected) {
            applyFilterSettings(viewState.filterSettings)
        }
    }

    /**
     * Handles one-off effects from the view model. Each branch asks for a permission, shows or
     * hides a dialog or snackbar, or opens settings.
     */
    override fun handleAction(viewAction: CoverageMapEffect) {
        if (viewAction == CoverageMapEffect.RequestLocationPermission) {
            val permissions = arrayOf(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            )
            // Request code 10 routes the result to the foreground branch of onPermissionsGranted
            // and onPermissionsDenied.
            if (!permissionChecker.arePermissionsGranted(*permissions)) {
                val requestedPermissions = permissions.copyOf()
                val helper = PermissionHelper.newInstance(this)
                val rationale = helper.context.getString(R.string.missing_location_permissions_rationale_label)
                val message = rationale ?: helper.context.getString(R.string.rationale_ask)
                val positiveLabel = helper.context.getString(android.R.string.ok)
                val negativeLabel = helper.context.getString(android.R.string.cancel)
                // EasyPermissions shows the rationale in a dialog with the AlertDialogCustom theme
                // before the system prompt whenever the system reports that a rationale should be
                // shown.
                val request = PermissionRequest.Builder(this, 10, *requestedPermissions).setRationale(message)
                    .setPositiveButtonText(positiveLabel).setNegativeButtonText(negativeLabel)
                    .setTheme(R.style.AlertDialogCustom).build()
                EasyPermissions.requestPermissions(request)
            } else {
                // When both permissions are already held, the prompt is skipped and the same steps
                // run as for a grant with code 10.
                val model = viewModel
                model.uiState.updateLocationBannerState(model.resolveLocationBannerState())
                model.dispatchEvent(CoverageMapState.UiState(model.uiState))
                model.onLocateClicked()
            }
        } else if (viewAction == CoverageMapEffect.ShowBackgroundPermissionDialog) {
            // The bottom sheet is built once and reused; later effects only expand it again and
            // show it.
            if (!::backgroundLocationPermissionDialog.isInitialized) {
                val view = requireActivity().layoutInflater
                    .inflate(R.layout.background_permission_request_dialog, null)
                backgroundLocationPermissionDialog = BottomSheetDialog(requireContext())
                backgroundLocationPermissionDialog.setContentView(view)
                val messageView = view.findViewById<TextView>(R.id.messageBackgroundLocation)
                messageView.movementMethod = ScrollingMovementMethod()
                messageView.text = ViewUtils.fromHtml(
                    resources.getString(R.string.message_background_location_permission)
                )
                // Not cancelable and, below, not draggable, so it closes only through its own
                // buttons or dismissBackgroundDialog.
                backgroundLocationPermissionDialog.setCancelable(false)
                view.findViewById<View>(R.id.dismissButton).setOnClickListener(IndexedClickListener(this, 2))
                view.findViewById<View>(R.id.iAmInButton).setOnClickListener(IAmInClickListener(this, 1))
            }
            val behavior = backgroundLocationPermissionDialog.behavior
            behavior.isDraggable = false
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            backgroundLocationPermissionDialog.show()
        } else if (viewAction == CoverageMapEffect.DismissBackgroundPermissionDialog) {
            dismissBackgroundDialog()
        } else if (viewAction == CoverageMapEffect.OpenAppSettings) {
            openAppSettings()
        } else if (viewAction == CoverageMapEffect.OpenAppSettingsAndDismissDialog) {
            openAppSettings()
            dismissBackgroundDialog()
        } else if (viewAction == CoverageMapEffect.RequestBackgroundPermission) {
            val permissions = arrayOf("android.permission.ACCESS_BACKGROUND_LOCATION")
            // Taken from the checker before the request is sent. onPermissionsDenied reads it for
            // code 20 to choose between opening settings and refreshing the banner.
            openSettingsOnDenial =
                !permissionChecker.arePermissionsGrantedFor(this, "android.permission.ACCESS_BACKGROUND_LOCATION")
            // Uses the framework request with code 20; the result still reaches EasyPermissions
            // through onRequestPermissionsResult.
            requestPermissions(permissions, 20)
            dismissBackgroundDialog()
        } else if (viewAction is CoverageMapEffect.ShowNetworkFilterDialog) {
            val filterSettings = viewAction.filterSettings
            val networks = viewAction.networks
            // The dialog layout is inflated fresh each time, and every required child is looked
            // up. A missing one throws with its resource name.
            val view = layoutInflater.inflate(R.layout.coverage_map_network_filter_dialog, null, false)
            val checkBox2g = StyleResources.findChildViewById(view, R.id.checkBox2g) as AppCompatCheckBox?
                ?: throw missingViewException(view, R.id.checkBox2g)
            val checkBox4g = StyleResources.findChildViewById(view, R.id.checkBox4g) as AppCompatCheckBox?
                ?: throw missingViewException(view, R.id.checkBox4g)
            val checkBox5g = StyleResources.findChildViewById(view, R.id.checkBox5g) as AppCompatCheckBox?
                ?: throw missingViewException(view, R.id.checkBox5g)
            val closeIcon = StyleResources.findChildViewById(view, R.id.closeIcon) as ImageView?
                ?: throw missingViewException(view, R.id.closeIcon)
            // Guidelines and labels are looked up only to confirm they exist; no reference to them
            // is kept.
            StyleResources.findChildViewById(view, R.id.guideline1) as Guideline?
                ?: throw missingViewException(view, R.id.guideline1)
            StyleResources.findChildViewById(view, R.id.guideline3) as Guideline?
                ?: throw missingViewException(view, R.id.guideline3)
            val infoIcon = StyleResources.findChildViewById(view, R.id.infoIcon) as ImageView?
                ?: throw missingViewException(view, R.id.infoIcon)
            val networkRadioGroup = StyleResources.findChildViewById(view, R.id.networkRadioGroup) as RadioGroup?
                ?: throw missingViewException(view, R.id.networkRadioGroup)
            StyleResources.findChildViewById(view, R.id.operatorLabel) as TextView?
                ?: throw missingViewException(view, R.id.operatorLabel)
            StyleResources.findChildViewById(view, R.id.typeLabel) as TextView?
                ?: throw missingViewException(view, R.id.typeLabel)
            networkFilterDialogBinding = NetworkFilterDialogBinding(
                view as CardView, checkBox2g, checkBox4g, checkBox5g, closeIcon, infoIcon, networkRadioGroup
            )
            // Creates one radio button per network, tagged with the network object. The button
            // whose network id equals filterSettings.operatorId starts checked.
            networkRadioGroup.removeAllViews()
            for (network in networks) {
                val button = LayoutInflater.from(requireContext())
                    .inflate(R.layout.styled_radio_button, null) as AppCompatRadioButton
                button.text = network.name
                button.tag = network
                networkRadioGroup.addView(button, radioButtonLayoutParams)
                if (filterSettings.operatorId == network.id) {
                    networkRadioGroup.check(button.id)
                }
            }
            // Listeners are attached only after the initial check and checked states are set, so
            // filling in the dialog does not fire them.
            networkRadioGroup.setOnCheckedChangeListener(OperatorRadioListener(filterSettings, this))
            val dialogBinding = networkFilterDialogBinding!!
            dialogBinding.checkBox2g.isChecked = filterSettings.show2g3g
            dialogBinding.checkBox2g.setOnCheckedChangeListener(Network2gCheckedListener(filterSettings, this))
            dialogBinding.checkBox4g.isChecked = filterSettings.show4g
            dialogBinding.checkBox4g.setOnCheckedChangeListener(Network4gCheckedListener(filterSettings, this))
            // The 5G box is visible only when remote config enables it, but its checked state is
            // still copied from filterSettings.
            dialogBinding.checkBox5g.visibility =
                if (firebaseConfig.remoteConfig().fiveGEnabled) View.VISIBLE else View.GONE
            dialogBinding.checkBox5g.isChecked = filterSettings.show5g
            dialogBinding.checkBox5g.setOnCheckedChangeListener(Network5gCheckedListener(filterSettings, this))
            dialogBinding.infoIcon.setOnClickListener(InfoClickListener())
            dialogBinding.closeIcon.setOnClickListener(FiltersDismissListener(this))
            val dialogRoot = dialogBinding.root
            // Worked example: if the card's top is at 300 px on screen and it is 120 px tall, y
            // becomes 180. With TOP gravity, the dialog then sits 180 px from the top.
            val location = IntArray(2)
            binding!!.operatorFilterCardView.root.getLocationOnScreen(location)
            val height = binding!!.operatorFilterCardView.root.height
            val dialogBuilder = AlertDialog.Builder(requireContext())
            dialogBuilder.setView(dialogRoot)
            filtersDialog = dialogBuilder.create()
            filtersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A transparent background lets the card's own shape show instead of the default
            // dialog frame.
            filtersDialog.window?.setBackgroundDrawable(ColorDrawable(0))
            // Place the dialog over the operator filter card
            val attributes = filtersDialog.window?.attributes
            attributes?.gravity = Gravity.TOP
            attributes?.y = location[1] - height
            filtersDialog.show()
        } else if (viewAction == CoverageMapEffect.ShowBackgroundPermissionThanks) {
            val snackbar = Snackbar.make(
                requireView(),
                R.string.background_location_thanks_message,
                Snackbar.LENGTH_LONG
            )
            val color = resources.getColor(R.color.backgroundLocationPermissionColorPrimary)
            // Child 0 of the Snackbar view is cast to SnackbarContentLayout. Its message text gets
            // the primary color, and the layout gets the background tint.
            val snackbarLayout = snackbar.view as ViewGroup
            (snackbarLayout.getChildAt(0) as SnackbarContentLayout).messageView.setTextColor(color)
            snackbarLayout.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.backgroundLocationPermissionColor))
            snackbar.show()
        }
    }

    /**
     * Both grant paths recompute the banner from the current permissions. Code 10 then locates the
     * user, and code 20 posts the thanks effect, which handleAction shows as a snackbar.
     */
    override fun onPermissionsGranted(requestCode: Int, permissions: List<String>) {
        if (requestCode == 10) {
            val model = viewModel
            model.uiState.updateLocationBannerState(model.resolveLocationBannerState())
            model.dispatchEvent(CoverageMapState.UiState(model.uiState))
            model.onLocateClicked()
        } else if (requestCode == 20) {
            val model = viewModel
            model.uiState.updateLocationBannerState(model.resolveLocationBannerState())
            model.dispatchEvent(CoverageMapState.UiState(model.uiState))
            model.postEffect(CoverageMapEffect.ShowBackgroundPermissionThanks)
        }
    }

    /**
     * Does nothing if the bottom sheet was never built or is not showing.
     */
    fun dismissBackgroundDialog() {
        if (::backgroundLocationPermissionDialog.isInitialized) {
            if (backgroundLocationPermissionDialog.isShowing) {
                backgroundLocationPermissionDialog.dismiss()
            }
        }
    }

    /**
     * Runs each time the camera stops moving. The camera target is handed to the search adapter,
     * and the corners of the visible region give the search bounds.
     */
    override fun onCameraIdle() {
        currentZoom = map.cameraPosition.zoom
        val target = map.cameraPosition.target
        searchViewAdapter.userLocation = target
        val farLeft = map.projection.visibleRegion.farLeft
        val nearRight = map.projection.visibleRegion.nearRight
        // Arguments in order: top latitude, right longitude, bottom latitude, left longitude, then
        // zoom and two empty lists. Example: farLeft (52.6, 13.2) and nearRight (52.4, 13.6) at
        // zoom 11 give (52.6, 13.6, 52.4, 13.2, 11).
        val request = NetworkSearchRequest(
            farLeft.latitude,
            nearRight.longitude,
            nearRight.latitude,
            farLeft.longitude,
            currentZoom,
            emptyList<String>(),
            emptyList<Int>()
        )
        val model = viewModel
        // The search runs in viewModelScope, so its lifetime follows the view model rather than
        // the fragment's view.
        model.viewModelScope.launch { UpdateNetworksSuspend(model, request)() }
    }

    /**
     * Builds MapLayoutBinding by hand from the inflated layout. Each nested binding is assembled
     * from its required children, and any absent view throws before binding is assigned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_coverage, container, false)

        val permissionView = StyleResources.findChildViewById(view, R.id.backgroundLocationPermissionView) as View?
            ?: throw missingViewException(view, R.id.backgroundLocationPermissionView)
        val learnHowButton = StyleResources.findChildViewById(permissionView, R.id.learnHowButton) as Button?
            ?: throw missingViewException(permissionView, R.id.learnHowButton)
        val minimiseButton = StyleResources.findChildViewById(permissionView, R.id.minimiseButton) as TextView?
            ?: throw missingViewException(permissionView, R.id.minimiseButton)
        StyleResources.findChildViewById(permissionView, R.id.shortMessageBackgroundLocation) as TextView?
            ?: throw missingViewException(permissionView, R.id.shortMessageBackgroundLocation)
        val backgroundPermissionBinding =
            BackgroundPermissionBinding(permissionView as CardView, learnHowButton, minimiseButton)

        val legendView = StyleResources.findChildViewById(view, R.id.coverageMapLegend) as View?
            ?: throw missingViewException(view, R.id.coverageMapLegend)
        StyleResources.findChildViewById(legendView, R.id.legend) as View?
            ?: throw missingViewException(legendView, R.id.legend)
        StyleResources.findChildViewById(legendView, R.id.textViewBad) as TextView?
            ?: throw missingViewException(legendView, R.id.textViewBad)
        // The legend's children are only checked for presence; the binding keeps just the root.
        val legendBinding = LegendBinding(legendView as RelativeLayout)

        val locationDisabledView = StyleResources.findChildViewById(view, R.id.layoutLocationDisabled) as View?
            ?: throw missingViewException(view, R.id.layoutLocationDisabled)
        val locationDisabledBinding = LocationDisabledBinding.bind(locationDisabledView)
        val noPermissionView = StyleResources.findChildViewById(view, R.id.layoutNoPermissionCoverage) as View?
            ?: throw missingViewException(view, R.id.layoutNoPermissionCoverage)
        val noPermissionBinding = NoPermissionBinding.bind(noPermissionView)
        val locateMeButton = StyleResources.findChildViewById(view, R.id.locateMeButton) as FloatingActionButton?
            ?: throw missingViewException(view, R.id.locateMeButton)
        val locationPermissionMapImage = StyleResources.findChildViewById(view, R.id.locationPermissionMapImage) as ImageView?
            ?: throw missingViewException(view, R.id.locationPermissionMapImage)
        val locationSearchButton = StyleResources.findChildViewById(view, R.id.locationSearchButton) as FloatingActionButton?
            ?: throw missingViewException(view, R.id.locationSearchButton)
        val locationSearchView = StyleResources.findChildViewById(view, R.id.locationSearchView) as SearchCardView?
            ?: throw missingViewException(view, R.id.locationSearchView)

        val operatorFilterView = StyleResources.findChildViewById(view, R.id.operatorFilterCardView) as View?
            ?: throw missingViewException(view, R.id.operatorFilterCardView)
        val changeFilterButton = StyleResources.findChildViewById(operatorFilterView, R.id.changeFilterButton) as Button?
            ?: throw missingViewException(operatorFilterView, R.id.changeFilterButton)
        val networkTypeTextView = StyleResources.findChildViewById(operatorFilterView, R.id.networkTypeTextView) as TextView?
            ?: throw missingViewException(operatorFilterView, R.id.networkTypeTextView)
        val operatorFilterRoot = operatorFilterView as CardView
        val operatorTextView = StyleResources.findChildViewById(operatorFilterView, R.id.operatorTextView) as TextView?
            ?: throw missingViewException(operatorFilterView, R.id.operatorTextView)
        StyleResources.findChildViewById(operatorFilterView, R.id.showNetworkRankButton) as Button?
            ?: throw missingViewException(operatorFilterView, R.id.showNetworkRankButton)
        val operatorFilterBinding =
            PermissionCardBinding(changeFilterButton, networkTypeTextView, operatorFilterRoot, operatorTextView)

        StyleResources.findChildViewById(view, R.id.topBarBarrier) as Barrier?
            ?: throw missingViewException(view, R.id.topBarBarrier)

        // The root is returned without the MapView; onResume inserts it at index 0.
        val root = view as ConstraintLayout
        binding = MapLayoutBinding(
            root,
            backgroundPermissionBinding,
            legendBinding,
            locationDisabledBinding,
            noPermissionBinding,
            locateMeButton,
            locationPermissionMapImage,
            locationSearchButton,
            locationSearchView,
            operatorFilterBinding
        )
        return root
    }

    /**
     * Destroys the MapView and drops both references. The next onViewCreated then builds a new
     * MapView, and every binding!! call throws until onCreateView runs again.
     */
    override fun onDestroyView() {
        mapView?.onDestroy()
        mapView = null
        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        // The map view is detached while paused and attached again in onResume
        binding!!.root.removeView(mapView)
    }

    /**
     * Passes every result, including code 20 from the framework request, to EasyPermissions, which
     * then calls onPermissionsGranted or onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Index 0 places the MapView behind all other children, so banners, buttons and cards are
        // drawn over it.
        binding!!.root.addView(mapView, 0)
        val model = viewModel
        // The permission check is read before the banner is updated; locating starts only when
        // fine or coarse location is held.
        val granted = model.permissionChecker.hasFineOrCoarseLocation()
        model.uiState.updateLocationBannerState(model.resolveLocationBannerState())
        model.dispatchEvent(CoverageMapState.UiState(model.uiState))
        if (granted) {
            model.onLocateClicked()
        }
        // awaitingLocation is cleared on every resume, after any locate call.
        model.awaitingLocation = false
        mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    /**
     * context must implement FragmentHost or be null; any other context makes this cast throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = context as FragmentHost?
        host?.registerFragment(this)
        radioButtonLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        radioButtonLayoutParams.bottomMargin = ViewUtils.dpToPx(requireContext(), 20)
        // The MapView is created only while mapView is unset. onCreate must be forwarded before
        // getMapAsync and the other lifecycle calls.
        if (mapView == null) {
            val newMapView = MapView(requireContext())
            mapView = newMapView
            newMapView.onCreate(savedInstanceState)
            mapView?.getMapAsync(MapReadyCallback(this, 0))
        }
        // Queued with View.post, so it runs on the main thread after this method has returned.
        binding!!.operatorFilterCardView.root.post(DispatchRunnable(this, 1))
        val adapterContext = requireContext()
        val cityListFilter = CityListFilter(cities)
        searchViewAdapter = CityListAdapter(adapterContext, cityListFilter)
        val searchView = binding!!.locationSearchView
        searchView.adapter = searchViewAdapter
        // The search field's editor action only hides the keyboard; its three parameters are not
        // used.
        searchView.editorActionListener = { textView, _, _ ->
            ViewUtils.hideKeyboard(textView)
        }
        searchView.closeClick = {
            showSearchBar()
        }
        // Selecting a city goes through the view model. renderState then moves the camera and
        // closes the search bar.
        searchView.itemClick = { city ->
            viewModel.dispatchEvent(CoverageMapState.CitySelectedState(city as City))
        }
        binding!!.locateMeButton.setOnClickListener(ActionClickListener(this, 0))
        binding!!.locationSearchButton.setOnClickListener(SearchButtonClickListener(this))
        binding!!.operatorFilterCardView.changeFilterButton.setOnClickListener(OperatorsClickListener(this))
        binding!!.backgroundLocationPermissionView.learnHowButton.setOnClickListener(LearnHowClickListener(this))
        binding!!.backgroundLocationPermissionView.minimiseButton
            .setOnClickListener(PasswordToggleListener(this, 1))
        binding!!.layoutNoPermissionCoverage.message
            .setText(resources.getString(R.string.message_no_permission_coverage_map))
        binding!!.layoutLocationDisabled.text
            .setText(resources.getString(R.string.message_location_disabled_coverage_map))
        binding!!.layoutNoPermissionCoverage.button.setOnClickListener(RequestPermissionClickListener(this))
        binding!!.backgroundLocationPermissionView.root.visibility = View.GONE
        // The map image starts hidden. Because it is clickable with no listener, it takes taps so
        // they do not reach views beneath it.
        val mapImage = binding!!.locationPermissionMapImage
        mapImage.visibility = View.GONE
        mapImage.isClickable = true
        mapImage.setOnClickListener(null)
    }

    /**
     * Animates to the location at defaultZoom. Before map is set the call does nothing, and a
     * NullPointerException raised during the move is caught and ignored.
     */
    fun moveCameraTo(location: Location) {
        try {
            if (::map.isInitialized) {
                val update = CameraUpdateFactory.newLatLngZoom(
                    LatLng(location.latitude, location.longitude),
                    defaultZoom
                )
                map.animateCamera(update)
            }
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Returns early when the banner is already gone. Otherwise both views start sliding down by
     * the image's height and are set to GONE in the same call.
     */
    fun hideBackgroundPermissionBanner() {
        if (binding!!.backgroundLocationPermissionView.root.visibility == View.GONE) {
            return
        }
        val mapImage = binding!!.locationPermissionMapImage
        animateTranslationY(mapImage, binding!!.locationPermissionMapImage.height.toFloat(), null)
        val bannerRoot = binding!!.backgroundLocationPermissionView.root
        animateTranslationY(bannerRoot, binding!!.locationPermissionMapImage.height.toFloat(), null)
        binding!!.locationPermissionMapImage.visibility = View.GONE
        binding!!.backgroundLocationPermissionView.root.visibility = View.GONE
    }

    /**
     * Runs onHidden at once if the layout is already gone. IS_ANIMATING_TAG blocks a second slide
     * while one runs, and a call arriving during the slide returns without running its onHidden.
     */
    fun hideNoPermissionLayout(onHidden: () -> Unit) {
        val root = binding!!.layoutNoPermissionCoverage.root
        if (root.visibility == View.GONE) {
            onHidden()
            return
        }
        val isAnimating = root.getTag(R.id.IS_ANIMATING_TAG) as? Boolean
        if (isAnimating == true) {
            return
        }
        root.setTag(R.id.IS_ANIMATING_TAG, true)
        // Slides up by the layout's full height; for example, a 240 px tall layout moves by -240.
        // It is set to GONE only when the animation ends.
        animateTranslationY(root, -root.height.toFloat(), object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                root.setTag(R.id.IS_ANIMATING_TAG, false)
                root.visibility = View.GONE
                onHidden()
            }
        })
    }

    fun hideLocationDisabledView() {
        binding!!.layoutLocationDisabled.root.visibility = View.GONE
    }

    /**
     * Leaves search mode. The search button scales and fades back in over 400 ms, the search view
     * folds on the X axis over 200 ms and then goes GONE, and the operator card returns to full
     * scale and alpha after a 100 ms delay.
     */
    fun showSearchBar() {
        ViewUtils.hideKeyboard(view)
        binding!!.locationSearchButton.visibility = View.VISIBLE
        binding!!.locationSearchButton.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(400L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding!!.locationSearchButton.visibility = View.VISIBLE
                }
            })
        // The search view is disabled at once, so it takes no input while folding away.
        binding!!.locationSearchView.isEnabled = false
        binding!!.locationSearchButton.visibility = View.VISIBLE
        binding!!.locationSearchView.animate().rotationX(-90.0f).setDuration(200L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding!!.locationSearchView.visibility = View.GONE
                }
            })
        binding!!.operatorFilterCardView.root.animate().scaleY(1.0f).alpha(1.0f).setDuration(100L).setStartDelay(100L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding!!.operatorFilterCardView.root.visibility = View.VISIBLE
                    binding!!.operatorFilterCardView.root.isEnabled = true
                }
            })
    }

    /**
     * Opens this app's system details screen, chosen by the package: URI. Nothing happens when the
     * fragment has no activity.
     */
    fun openAppSettings() {
        if (activity != null) {
            val currentContext = context
            val uri = Uri.parse("package:" + currentContext?.packageName)
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri)
            intent.addCategory("android.intent.category.DEFAULT")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent, null)
        }
    }

    /**
     * Removing the old overlay first leaves only one overlay from this fragment. The new overlay,
     * with fade-in off, makes the map ask tileProvider for tiles again.
     */
    fun updateTileOverlay(map: GoogleMap) {
        tileOverlay?.remove()
        tileOverlay = map.addTileOverlay(TileOverlayOptions().fadeIn(false).tileProvider(tileProvider))
    }

    /**
     * Analytics fire only for the all-operators choice (operatorId 0) with exactly one network
     * type on. For example, show4g alone sends the 4G-only event, while 4G plus 5G sends none.
     */
    fun applyFilterSettings(settings: FilterSettings) {
        if (settings.operatorId == 0) {
            if (settings.show5g && !settings.show4g && !settings.show2g3g) {
                Analytics.trackEvent("tap_alloperators_select_5Gonly")
            }
            if (settings.show4g && !settings.show5g && !settings.show2g3g) {
                Analytics.trackEvent("tap_alloperators_select_4Gonly")
            }
            if (settings.show2g3g && !settings.show5g && !settings.show4g) {
                Analytics.trackEvent("tap_alloperators_select_2G3Gonly")
            }
        }
        // The labels and provider settings are set before the overlay is rebuilt, so the new tiles
        // use the new settings.
        binding!!.operatorFilterCardView.operatorTextView.text = settings.operatorName
        binding!!.operatorFilterCardView.networkTypeTextView.text = settings.networkTypeLabel
        tileProvider.filterSettings = settings
        if (::map.isInitialized) {
            updateTileOverlay(map)
        }
    }

    companion object {
        /**
         * A request while the view is already visible shakes it instead of hiding it.
         */
        @JvmStatic
        fun toggleLocationDisabledView(fragment: CoverageMapFragment) {
            val root = fragment.binding!!.layoutLocationDisabled.root
            if (root.visibility == View.VISIBLE) {
                root.startAnimation(AnimationUtils.loadAnimation(fragment.context, R.anim.anim_shake))
            } else {
                fragment.binding!!.layoutLocationDisabled.root.visibility = View.VISIBLE
            }
        }

        /**
         * Shifts the view by yAxis relative to its current translation, with overshoot, over 230
         * ms. Passing null clears any listener left on the view's animator.
         */
        @JvmStatic
        fun animateTranslationY(view: View, yAxis: Float, animationListener: AnimatorListenerAdapter?) {
            val interpolator = OvershootInterpolator()
            view.animate().translationYBy(yAxis).setInterpolator(interpolator).setListener(animationListener)
                .setDuration(230L)
        }

        /**
         * Builds the error thrown for an absent required view, naming the resource in
         * package:type/name form.
         */
        private fun missingViewException(parent: View, id: Int): NullPointerException =
            NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))
    }
}
