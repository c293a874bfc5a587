package app.di2

import org.koin.core.parameter.ParametersHolder as ParamsHolder
import speedtest.SpeedTestContract
import org.koin.core.qualifier.Qualifier as ValueHolder

/**
 * Lazily resolves the [SpeedTestContract] instance from Koin.
 * @param qualifier qualifier passed to the resolution
 * @param parameters supplier of the resolution parameters
 */
class LazyInjection<T: Any>(val qualifier: ValueHolder? = null, val parameters: (() -> ParamsHolder?)? = null):
    Function0<T?> {

    /**
     * Always SpeedTestContract whatever T is; a mismatched T fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    val targetClass = SpeedTestContract::class.java as Class<T>

    /**
     * Calls resolve on every invocation; the result is not stored here.
     */
    override operator fun invoke(): T? = resolve(targetClass, qualifier, parameters)

}
