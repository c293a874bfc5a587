package app.listeners

/** Watches a player's traffic state; the player is what it holds. */
interface StateObserver
