/*
 * Runs the connectivity assistant and publishes its findings. The job loads the stored "assistant"
 * results, keeps only the CORE ones and takes the first item of the newest. It serializes that
 * snapshot into named values and tests each configured recipe's conditions against them. Each
 * matching recipe adds its result, and results with resultCode -1 are then dropped. The job stores
 * the remaining list in connectivityCheckResult, broadcasts it as JSON, finishes, and notifies the
 * listener, in that order. connectivityCheckResult is set only when runJob reaches that step, so
 * reading it earlier throws UninitializedPropertyAccessException.
 */
package app.connectivity.assistant

import android.app.Application
import android.content.Context
import android.content.Intent
import app.connectivity.ConnectivityAssistantResult
import core.CoreJobResult
import app.dispatch.DateTimeRepository
import app.icmp.JobType
import job.Endpoint
import json.JsonUtils
import app.telemetry.JobIdFactory
import device.util.CompositeSchedule

internal class ConnectivityAssistantJob(
    private val connectivityAssistant: AssistantDependencies,
    private val dateTimeRepository: DateTimeRepository,
    context: Application,
    connectivityAssistantJobToBroadcastMapper: JsonUtils,
    jobIdFactory: JobIdFactory
) :  Endpoint(jobIdFactory) {

    private val context: Context = context
    override val jobType = JobType.CONNECTIVITY_ASSISTANT.name
    /**
     * Assigned near the end of runJob, and assigned even when no recipe matched, in which case it
     * holds an empty list.
     */
    lateinit var connectivityCheckResult: ConnectivityAssistantJobResult

    override fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
        super.runJob(taskId, taskName, dataEndpoint, dataSendingEnabled)

        val connectivityAssistantResults = mutableListOf<ConnectivityAssistantResult>()

        // Only CORE entries can act as the device snapshot, so results of any other job type are
        // ignored. With none left, no recipe is evaluated.
        val coreResults = connectivityAssistant.databaseJobResultRepository
            .toJobResults(connectivityAssistant.databaseJobResultRepository.selectResults("assistant"))
            .filter { it.jobType == "CORE" }

        if (coreResults.isNotEmpty()) {

            // The newest CORE result by timeOfResult wins. The cast requires it to be a
            // CoreJobResult, and first() requires it to hold at least one item.
            val deviceSnapshot = coreResults.maxByOrNull { it.timeOfResult }?.let { coreResult ->
                (coreResult as CoreJobResult).coreResultItems.first()
            }

            if (deviceSnapshot != null) {
                val recipes = connectivityAssistant.configRepository.readConfig().connectivityAssistantConfig.recipes

                // Produces one pair per recipe, in config order: the recipe name, then its result
                // if the recipe matched or null if it did not.
                val evaluationResults = recipes.map { recipe ->
                    recipe.recipeName to run {
                        val recipeEvaluator = connectivityAssistant.recipeEvaluator
                        val anyConditions = recipe.orFields
                        val allConditions = recipe.andFields
                        // A recipe with no conditions at all never matches.
                        if (anyConditions.isEmpty() && allConditions.isEmpty()) {
                            null
                        } else {
                            val snapshotValues = recipeEvaluator.coreResultMapper.serializeJob(deviceSnapshot)

                            // Every condition is evaluated; all of allConditions and at least one of anyConditions must match
                            var allMatched = allConditions.isNotEmpty()
                            // allMatched starts true only when there is at least one "and"
                            // condition. Each loop pass can only turn it false, so a single
                            // failing condition fails the group.
                            for (condition in allConditions) {
                                val matched = CompositeSchedule.matches(condition, snapshotValues[condition.name])
                                allMatched = allMatched && matched
                            }
                            // anyMatched starts true only for an empty "or" group. Each loop pass
                            // can only turn it true, so one passing condition is enough.
                            var anyMatched = anyConditions.isEmpty()
                            for (condition in anyConditions) {
                                val matched = CompositeSchedule.matches(condition, snapshotValues[condition.name])
                                anyMatched = anyMatched || matched
                            }
                            // Example: "and" conditions a and b both pass, and "or" conditions c
                            // and d give c false and d true. allMatched is true and anyMatched is
                            // true, so the recipe matches. If b failed instead, the recipe would
                            // not match.
                            val recipeMatched = when {
                                allConditions.isEmpty() -> anyMatched
                                anyConditions.isEmpty() -> allMatched
                                else -> allMatched && anyMatched
                            }
                            if (recipeMatched) recipe.connectivityAssistantResult else null
                        }
                    }
                }

                // Recipe names are discarded here, and the kept results stay in recipe order.
                evaluationResults.forEach { (_, result) ->
                    if (result != null) {
                        connectivityAssistantResults.add(result)
                    }
                }
            }
        }

        // A resultCode of -1 marks a hidden result. It is left out of both the stored job result
        // and the broadcast.
        val resultExcludingHidden = connectivityAssistantResults.filter {
            it.resultCode != -1
        }

        connectivityCheckResult = ConnectivityAssistantJobResult(
            id = jobId(),
            taskId = taskId,
            taskName = taskName,
            jobType = jobType,
            dataEndpoint = dataEndpoint,
            timeOfResult = System.currentTimeMillis(),
            connectivityAssistantResults = resultExcludingHidden
        )

        // The broadcast carries the same JSON that toJson builds. Only receivers holding the
        // package-prefixed permission get it. If applicationContext is null, nothing is sent.
        with(
            Intent().apply {
                action = "com.example.sdk.connectivity_assistant"
                putExtra(
                    "CONNECTIVITY_ASSISTANT_RESULT",
                    ConnectivityAssistantJobResult.toJson(resultExcludingHidden).toString()
                )
            }
        ) {
            context.applicationContext?.sendBroadcast(
                this,
                context.packageName + ".example.connectivity_assistant.RECEIVE_BROADCAST_PERMISSION"
            )
        }
        // finishJob runs before the listener sees the result.
        super.finishJob(taskName, taskId)
        jobListener?.onJobResult(jobType, connectivityCheckResult)
    }
}
