/*
 * Gives each throughput test size the number a config uses for it, and turns such a number back
 * into a size.
 */
package speedtest

/** The throughput test sizes a config names by number. */
enum class TestSize(val numberValue: Int) {
    MICRO_TEST(0), SMALL_TEST(1), MEDIUM_TEST(2), MEDIUM_LARGE_TEST(3), THREE_ONE(4), LARGE_TEST(5), HUGE_TEST(6),
    CONTINUOUS_TEST(7), MASSIVE_TEST2010(8), MASSIVE_TEST3015(9), MASSIVE_TEST5025(10), MASSIVE_TEST205(11),
    MASSIVE_TEST305(12), MASSIVE_TEST505(13), MASSIVE_TEST3010(14), MASSIVE_TEST5010(15), NR_NSA_TEST_10_1(16),
    NR_NSA_TEST_20_1(17), NR_NSA_TEST_30_1(18), NR_NSA_TEST_50_1(19), CONTINUOUS_TEST_100_50(20),
    CONTINUOUS_TEST_1000_50(21), TWO_TWO(22), FIVE_TWO(23), TEN_TWO(24), FIVE_FIVE(25), TEN_TEN(26);

    companion object {
        /**
         * The numbers 0 to 26 are distinct, so at most one size matches. Any other number, such as
         * 27 or -1, falls back to MEDIUM_TEST instead of failing.
         */
        @JvmStatic
        fun getTestSizeFromInt(value: Int): TestSize = values().firstOrNull { it.numberValue == value } ?: MEDIUM_TEST
    }
}
