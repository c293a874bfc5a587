package welcome

import app.tools.Analytics

class WelcomePresenter(
    @JvmField val view: WelcomeContract,
    @JvmField val interactor: WelcomeInteractor,
    @JvmField val analytics: Analytics
) {

    fun onConfigLoaded() {
        view.onConfigLoaded()
    }

    fun setTermsAccepted(accepted: Boolean) {
        interactor.setTermsAccepted(accepted)
        if (accepted) {
            view.openNextScreen()
        }
    }
}
