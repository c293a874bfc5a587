package db

/**
 * Passed through to tasks and their jobs; its members come with the code that implements it.
 */
interface TaskStatsRepository
