package app.attribution

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The Play Store's old install referrer broadcast, handed to [InstallAttribution.gpReferrerReceiver]. */
class InstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        InstallAttribution.gpReferrerReceiver.onReferrer(intent?.getStringExtra("referrer"))
    }
}
