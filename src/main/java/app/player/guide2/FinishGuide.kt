/*
 * Final guide step, priority 9: it shows the completion dialog, clears bubbles, stops the
 * orientation listener and fills a congratulations event. When the dialog is dismissed, the
 * presenter is released unless the user chose rate-us or the presenter is ready. A congratulations
 * event with the tutorial duration is filled when a start time exists, and the guide is then
 * hidden.
 */
package app.player.guide2

import android.content.DialogInterface
import android.view.ViewGroup
import app.analytics.AnalyticsEvent
import app.player.guide.GuideStepNavigation.hideGuide
import app.player.guide.GuideStepNavigation.sensorListener
import app.player.guide.GuideStepNavigation.stepStartTime
import app.player.local.GuideUtils
import app.player.media.util.MediaUtilsKt.getHostActivity
import app.util.AppHelper
import com.dorverel.transfer.feature.player.ui.guide.GuideFinishDialog

class FinishGuide(sessionTag:String):AbstractGuide(sessionTag) {
    override fun getPriority(): Int {
        return 9
    }

    override fun onAttach(contentView: ViewGroup) {
        super.onAttach(contentView)
        getHostActivity(contentView.context)?.let {
            if(presenter.isReady) presenter.onPrepared()
            val guideFinishDialog = GuideFinishDialog(it,getFromSource())
            val guideFinishDissmissListener = FinishDismissListener(guideFinishDialog,this,contentView)
            guideFinishDialog.setOnDismissListener(guideFinishDissmissListener)
            guideFinishDialog.show()
        }
        clearBubbles(contentView)
        // Both disables and clears the shared listener, so BubbleGuide's watcher cannot reposition
        // anything after the guide ends.
        sensorListener?.disable()
        sensorListener = null
        (AppHelper.getServiceConfig(
            "new_user_guide"
        ) as AnalyticsEvent).apply {
            addParam("from", getFromSource())
            addParam("page", "congratulations")
            this.sessionId = GuideUtils.sessionId
        }
    }

    /**
     * Keeps the dialog itself to read isRateUs, which the DialogInterface passed to onDismiss does
     * not expose.
     */
    private class FinishDismissListener(val dialog:GuideFinishDialog, val outer:FinishGuide,val group:ViewGroup):
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog1: DialogInterface?) {
            if (!dialog.isRateUs && !outer.presenter.isReady) outer.presenter.onRelease()
            stepStartTime?.let { startTime ->
                (AppHelper.getServiceConfig(
                    "new_user_guide"
                ) as AnalyticsEvent).apply {
                    addParam("from", outer.getFromSource())
                    addParam("page", "congratulations")
                    // Whole seconds since stepStartTime, truncated by integer division: 95,400 ms
                    // elapsed gives "95".
                    addParam("tutorial_duration", ((System.currentTimeMillis() - startTime.toLong()) / 1000).toString())
                    this.sessionId = GuideUtils.sessionId
                }
            }
            // Runs whether or not rate-us was chosen or a start time existed.
            group.hideGuide()
        }

    }
}
