/*
 * Turns an application or context declaration into a Koin module that holds it as a single
 * instance.
 */
package factory

import android.app.Application
import android.content.Context
import contextmodules.ApplicationModule
import contextmodules.ContextModule
import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module

object ModuleFactory {

    fun create(declaration: ApplicationModule): Module = module {
        // Bound under both Application and Context, so injecting either type gets the same object.
        single { declaration.application } binds arrayOf(Application::class, Context::class)
    }

    fun create(declaration: ContextModule): Module = module {
        single { declaration.context }
    }
}
