/*
 * Pairs a BaseSdkApplication instance with an enabled flag and holds no logic.
 */
package provider

import app.device.BaseSdkApplication

class ServiceLocatorHolder(
    val serviceLocator: BaseSdkApplication,
    val enabled: Boolean
)
