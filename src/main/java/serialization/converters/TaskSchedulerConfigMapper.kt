/*
 * Builds a TaskSchedulerConfig from one JSON object, keeping the caller's defaults for any block
 * the JSON leaves out. parse reads "task_config", then turns each "tasks" object into a ServerItem
 * through the helpers below, and reads the enabled flag last. A missing block keeps its default
 * whole. Inside a present block, each optional field falls back on its own.
 */
package serialization.converters

import app.config3.GroupDelayConfig
import app.config3.MeasurementConfig
import app.config3.ScheduleConfig
import app.config3.ServerItem
import app.config3.TaskConfig
import app.config3.TaskSchedulerConfig
import app.sdk.AppStatusMode
import app.sync.DataUsageLimits
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the scheduler part of a served config: the group delays and one [ServerItem] per entry of "tasks".
 * A task without its own data usage limits takes those of the measurement config.
 */
class TaskSchedulerConfigMapper {

    fun parse(
        json: JSONObject,
        defaults: TaskSchedulerConfig,
        measurementConfig: MeasurementConfig,
        defaultLimits: DataUsageLimits
    ): TaskSchedulerConfig {
        val sdkLimits = measurementConfig.sdkDataUsageLimits
        // A "task_config" block without "group_delays" takes its own version but keeps the default
        // delays. Each delay needs "group_name" and "delay", whose getters throw JSONException
        // when missing. An absent "trigger_names" gives an empty list.
        val taskConfig = json.optJSONObject("task_config")?.let { taskConfigJson ->
            TaskConfig(
                taskConfigJson.optInt("version", defaults.taskConfig.version),
                taskConfigJson.optJSONArray("group_delays")?.let { delays ->
                    objects(delays).map { GroupDelayConfig(it.getString("group_name"), strings(it.optJSONArray("trigger_names")), it.getLong("delay")) }
                } ?: defaults.taskConfig.groupDelays
            )
        } ?: defaults.taskConfig
        // An absent "tasks" keeps the default items, and an empty array gives no items. A task's
        // own "data_usage_limits" win, with their missing fields taken from defaultLimits.
        // Otherwise the measurement limits apply when their kilobytes exceed 0; kilobytes 0 falls
        // through to defaultLimits.
        val items = json.optJSONArray("tasks")?.let { tasks ->
            objects(tasks).map { item ->
                val limits = item.optJSONObject("data_usage_limits")?.let { parseDataUsageLimits(it, defaultLimits) }
                    ?: if (sdkLimits.kilobytes > 0) sdkLimits else defaultLimits
                // "name" and "jobs" are required. "name" is read even when "id" is present,
                // because the fallback argument is evaluated first, so a task without a name
                // throws.
                ServerItem(
                    item.optString("id", item.getString("name")),
                    item.getString("name"),
                    item.optString("endpoint", ""),
                    item.optJSONObject("schedule")?.let { parseSchedule(it) } ?: ScheduleConfig(),
                    strings(item.getJSONArray("jobs")),
                    strings(item.optJSONArray("execution_triggers")),
                    strings(item.optJSONArray("interruption_triggers")),
                    limits,
                    item.optBoolean("data_collection_enabled", true),
                    item.optBoolean("scheduler_persistence_enabled", false),
                    item.optString("label", ""),
                    item.optBoolean("sdk_foreground_app_required", false),
                    strings(item.optJSONArray("groups")),
                    item.optInt("priority", 0),
                    item.optString("metadata", "")
                )
            }
        } ?: defaults.taskItemConfigs
        return TaskSchedulerConfig(taskConfig, items, json.optBoolean("task_scheduler_enabled", defaults.isEnabled))
    }

    /**
     * Each field missing from the JSON keeps the matching default. The mode is stored as an int
     * and mapped by AppStatusMode.fromValue.
     */
    private fun parseDataUsageLimits(json: JSONObject, defaults: DataUsageLimits): DataUsageLimits =
        DataUsageLimits(
            json.optLong("kilobytes", defaults.kilobytes),
            json.optLong("days", defaults.days),
            if (json.has("app_status_mode")) AppStatusMode.fromValue(json.getInt("app_status_mode")) else defaults.appStatusMode
        )

    private fun parseSchedule(json: JSONObject): ScheduleConfig {
        // An empty schedule object yields the same values as the no-argument ScheduleConfig.
        val defaults = ScheduleConfig()
        return ScheduleConfig(
            json.optLong("initial_delay", defaults.initialDelayInMillis),
            json.optLong("repeat_period", defaults.repeatPeriodInMillis),
            json.optInt("repeat_count", defaults.repeatCount),
            json.optBoolean("manual_execution", defaults.manualExecution),
            json.optBoolean("consent_required", defaults.consentRequired),
            json.optString("schedule_type", defaults.scheduleType),
            json.optLong("spacing_delay", defaults.spacingDelayInMillis)
        )
    }

    /**
     * getJSONObject throws when an element is not an object, which fails the whole parse.
     */
    private fun objects(array: JSONArray): List<JSONObject> = (0 until array.length()).map { array.getJSONObject(it) }

    /**
     * A missing array reads as an empty list.
     */
    private fun strings(array: JSONArray?): List<String> =
        if (array == null) emptyList() else (0 until array.length()).map { array.getString(it) }
}
