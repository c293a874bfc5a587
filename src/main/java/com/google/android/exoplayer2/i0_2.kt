/*
 * Adapts one held object to several callback interfaces; each method casts the field m to the type
 * it needs and forwards the call to it. The field c matters only in a(): 4 sends a screen state to
 * a ScreenController, and any other value sends location settings to a MapAndStatsViewModel. An
 * instance therefore works only through the callback that matches the object it was built with.
 */
package com.google.android.exoplayer2

import androidx.lifecycle.t_2
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.SentryTracer
import java.io.File
import app.mapstats.MapAndStatsViewModel
import app.mapstats.MapEvent
import screen.ScreenController
import screen.ScreenState
import settings.LocationSettings

class i0_2(val m: Any?, val c: Int) : b4.o_2.a_2, n0.d_2, f5.b_2, ScopeCallback, t_2 {

    override fun run(scope: Scope) {
        SentryTracer.b(m as SentryTracer, scope)
    }

    override fun h(task: f5.j_2<*>): Any? {
        val owner = m as e7.l0_2

        var deleted = false

        // The method returns true only after the deletion loop has run; otherwise it calls
        // task.i() and returns false.
        if (task.m()) {
            val result = task.j() as e7.y
            val id = result.b()
            val store = owner.b
            val filter = j7.d_2(id)
            // Removes the stored files that match the result's identifier
            for (file in j7.e_2.a(j7.e_2.d(store.c, filter), j7.e_2.d(store.e, filter), j7.e_2.d(store.d, filter)) as List<File>) {
                file.delete()
            }
            deleted = true
        } else {
            task.i()
        }
        return deleted
    }

    override fun a(o: Any?) {
        when (c)
        {
            4 -> {
                val controller = m as ScreenController
                val state = o as ScreenState

                controller.applyState(state)
            }
            else -> {
                val viewModel = m as MapAndStatsViewModel

                val locationSettings = o as LocationSettings

                // The settings are stored and the UI state is rebuilt before the event is created,
                // so the emitted event carries the refreshed uiState.
                viewModel.locationSettings = locationSettings
                viewModel.refreshUiState()

                val event = MapEvent.UiStateChanged(viewModel.uiState)
                viewModel.emit(event)
            }
        }
    }

    override fun invoke(o: Any?) {
        val player = m as z1_2

        val listener = o as c2_2.b_2
        listener.q0(player.n)
    }
}
