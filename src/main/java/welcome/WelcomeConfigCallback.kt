package welcome

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Tells the welcome presenter that the remote configuration has loaded, fetched or not.
 */
class WelcomeConfigCallback(private val presenter: WelcomePresenter) : OnCompleteListener<Boolean> {

    override fun onComplete(task: Task<Boolean>) {
        presenter.onConfigLoaded()
    }
}
