/*
 * A dialog button handler. On click it sends a cast_action analytics event carrying the source and
 * act "help". It then opens CastDeviceHelpFragment for the same source through the activity's
 * fragment manager.
 */
package player.cast

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.analytics.AnalyticsEvent
import app.util.AppHelper
import com.dorverel.transfer.feature.player.ui.ui.fragment.CastDeviceHelpFragment

class HelpClickListener(
    val activity: AppCompatActivity,
    holder: CastDialogHolder,
    list: List<*>,
    index: Int,
    val source: String,
    context: Context
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The looked-up config is cast to AnalyticsEvent, so any other type throws
        // ClassCastException here.
        val cast_action = AppHelper.getServiceConfig("cast_action") as AnalyticsEvent;
        cast_action.put("from", source)
        cast_action.put("act", "help")
        cast_action.send()
        val fragment = CastDeviceHelpFragment.newInstance(source)
        fragment.show(activity.supportFragmentManager, "CastDeviceHelpFragment")
    }
}
