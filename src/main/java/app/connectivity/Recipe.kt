/*
 * Typed, named rule: AND and OR conditions plus its connectivity outcome.
 */
package app.connectivity

data class Recipe(
    val type: String,
    val recipeName: String,
    val andFields: List<Field>,
    val orFields: List<Field>,
    val connectivityAssistantResult: ConnectivityAssistantResult,
)
