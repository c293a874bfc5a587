package app.listeners

/** Network settings handed to the video resource getters. */
interface NetworkProvider
