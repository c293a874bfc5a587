package app.listeners

/** The network side of the video test's resource getters. */
interface NetworkProvider
