package app.logging

import android.app.Application
import android.content.Context
import androidlog.AndroidLogger
import appcontext.AppContext
import contextmodules.ApplicationModule
import contextmodules.ContextModule
import factory.ModuleFactory
import log.LogLevel
import log.Logger

object AndroidLoggerFactory {
    @JvmStatic
    @JvmOverloads
    fun createLogger(context: Context): AppContext {
        val logLevel = LogLevel.INFO
        val appContext = AppContext()
        val loggerContainer = appContext.loggerContainer
        // The startup message goes through the logger already in the container, so its level
        // decides output before the replacement below.
        if ((loggerContainer.d as Logger).isAt(logLevel)) {
            val currentLogger = loggerContainer.d as Logger
            if (currentLogger.isAt(logLevel)) {
                currentLogger.log(logLevel, "[init] declare Android Context")
            }
        }

        // An Application gets ApplicationModule; any other Context gets ContextModule.
        if (context is Application) {
            loggerContainer.a(listOf(ModuleFactory.create(ApplicationModule(context))), true)
        } else {
            loggerContainer.a(listOf(ModuleFactory.create(ContextModule(context))), true)
        }
        val logger = AndroidLogger(logLevel)
        // The INFO AndroidLogger replaces the previous logger only after the module is registered.
        loggerContainer.d = logger
        return appContext
    }
}
