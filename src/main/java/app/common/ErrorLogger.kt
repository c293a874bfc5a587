package app.common

/** Set on NetworkLiveData to let it fall back to reading the NR state from the registration parcel. */
class ErrorLogger
