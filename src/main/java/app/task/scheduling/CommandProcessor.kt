/*
 * Turns a command type and its parameter bundle into a command object and runs it on the service
 * locator's executor. After the command runs, the subclass's executeCommand receives the same
 * parameters. Missing string parameters read as empty strings and missing flags as false. Some
 * cases do nothing: a null type only logs the bundle, unlisted types are ignored, and a consent
 * value equal to the stored consent is dropped. In those cases executeCommand is not reached.
 */
package app.task.scheduling

import android.os.Bundle
import app.command.InitialiseSdkCommand
import app.command.RescheduleTasksCommand
import app.command.ScheduleTaskCommand
import app.command.SetAppVisibilityCommand
import app.command.SetCollectionConsentCommand
import app.command.StartCollectionCommand
import app.command.StartSdkIfEnabledCommand
import app.command.StopCollectionCommand
import app.command.StopTaskCommand
import app.command.UpdateSdkConfigJsonCommand
import app.device.BaseSdkApplication
import app.sdk.SdkConsent
import app.schedule.TaskOutput
import app.util.BundleUtils

abstract class CommandProcessor<T : CommandProcessor.CommandParameters>(serviceLocator: BaseSdkApplication) {

    val serviceLocator: BaseSdkApplication = serviceLocator

    /**
     * Called after the submitted command has run, on the executor thread. It is also called
     * directly on the dispatching thread when the API key is empty.
     */
    abstract fun executeCommand(parametersBundle: T)

    fun dispatch(type: CommandType?, parameters: T) {
        val parametersBundle = parameters.bundle
        val serviceLocator = this.serviceLocator
        when (type) {
            null -> {
                BundleUtils.logContents(parametersBundle)
            }
            CommandType.INITIALISE_SDK -> {
                val apiKey: String = getStringParameter(parameters, "API_KEY")
                // A missing key also reads as "". The error path reports it and calls
                // executeCommand directly without initialising.
                if (apiKey.length == 0) {
                    serviceLocator.getCrashReporter()
                        .report("Api key is empty")
                    executeCommand(parameters)
                } else {
                    submit(
                        parameters,
                        InitialiseSdkCommand(serviceLocator, apiKey)
                    )
                }
            }
            CommandType.INITIALISE_TASKS, CommandType.START_MONITORING -> submit(
                parameters,
                StartCollectionCommand(serviceLocator)
            )
            CommandType.STOP_MONITORING -> submit(
                parameters,
                StopCollectionCommand(serviceLocator)
            )
            CommandType.SCHEDULE_TASK -> {
                // getLong gives 0 when the ID is absent.
                val jobId: Long = parametersBundle.getLong("SCHEDULE_TASK_ID")
                val jobType: String = getStringParameter(parameters, "SCHEDULE_TASK_TYPE")
                val jobName: String = getStringParameter(parameters, "SCHEDULE_JOB_NAME")
                val jobOverrideName: String = getStringParameter(parameters, "TASK_NAME_OVERRIDE")
                submit(
                    parameters, ScheduleTaskCommand(
                        serviceLocator,
                        jobId,
                        jobType,
                        jobName,
                        TaskOutput.DEFAULT,
                        jobOverrideName
                    )
                )
            }
            CommandType.RESCHEDULE_TASKS -> submit(
                parameters,
                RescheduleTasksCommand(serviceLocator)
            )
            CommandType.SET_CONSENT -> {
                val consent: Boolean = parametersBundle.getBoolean("CONSENT_GIVEN", false)
                // Only a change is submitted. For example, consent already given and CONSENT_GIVEN
                // true does nothing.
                if (SdkConsent.isConsentGiven(serviceLocator.getContext()) != consent) {
                    submit(
                        parameters,
                        SetCollectionConsentCommand(serviceLocator, consent)
                    )
                }
            }
            CommandType.SET_APP_VISIBLE -> {
                // An absent APP_VISIBLE flag is submitted as false.
                val appVisible: Boolean = parametersBundle.getBoolean("APP_VISIBLE", false)
                submit(
                    parameters,
                    SetAppVisibilityCommand(serviceLocator, appVisible)
                )
            }
            CommandType.POKE_SDK_AFTER_UPGRADE -> submit(
                parameters,
                StartSdkIfEnabledCommand(serviceLocator)
            )
            CommandType.SDK_TASK_CONFIG -> {
                val taskConfigJson: String = getStringParameter(parameters, "SDK_TASK_CONFIG")
                submit(
                    parameters,
                    UpdateSdkConfigJsonCommand(
                        serviceLocator,
                        taskConfigJson
                    )
                )
            }
            CommandType.STOP_TASK -> {
                val taskName: String = getStringParameter(parameters, "TASK_NAME")
                // An absent TASK_NAME reaches StopTaskCommand as an empty string.
                submit(parameters, StopTaskCommand(serviceLocator, taskName))
            }
            else -> {
            }
        }
    }

    /**
     * execute hands the work to the executor, so dispatch can return before the command runs, and
     * commands overlap if the executor runs work in parallel.
     */
    fun submit(parameters: T, command: Command) {
        serviceLocator.executor.execute(CommandRunnable(command, this, parameters))
    }

    companion object {

        @JvmStatic
        fun getStringParameter(commandParameters: CommandParameters, key: String): String {
            // Bundle.getString with a default returns that default both for an absent key and for
            // a key mapped to null, so the result is never null.
            return commandParameters.bundle.getString(key, "") ?: ""
        }
    }

    /**
     * Subclasses wrap the Bundle that dispatch reads its parameters from.
     */
    abstract class CommandParameters(bundle: Bundle) {

        val bundle: Bundle

        init {
            this.bundle = bundle
        }
    }
}
