package remoteconfig

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Tasks

/**
 * The app's remote configuration. Stand-in for Firebase Remote Config, which no registry serves
 * here: loading answers at once with the in-app defaults, as Remote Config does when it has
 * nothing fetched. Like Remote Config, it tells its listener on the main thread.
 */
class FirebaseConfig {

    /** Loads the configuration and tells [listener] whether new values were activated. */
    fun load(listener: OnCompleteListener<Boolean>) {
        Tasks.forResult(false).addOnCompleteListener(listener)
    }

    /** The active values: the in-app defaults. */
    fun remoteConfig(): RemoteValues = RemoteValues()

    /** The values the app reads, each at its in-app default. */
    data class RemoteValues(
        val distanceFilterEnabled: Boolean = false,
        val fiveGEnabled: Boolean = false
    )
}
