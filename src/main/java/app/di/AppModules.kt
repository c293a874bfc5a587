package app.di

import com.google.android.exoplayer2.u_2
import definition.BeanDefinition
import definition.DefinitionKind
import dsl.ModuleDsl
import instance.Factory
import mapdata.DataSource
import app.mapstats.MapAndStatsViewModel
import modules.ModuleScope
import registry.QualifierRegistry

/**
 * Root module defining all application dependencies.
 */
object AppModules {

    /**
     * The complete application module with all dependencies.
     */
    val module: ModuleScope = ModuleDsl.module {
        // Both definitions are registered under the same root qualifier, so callers can look them
        // up by type alone.
        val rootQualifier = QualifierRegistry.rootQualifier

        // Singleton data source
        val singleFactory = u_2.f(
            BeanDefinition(
                rootQualifier,
                DataSource::class,
                null,
                RepositoryDefinition.instance,
                DefinitionKind.Singleton,
                emptyList()
            ),
            this
        )
        // Only when the module is flagged createdAtStart is the data source queued for eager
        // creation. Otherwise it is built on first request.
        if (createdAtStart) {
            prepareForCreationAtStart(singleFactory)
        }

        // View model created per request
        val factory = Factory(
            BeanDefinition(
                rootQualifier,
                MapAndStatsViewModel::class,
                null,
                ViewModelDefinition.instance,
                DefinitionKind.Factory,
                emptyList()
            )
        )
        // The factory is indexed under MapAndStatsViewModel so lookups by that type find it, and
        // each request gets a new instance.
        indexPrimaryType(factory)
    }
}
