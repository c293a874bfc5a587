package welcome

/**
 * What the welcome presenter asks of its screen.
 */
interface WelcomeContract {

    /** The remote configuration has loaded: the loading indicator goes. */
    fun onConfigLoaded()

    /** The terms are accepted: the next screen opens. */
    fun openNextScreen()
}
