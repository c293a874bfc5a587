package net.syrovel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Tells [owner] to post the location settings again when a location provider changes. */
class LocationReceiver(private val owner: LocationLiveData) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        owner.postLocationSettings()
    }
}
