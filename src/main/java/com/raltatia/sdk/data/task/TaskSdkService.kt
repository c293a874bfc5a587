package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.device.SdkApplication
import app.task.scheduling.CommandType
import app.task.scheduling.JobNoopCommand

/**
 * The SDK's command service: each start intent names a command in its "EXECUTION_TYPE" extra, and
 * the command processor runs it with the intent's extras.
 */
class TaskSdkService : Service() {

    /** A client that binds gets the job-result service; a bind that names a command (the speed-test page's start) runs it first. */
    override fun onBind(intent: Intent?): IBinder? {
        if (intent?.hasExtra("EXECUTION_TYPE") == true) {
            onStartCommand(intent, 0, 0)
        }
        return SdkApplication.getInstance().jobResultBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras ?: Bundle()
        val type = extras.getString("EXECUTION_TYPE")?.let { name -> CommandType.values().firstOrNull { it.name == name } }
        JobNoopCommand(SdkApplication.getInstance()).dispatch(type, JobNoopCommand.NoopParameters(extras))
        return START_NOT_STICKY
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, bundle: Bundle): Intent = Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
