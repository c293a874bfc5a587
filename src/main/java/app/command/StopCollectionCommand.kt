/*
 * Stops collection: halts location, stops and unschedules every stored task, empties the running
 * and pending lists and the trigger registry, stops all components, releases the application
 * delegate and stops the phone-state repositories.
 */
package app.command

import app.device.BaseSdkApplication
import app.task.scheduling.Command

class StopCollectionCommand(val serviceLocator: BaseSdkApplication) : Command {

    override fun run() {

        serviceLocator.locationRepository()?.stop()
        val taskScheduler = serviceLocator.taskScheduler()
        taskScheduler.markStopped(true)
        // Walks every task in the repository, not only the running ones, so idle scheduled tasks
        // lose their platform scheduling too.
        for (task in taskScheduler.taskRepository.allTasks()) {
            val taskLifecycle = taskScheduler.taskLifecycle
            taskLifecycle.stop(task)
            // Its alarm or job goes too.
            taskScheduler.platformScheduler.unschedule(task)
        }
        taskScheduler.runningTasks.clear()
        taskScheduler.pendingTasks.clear()
        // The registry is emptied, so no trigger of a stopped task is watched.
        serviceLocator.triggerRegistry().apply { beginUpdate(); endUpdate() }

        val componentRegistry = serviceLocator.componentRegistry()
        synchronized(componentRegistry.lock) {
            // Unlike the start path, every entry is stopped whatever its minSdk.
            componentRegistry.entries.forEach { registryEntry ->
                componentRegistry.stop(registryEntry.key)
            }
        }
        serviceLocator.applicationDelegate().release()
        val phoneStateRepos = serviceLocator.phoneStateRepositories()
        phoneStateRepos.forEach { repository -> repository.stop() }
    }

}
