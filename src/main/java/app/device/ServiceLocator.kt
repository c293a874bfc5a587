package app.device

/** The service locator under the name the task checks use; its shared fields live in the companion. */
typealias ServiceLocator = SdkApplication
