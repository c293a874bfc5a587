package app.di

import org.koin.dsl.module
import org.koin.core.module.Module as ModuleScope

/**
 * Root module defining all application dependencies.
 */
object AppModules {

    /**
     * The complete application module with all dependencies.
     */
    val module: ModuleScope = module {
        // Both definitions are registered under the root scope, so callers can look them up by
        // type alone.

        // Singleton data source. Only when the module is flagged createdAtStart is it created
        // eagerly. Otherwise it is built on first request.
        single(definition = RepositoryDefinition.instance)

        // View model created per request. It is indexed under MapAndStatsViewModel so lookups by
        // that type find it, and each request gets a new instance.
        factory(definition = ViewModelDefinition.instance)
    }
}
