package mvi

/** A state event a view model sends to its view. */
interface MviEvent
