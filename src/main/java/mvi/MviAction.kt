package mvi

/** A one-shot action a view model sends to its view. */
interface MviAction
