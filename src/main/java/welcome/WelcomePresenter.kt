package welcome

import app.tools.Analytics

class WelcomePresenter(
    @JvmField val view: WelcomeContract,
    @JvmField val interactor: WelcomeInteractor,
    @JvmField val analytics: Analytics
) {

    /** A user who accepted the terms before goes on once the configuration has loaded. */
    fun onConfigLoaded() {
        view.onConfigLoaded()
        if (interactor.isTermsAccepted()) {
            view.openNextScreen()
        }
    }

    fun setTermsAccepted(accepted: Boolean) {
        interactor.setTermsAccepted(accepted)
        if (accepted) {
            view.openNextScreen()
        }
    }
}
