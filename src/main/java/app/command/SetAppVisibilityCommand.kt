/*
 * Stores the app's visibility and tells each listener whether the app became visible or invisible.
 * The flag is set before the listeners run, so they read the new value, and this code only ever
 * sets hasBeenVisible and hasBeenInvisible to true.
 */
package app.command

import app.device.BaseSdkApplication
import app.task.scheduling.Command

data class SetAppVisibilityCommand(val serviceLocator: BaseSdkApplication, val appVisible: Boolean) : Command {

    override fun run() {
        "Set App is visible to $appVisible"
        val appVisibilityRepository = serviceLocator.appVisibilityRepository()
        "set App visible -> $appVisible"
        appVisibilityRepository.isAppVisible = appVisible
        if (appVisible) {
            appVisibilityRepository.hasBeenVisible = true
            // Holding this lock keeps other code that locks the list from changing it mid-loop.
            synchronized(appVisibilityRepository.listeners) {
                for (listener in appVisibilityRepository.listeners) {
                    listener.onAppVisible()
                }
            }
        } else {
            appVisibilityRepository.hasBeenInvisible = true
            synchronized(appVisibilityRepository.listeners) {
                for (listener in appVisibilityRepository.listeners) {
                    listener.onAppInvisible()
                }
            }
        }
    }
}
