/*
 * Reports crashes and messages to Sentry through the CrashReporter interface. initialise must run
 * first: it decodes the Sentry DSN from a config secret and starts the SDK. After that, each
 * report overload forwards to the global Sentry client.
 */
package app.crash

import android.app.Application
import android.content.Context
import app.listeners.EventAdapter
import app.sdk.SecretsInitialiser
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid

class SentryReporter
(
    context: Application,
    secrets: SecretsInitialiser
) : CrashReporter {
    @JvmField
    val context: Context = context

    @JvmField
    val secrets: SecretsInitialiser = secrets

    override fun initialise(apiConfigSecret: String) {
        val sentryConfig = secrets.initialiseSecrets(apiConfigSecret).apiSecret
        "initialise: ${sentryConfig?.sentryUrl}"
        // An absent or empty DSN skips setup entirely. Any exception from init or tagging is
        // swallowed, so a setup failure leaves reporting unconfigured instead of crashing the
        // caller.
        if (!sentryConfig?.sentryUrl.isNullOrEmpty()) {
            try {
                // EventAdapter's configure copies the URL into options.dsn and does not read the
                // kind argument.
                SentryAndroid.init(context, EventAdapter(sentryConfig?.sentryUrl, 2))
                Sentry.setTag("ndc_vrs", "83.4.2")
                Sentry.setTag("sdk_type", "new_sdk")
            } catch (e: Exception) {
                // initialisation failures are ignored
            }
        }
    }

    override fun report(e: Throwable) {
        "report() called with: e = $e"
        Sentry.captureException(e)
    }

    override fun report(message: String?) {
        "report() called with: message = $message"
        // A null message is dropped without being sent.
        if (message != null) {
            Sentry.captureMessage(message)
        }
    }

    override fun report(e: Exception, message: String) {
        "report() called with: message = $message, e = $e"
        Sentry.captureException(e, Hint().apply { set("message", "Message: $message") })
    }
}
