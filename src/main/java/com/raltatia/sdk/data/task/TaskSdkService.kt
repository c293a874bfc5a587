package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.device.SdkApplication

/**
 * The SDK's command service. Only the intent that starts it is here; its commands come with the
 * command processor.
 */
class TaskSdkService : Service() {

    /** A client that binds gets the job-result service. */
    override fun onBind(intent: Intent?): IBinder? = SdkApplication.getInstance().jobResultBinder()

    companion object {
        @JvmStatic
        fun createIntent(context: Context, bundle: Bundle): Intent = Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
