package app.storage

/** A job's result as the results table keeps it: the task it came from, its job type and its JSON. */
data class JobResultRow(val id: Long, val taskName: String, val jobType: String, val time: Long, val json: String)
