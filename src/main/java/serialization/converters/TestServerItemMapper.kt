/*
 * Lets this package refer to the telemetry server list serializer.
 */
package serialization.converters

typealias TestServerItemMapper = app.telemetry.ServerListSerializer
