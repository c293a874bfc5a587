package value

import org.koin.core.qualifier.Qualifier as ValueHolder

data class StringValue(override val value: String): ValueHolder {
    /**
     * Prints the bare string, so no data-class wrapper text appears in output.
     */
    override fun toString(): String = value
}
