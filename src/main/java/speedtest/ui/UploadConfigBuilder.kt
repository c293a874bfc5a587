package speedtest.ui

/** Joins a continuous upload's ticker to the sampler that takes its rates. */
class UploadConfigBuilder {
    var sampler: UploadSampler? = null

    val progressListener: UploadSampler? get() = sampler
}
