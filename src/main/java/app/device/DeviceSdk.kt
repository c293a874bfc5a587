package app.device

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

/**
 * Defaults to the running device's level; pass a value to evaluate the checks for another level.
 */
class DeviceSdk(private val sdkVersion: Int = Build.VERSION.SDK_INT) {

    /**
     * Computed once; toInt throws NumberFormatException if the build constant is not numeric.
     */
    val scheduledTestSupported = sdkVersion >= MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST.toInt()
    /**
     * Lets lint treat calls as version checks, so guarded newer API calls raise no NewApi warning.
     */
    val sdkInt: Int get() = sdkVersion

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun isAtLeastS() = sdkVersion >= Build.VERSION_CODES.S

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun isAtLeastR() = sdkVersion >= Build.VERSION_CODES.R

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
    fun isAtLeastQ() = sdkVersion >= Build.VERSION_CODES.Q

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.P)
    fun isAtLeastPie() = sdkVersion >= Build.VERSION_CODES.P

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun isAtLeastOreo() = sdkVersion >= Build.VERSION_CODES.O


    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    fun isAtLeastNougat() = sdkVersion >= Build.VERSION_CODES.N

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    fun isAtLeastMarshmallow() = sdkVersion >= Build.VERSION_CODES.M

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    fun isAtLeastLollipop() = sdkVersion >= Build.VERSION_CODES.LOLLIPOP

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun isAtLeastJellyBeanMr2() = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2

    companion object {
        /** The SDK module's build setting: scheduled tests run from this API level on. */
        const val MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST = "21"
    }
}
