/*
 * Koin definition that builds the map DataSource from the Context registered in the resolving
 * scope.
 */
package app.di

import android.content.Context
import mapview.DataSource
import org.koin.core.parameter.ParametersHolder as ParamsHolder
import org.koin.core.scope.Scope as Scope2

object RepositoryDefinition {
    /**
     * Ignores the parameters; Koin throws if no Context is registered.
     */
    val instance: (Scope2, ParamsHolder) -> DataSource = { scope, _ ->
        val client = scope.get<Context>(Context::class, null, null)
        DataSource(client)
    }
}
