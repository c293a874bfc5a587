package app.upload

/** Handed to the measurement jobs with their other services. */
class UploadProviderFactory
