/*
 * Handles the broadcasts sent by the background-play notification's buttons and body. Each intent
 * carries an action and a player session tag. The receiver looks up the presenter for that tag,
 * reports an analytics event with an act parameter, and then applies the action. close leaves
 * background mode and stops VideoPlayerService. next, pre and toggle drive playback. click hands
 * the session's source tag and extra info to the shared notificationClickListener and collapses
 * the status bar.
 */
package com.dorverel.transfer.feature.player.ui.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import e.a.a.a.a.c.util.StatusBarUtils
import player.presenter.PlayerPresenter
import app.analytics.AnalyticsEvent
import app.util.AppHelper

class VideoNotificationReceiver : BroadcastReceiver() {

    /**
     * Holds the context of the latest broadcast, which the close and click branches read.
     */
    private var context: Context? = null

    override fun onReceive(context: Context, intent: Intent) {
        this.context = context
        val action = intent.action
        val tag = intent.getStringExtra("tag")

        // An intent with no action or a blank tag, for example a tag of "", is dropped before any
        // presenter lookup or analytics.
        if (action == null || action.isBlank() || tag == null || tag.isBlank()) {
            return
        }


        val playerPresenter = PlayerPresenter.getPresenter(tag!!)
        // The config is fetched before the action is matched, so an unknown action still fetches
        // it; each handled action casts it to AnalyticsEvent.
        val commonAnalytics = AppHelper.getServiceConfig("notify_bar_backgroundplay")
        when (action) {
            "notify_close" -> {
                AppHelper.logDebug(
                    VideoNotificationReceiver::class.java.simpleName,
                    "videoNotificationClose"
                )
                (commonAnalytics as AnalyticsEvent).apply {
                    putParam("act", "close")
                    report()
                }
                // Background mode is left first, then the notification helper is detached as
                // listener, and only then is the service stopped, whose onDestroy cancels the
                // notification.
                playerPresenter.backToVideoMode(true)
                playerPresenter.playerListener = null
                VideoPlayerService.Stopper.stop(this.context!!)
            }
            "notify_next" -> {
                AppHelper.logDebug(
                    VideoNotificationReceiver::class.java.simpleName,
                    "videoNotificationNext"
                )
                (commonAnalytics as AnalyticsEvent).apply {
                    putParam("act", "next")
                    report()
                }
                playerPresenter.playNext()
            }
            "notify_pre" -> {
                AppHelper.logDebug(
                    VideoNotificationReceiver::class.java.simpleName,
                    "videoNotificationPre"
                )
                (commonAnalytics as AnalyticsEvent).apply {
                    putParam("act", "pre")
                    report()
                }
                playerPresenter.playPrevious()
            }
            "notify_toggle" -> {
                AppHelper.logDebug(
                    VideoNotificationReceiver::class.java.simpleName,
                    "videoNotificationTogglePlay"
                )
                // The reported act describes what the toggle below is about to do: a ready player
                // reports pause, any other state reports play.
                if (playerPresenter.isReady()) {
                    (commonAnalytics as AnalyticsEvent).apply {
                        putParam("act", "pause")
                        report()
                    }
                } else {
                    (commonAnalytics as AnalyticsEvent).apply {
                        putParam("act", "play")
                        report()
                    }
                }
                playerPresenter.playerWrapper?.playToggle(null)
            }
            "notify_click" -> {
                AppHelper.logDebug(
                    VideoNotificationReceiver::class.java.simpleName,
                    "videoNotificationClick"
                )
                (commonAnalytics as AnalyticsEvent).apply {
                    putParam("act", "enter")
                    report()
                }
                // When no click listener is registered, the click only reports analytics and
                // collapses the status bar.
                PlayerPresenter.notificationClickListener?.invoke(
                    playerPresenter.sourceTag,
                    playerPresenter.extraInfo
                )
                StatusBarUtils.collapseStatusBar(this.context!!)
            }
            else -> {}
        }
    }
}
