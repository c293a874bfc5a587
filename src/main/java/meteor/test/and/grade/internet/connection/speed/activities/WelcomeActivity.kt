/*
 * Shows the welcome screen. When branding is on it installs the splash screen; otherwise it hides
 * the branding group after setting the layout. It then builds a presenter from an interactor and
 * analytics, and starts loading remote config with a callback that holds that presenter. The
 * accept button and progress bar are looked up on each resume. onConfigLoaded hides the progress
 * bar, and openNextScreen moves on and finishes this activity.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import app.tools.Analytics
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import branding.BrandingSettings
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.di2.inject
import meteor.test.and.grade.internet.connection.speed.R
import network.NetworkModule
import app.maps.MapPreferences
import remoteconfig.FirebaseConfig
import app.listeners2.BaseActivity
import app.listeners2.WelcomeAcceptListener
import welcome.WelcomeConfigCallback
import welcome.WelcomeContract
import welcome.WelcomeInteractor
import welcome.WelcomePresenter

open class WelcomeActivity : BaseActivity(), WelcomeContract {

    lateinit var presenter: WelcomePresenter

    private var loadingProgress: ProgressBar? = null
    /**
     * This is exposed as a plain field so Java code can reach it directly.
     */
    @JvmField
    var acceptButton: Button? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val consentConfig = inject<BrandingSettings>(BrandingSettings::class.java)
        if (consentConfig.isBrandingEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                installSplashScreen()
            } else {
                installSplashScreen()
            }
        }

        setContentView(R.layout.activity_welcome)

        if (!consentConfig.isBrandingEnabled()) {
            findViewById<View>(R.id.brandingGroup).visibility = View.GONE
        }

        val mapPreferences = inject<MapPreferences>(MapPreferences::class.java)
        val networkModule = inject<NetworkModule>(NetworkModule::class.java)
        val firebaseConfig = inject<FirebaseConfig>(FirebaseConfig::class.java)

        // The interactor gets the same preference and config objects injected above, so the
        // presenter works on the shared instances.
        presenter = WelcomePresenter(
            this,
            WelcomeInteractor(this, mapPreferences, firebaseConfig),
            Analytics
        )

        firebaseConfig.load(
            WelcomeConfigCallback(presenter)
        )
    }

    final override fun onResume() {
        super.onResume()
        // The views are found again on each resume and the listener is set again, so both fields
        // stay null until the first onResume.
        loadingProgress = findViewById(R.id.loadingConfigProgress)
        acceptButton = findViewById<Button>(R.id.btLetsGo).apply {
            setOnClickListener(WelcomeAcceptListener(this@WelcomeActivity))
        }
    }

    override fun onConfigLoaded() {
        // The ?. is needed because the bar is only found in onResume, which may not have run yet.
        loadingProgress?.visibility = View.GONE
    }

    /** The agreement until it has been seen, then the main screen. */
    override fun openNextScreen() {
        // The flag defaults to false, so a fresh install goes to AgreementActivity. Calling finish
        // removes this screen from the back stack.
        startActivity(if (MapPreferences.prefs().getBoolean("pref_has_user_seen_agreement_activity", false))
            MainActivity.createIntent(this) else Intent(this, AgreementActivity::class.java))
        finish()
    }
}
