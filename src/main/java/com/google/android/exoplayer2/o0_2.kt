/*
 * Wraps a single value c, which each interface method casts to its own expected type, so an
 * instance is usable only through the method that matches what it holds.
 */
package com.google.android.exoplayer2

import callbacks.FailureCallback
import io.sentry.Sentry
import io.sentry.SentryOptions
import java.util.Objects
import java.util.concurrent.ExecutorService

class o0_2(val c: Any?) : c1.e_2, b4.o_2.a_2, f5.b_2, f5.i_2, Sentry.OptionsConfiguration<SentryOptions>, f5.f_2 {

    override fun c(exception: Exception) {
        val callback = c as FailureCallback?
        exception.message
        // With a null callback the exception is dropped and nothing is notified.
        if (callback != null) {
            exception.message
            callback.onFailure()
        }
    }

    override fun invoke(o: Any?) {
        val player = c as z1_2
        (o as c2_2.b_2).n0(player.f)
    }

    override fun configure(options: SentryOptions) {
        Sentry.a(c as String, options)
    }

    override fun d(o: Any?): f5.j_2<Any> {
        val client = c as c8.b_2

        val task = client.c.b()
        val second = client.d.b()

        val combined = f5.m_2.f(task, second)
        val continuation = i2.l_2(client, task, second)

        return combined.h(client.b, continuation)
    }

    override fun h(task: f5.j_2<Any>?): Any? {
        val source = c as f5.k_2

        val executor: ExecutorService = e7.o0_2.a

        // Either branch settles source: source.c receives task.j(), or source.b receives task.i().
        // requireNonNull throws NullPointerException if task.i() is null.
        if (task!!.m()) {

            source.c(task.j())

        } else {
            val exception = task.i()
            Objects.requireNonNull(exception)
            source.b(exception)
        }
        return null
    }
}
