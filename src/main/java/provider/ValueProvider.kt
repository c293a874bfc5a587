package provider

/** Supplies a value of type [T] when asked; HeaderCache holds the one for its header source. */
interface ValueProvider<T>
