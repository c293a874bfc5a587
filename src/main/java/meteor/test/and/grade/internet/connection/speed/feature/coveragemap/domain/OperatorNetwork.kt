package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

/**
 * An operator with coverage data; id 0 stands for all operators.
 */
data class OperatorNetwork(val id: Int, val name: String)
