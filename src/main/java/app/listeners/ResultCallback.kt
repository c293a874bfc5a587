package app.listeners

/** Gets the video test's resource getter results. */
interface ResultCallback
