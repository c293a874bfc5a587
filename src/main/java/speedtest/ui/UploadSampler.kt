package speedtest.ui

/** Keeps the rates a continuous upload's ticker reports, in kilobits per second. */
class UploadSampler {
    val rates = ArrayList<Double>()

    fun onRate(rate: Double) {
        synchronized(rates) { rates.add(rate) }
    }
}
