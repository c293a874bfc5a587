package c9

import speedtest.TestSize

/**
 * Defaults the built-in measurement config starts from.
 */
object TestDefaults {
    val DEFAULT_TEST_SIZE = TestSize.MEDIUM_TEST
    val ICMP_TEST_SERVERS = listOf("www.google.com")
}
