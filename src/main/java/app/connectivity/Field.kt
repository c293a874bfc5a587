/*
 * One recipe condition: field name, operator and expected value.
 */
package app.connectivity

data class Field(
    val name: String,
    val op: String,
    val expectedValue: Any
)
