package speedtest

enum class TestSize(val numberValue: Int) {
    SMALL(0), MEDIUM(1), LARGE(2), CONTINUOUS(3);

    companion object {
        @JvmStatic
        fun getTestSizeFromInt(value: Int): TestSize = values().firstOrNull { it.numberValue == value } ?: MEDIUM
    }
}
