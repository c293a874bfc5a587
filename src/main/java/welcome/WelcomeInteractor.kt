/*
 * Keeps whether the user accepted the terms as one boolean in the preferences that
 * MapPreferences.prefs() returns. The presenter writes it when the user decides and reads it once
 * the configuration has loaded.
 */
package welcome

import android.content.Context
import app.maps.MapPreferences
import remoteconfig.FirebaseConfig

/**
 * Stores what the user decided on the welcome screen.
 */
class WelcomeInteractor(
    val context: Context,
    val preferences: MapPreferences,
    val firebaseConfig: FirebaseConfig
) {

    fun setTermsAccepted(accepted: Boolean) {
        MapPreferences.prefs().edit().putBoolean(PREF_TERMS_ACCEPTED, accepted).apply()
    }

    /**
     * A flag never written reads as false, so a first run waits for acceptance.
     */
    fun isTermsAccepted(): Boolean = MapPreferences.prefs().getBoolean(PREF_TERMS_ACCEPTED, false)

    companion object {
        const val PREF_TERMS_ACCEPTED = "pref_has_user_accepted_terms"
    }
}
