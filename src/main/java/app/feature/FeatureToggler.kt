package app.feature

import app.config3.ConfigPayload

/**
 * Hands each newly applied config to the features that switch on or off with it.
 */
class FeatureToggler(private val features: List<(ConfigPayload) -> Unit>) {

    fun update(config: ConfigPayload) {
        features.forEach { it(config) }
    }
}
