package remote

import video.measurement.ResourceGetter

/** A resource getter that asks a remote URL resolver. */
interface RemoteResourceGetter : ResourceGetter
