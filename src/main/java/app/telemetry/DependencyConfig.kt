package app.telemetry

/** The config a [DependencyHolder] may hold alone; the tree names no members of it. */
class DependencyConfig
