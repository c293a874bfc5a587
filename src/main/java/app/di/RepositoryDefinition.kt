package app.di

import dsl.ModuleDsl
import mapdata.DataSource
import parameters.ParamsHolder
import scope.Scope2

object RepositoryDefinition {
    /**
     * Parameters passed at resolution time are ignored; the data source is built only from the
     * scope. AppModules registers it with DefinitionKind.Singleton.
     */
    val instance: (Scope2, ParamsHolder) -> DataSource = { scope, _ ->
        val client = ModuleDsl.provide(scope)
        DataSource(client)
    }
}
