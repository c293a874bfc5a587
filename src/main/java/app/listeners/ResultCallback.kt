package app.listeners

/** Extra settings handed to the video resource getters. */
interface ResultCallback
