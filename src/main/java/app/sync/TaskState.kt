/*
 * The states a task moves through from ready to its end.
 */
package app.sync

enum class TaskState {
    READY, STARTED, FINISHED, ERROR, STOPPED
}
