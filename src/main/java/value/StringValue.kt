package value

data class StringValue(override val value: String): ValueHolder {
    /**
     * Prints the bare string, so no data-class wrapper text appears in output.
     */
    override fun toString(): String = value
}
