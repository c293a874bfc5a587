/*
 * Turns the lifecycle owner's start and stop callbacks into a SET_APP_VISIBLE command carrying
 * true or false, sent by starting the command service.
 */
package com.raltatia.sdk.domain

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.task.scheduling.CommandType
import app.util.BundleUtils
import com.raltatia.sdk.data.task.TaskSdkService

/**
 * Tells the SDK's command service when the app comes into view and when it leaves it.
 */
class ApplicationLifecycleListener(private val context: Context) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) = setAppVisible(true)

    override fun onStop(owner: LifecycleOwner) = setAppVisible(false)

    private fun setAppVisible(visible: Boolean) {
        val bundle = Bundle()
        // TaskSdkService reads EXECUTION_TYPE as a name and matches it against CommandType names,
        // so an unmatched name would dispatch a null type.
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", CommandType.SET_APP_VISIBLE)
        bundle.putBoolean("APP_VISIBLE", visible)
        context.startService(TaskSdkService.createIntent(context, bundle))
    }
}
