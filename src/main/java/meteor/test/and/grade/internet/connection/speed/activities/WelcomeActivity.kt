package meteor.test.and.grade.internet.connection.speed.activities

import analytics.Analytics
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import branding.BrandingSettings
import app.di2.KoinInjectKt
import meteor.test.and.grade.internet.connection.speed.R
import network.NetworkModule
import preferences.MapPreferences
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
    private var letsGoButton: Button? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The branding flag is read once and used both before and after setContentView.
        val consentConfig = KoinInjectKt.inject(BrandingSettings::class.java)
        if (consentConfig.isBrandingEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                j0.a_2(this).a()
            } else {
                j0.b_2(this).a()
            }
        }

        setContentView(R.layout.activity_welcome)

        if (!consentConfig.isBrandingEnabled()) {
            // Requires brandingGroup in the layout; if it is missing, setting visibility throws.
            findViewById<View>(R.id.brandingGroup).visibility = View.GONE
        }

        val mapPreferences = KoinInjectKt.inject(MapPreferences::class.java)
        val networkModule = KoinInjectKt.inject(NetworkModule::class.java)
        val firebaseConfig = KoinInjectKt.inject(FirebaseConfig::class.java)

        presenter = WelcomePresenter(
            this,
            WelcomeInteractor(this, mapPreferences, firebaseConfig),
            Analytics
        )

        // The presenter has to exist before this call because the callback is built around it.
        firebaseConfig.load(
            WelcomeConfigCallback(presenter)
        )
    }

    final override fun onResume() {
        super.onResume()
        // Views are looked up again and the click listener reattached on every resume, so they are
        // not set until the first onResume.
        loadingProgress = findViewById(R.id.loadingConfigProgress)
        letsGoButton = findViewById<Button>(R.id.btLetsGo).apply {
            setOnClickListener(WelcomeAcceptListener(this@WelcomeActivity))
        }
    }
}
