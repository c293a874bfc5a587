/*
 * Config part holding the list of connectivity assistant recipes.
 */
package app.config3

import app.connectivity.Recipe

data class ConnectivityAssistantConfig(val recipes: List<Recipe>)
