package app.di2

import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder as ParamsHolder
import org.koin.core.qualifier.Qualifier as ValueHolder

/**
 * Resolves an instance of [clazz] without qualifier or parameters.
 * @param clazz Class<*>
 * @return T
 */
fun <T> inject(clazz: Class<*>): T {
    // Same as resolve with no qualifier or parameters.
    return resolve(clazz, null, null)
}

/**
 * Resolves an instance of [clazz] from the started Koin application.
 * @param clazz Class<*>
 * @param qualifier qualifier passed to the resolution
 * @param parameters supplier of the resolution parameters
 * @return T
 * @throws IllegalStateException if the Koin application has not been started
 */
@Suppress("UNCHECKED_CAST")
@JvmOverloads
fun <T> resolve(
    clazz: Class<*>,
    qualifier: ValueHolder? = null,
    parameters: (() -> ParamsHolder?)? = null
): T {
    val kotlinClass = clazz.kotlin
    // Checked on each call: resolving before startup throws rather than returning null.
    val application = GlobalContext.getOrNull()
        ?: throw IllegalStateException("KoinApplication has not been started")
    // T is erased, so this cast is unchecked; a wrong type fails at the caller's use.
    return application.get<Any>(kotlinClass, qualifier, parameters as (() -> ParamsHolder)?) as T
}
