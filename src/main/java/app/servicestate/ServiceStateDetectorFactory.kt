package app.servicestate

/** Handed to the measurement jobs with their other services. */
class ServiceStateDetectorFactory
