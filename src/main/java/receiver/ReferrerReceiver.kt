package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.LogUtils

/** Receives the INSTALL_REFERRER broadcast and writes the referrer to the app log. */
class ReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.tag("Vendor_Track").log("install referrer: ${intent.getStringExtra("referrer")}")
    }
}
