/*
 * Wraps one JSONObject; the defaults supply a new, empty one.
 */
package app.config3

import org.json.JSONObject

data class ReflectionConfig(val reflection: JSONObject)
