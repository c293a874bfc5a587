/*
 * Bundles the stored-result repository, condition evaluator and config repository that the
 * assistant job reads.
 */
package app.connectivity.assistant

import db.ConfigRepository
import db.DatabaseJobResultRepository
import device.util.CompositeSchedule

internal class AssistantDependencies(
    val databaseJobResultRepository: DatabaseJobResultRepository,
    val recipeEvaluator: CompositeSchedule,
    val configRepository: ConfigRepository,
)
