// Stands in for com.google.android.gms.tagmanager.InstallReferrerReceiver of Google's
// play-services-tagmanager, which is not served here. Like the original it takes the
// INSTALL_REFERRER broadcast; with no Tag Manager container it only logs the referrer.
package com.google.android.gms.tagmanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

open class InstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("InstallReferrer", "referrer: ${intent.getStringExtra("referrer")}")
    }
}
