package contextmodules

import android.app.Application
import android.content.Context

/** Declares the Application, as both Application and Context, to Koin. */
class ApplicationModule(val application: Application)

/** Declares a Context to Koin. */
class ContextModule(val context: Context)
