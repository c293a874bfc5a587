package com.raltatia.sdk.common.measurements.base

/** What the cell measurements read the service state's NR text with. */
class MeasurementContext(val nrStateMatcher: NrStateMatcher = NrStateMatcher())
