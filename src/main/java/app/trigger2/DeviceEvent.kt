package app.trigger2

/** The data sources name the events they report DeviceEvent; it is the trigger type. */
typealias DeviceEvent = TriggerType
