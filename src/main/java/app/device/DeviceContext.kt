package app.device

/**
 * Holds the SDK level of the device.
 */
class DeviceContext(val deviceSdk: DeviceSdk)
