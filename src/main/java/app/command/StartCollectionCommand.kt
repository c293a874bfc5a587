/*
 * Starts data collection in a fixed order: location updates, registered components, feature
 * toggles from the current config, phone-state repositories and finally the collection controller.
 */
package app.command

import android.os.Build
import app.device.BaseSdkApplication
import app.device.SdkApplication
import app.task.scheduling.Command

class StartCollectionCommand(val serviceLocator: BaseSdkApplication) : Command {

    override fun run() {
        val configState = serviceLocator.configRepository().getConfig()
        val locationRepository = serviceLocator.locationRepository()
        // The location repository may be null, in which case location is skipped.
        locationRepository?.start()
        val componentRegistry = serviceLocator.componentRegistry()
        componentRegistry.entries.size
        componentRegistry.entries.toString()

        synchronized(componentRegistry.lock) {
            // Entries needing Marshmallow or later start only on devices at that level, so an
            // entry with minSdk 23 is skipped on a level-22 device.
            componentRegistry.entries.filter { it.minSdk < Build.VERSION_CODES.M || SdkApplication.instance.deviceSdk().isAtLeastMarshmallow() }.forEach { registryEntry ->
                componentRegistry.start(registryEntry.key)
            }
        }

        val featureToggler = serviceLocator.featureToggler()
        featureToggler.update(configState)
        val phoneStateRepos = serviceLocator.phoneStateRepositories()
        phoneStateRepos.forEach { repository -> repository.start() }
        val collectionController = serviceLocator.collectionController()
        collectionController.start()
    }

}
