/*
 * Click handler used by the online subtitle dialog, switching on type. Type 0 clears the dialog's
 * search field. Type 1 reports an analytics event and opens an external web page through the
 * dialog's host activity. In both cases callBackObj must be a SubtitleOnlineDialog.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import app.analytics.AnalyticsEvent
import app.player.media.util.MediaUtilsKt.getHostActivity
import app.util.AppHelper
import com.player.ui.R

class SubtitleClickListener(val type: Int, val callBackObj: Any) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (type == 0) {
            (callBackObj as SubtitleOnlineDialog).findViewById<EditText>(R.id.etSubtitle)!!.setText("")
        } else {
            // Any type other than 0 or 1 throws here, before callBackObj is cast.
            if (type != 1) {
                throw NullPointerException()
            }
            (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                this.put("act", "open_subtitles")
                report()
            }
            getHostActivity((callBackObj as SubtitleOnlineDialog).context)?.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.opensubtitles.org/")))
        }
    }
}
