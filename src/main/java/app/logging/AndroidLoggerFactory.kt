/*
 * Builds a Koin application bound to an Android Context. It logs an init message, registers a
 * module wrapping the context, then installs an Android logger at INFO and returns the
 * application.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.logging

import android.app.Application
import android.content.Context
import androidlog.AndroidLogger
import contextmodules.ApplicationModule
import contextmodules.ContextModule
import factory.ModuleFactory
import org.koin.core.KoinApplication as AppContext
import org.koin.core.logger.Level as LogLevel
import org.koin.core.logger.Logger

object AndroidLoggerFactory {
    @JvmStatic
    @JvmOverloads
    fun createLogger(context: Context): AppContext {
        val logLevel = LogLevel.INFO
        val appContext = AppContext.init()
        val loggerContainer = appContext.koin
        // This message goes through Koin's default logger, because the Android logger is only
        // installed at the end.
        if ((loggerContainer.logger as Logger).isAt(logLevel)) {
            val currentLogger = loggerContainer.logger as Logger
            if (currentLogger.isAt(logLevel)) {
                currentLogger.log(logLevel, "[init] declare Android Context")
            }
        }

        // An Application gets ApplicationModule, and any other Context gets ContextModule.
        if (context is Application) {
            loggerContainer.loadModules(listOf(ModuleFactory.create(ApplicationModule(context))), true)
        } else {
            loggerContainer.loadModules(listOf(ModuleFactory.create(ContextModule(context))), true)
        }
        val logger = AndroidLogger(logLevel)
        loggerContainer.setupLogger(logger)
        return appContext
    }
}
