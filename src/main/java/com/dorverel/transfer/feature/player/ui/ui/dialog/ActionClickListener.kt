/*
 * Turns taps on the cast controller dialog into actions. Each instance holds one action code and
 * the dialog that owns the button, and onClick dispatches on that code. Every action except close
 * first fills a "cast_action" analytics event with the dialog's from value and an act name, then
 * calls the event's own apply(). The action then dismisses the dialog, opens a picker dialog, or
 * asks the dialog's presenter to change track. The owner must be a CastControllerDialog, since
 * each branch casts it and any other type throws ClassCastException.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.os.Bundle
import android.view.View
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment
import e.a.a.a.a.c.util.ToastUtils
import app.analytics.AnalyticsEvent
import app.player.media.util.showFragment
import app.util.AppHelper

class ActionClickListener(private val action:Int, private val owner:Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A code outside 0 to 6 matches no branch, so the tap does nothing.
        when(action){
            ACTION_BACK -> {
                (AppHelper.getServiceConfig("cast_action") as AnalyticsEvent).apply {
                    this.addParams("from", (owner as CastControllerDialog).from)
                    this.addParams("act", "back")
                    this.apply()
                }
                (owner as CastControllerDialog).dismiss()
            }
            ACTION_DEVICE -> {
                (AppHelper.getServiceConfig("cast_action") as AnalyticsEvent).apply {
                    this.addParams("from", (owner as CastControllerDialog).from)
                    this.addParams("act", "change_device")
                    this.apply()
                }
                // The device picker gets the same from value, so a connection made there is
                // reported with it.
                val dialog = CastDeviceDialog((owner as CastControllerDialog).requireContext())
                dialog.setFrom((owner as CastControllerDialog).from).show()
            }
            // Close skips the analytics event. It disconnects through the dialog's device
            // controller, shows a toast and then dismisses.
            ACTION_CLOSE -> {
                (owner as CastControllerDialog).castDeviceController.disconnectedDevice(true, (owner as CastControllerDialog).from)
                ToastUtils.showToast("disconnected...")
                (owner as CastControllerDialog).dismiss()
            }
            ACTION_PLAYLIST -> {
                (AppHelper.getServiceConfig("cast_action") as AnalyticsEvent).apply {
                    this.addParams("from", (owner as CastControllerDialog).from)
                    this.addParams("act", "playlist")
                    this.apply()
                }
                // The playlist opens with an empty session_tag argument, not full screen, on the
                // dialog's context.
                val list = VideoListDialogFragment()
                val args = Bundle()
                args.putString("session_tag", "")
                list.arguments = args
                list.setFullScreen(false)
                list.showFragment((owner as CastControllerDialog).requireContext())
            }

            ACTION_SUBTITLE -> {
                (AppHelper.getServiceConfig("cast_action") as AnalyticsEvent).apply {
                    this.addParams("from", (owner as CastControllerDialog).from)
                    this.addParams("act", "subtitle")
                    this.apply()
                }
                // The subtitle picker only offers the vtt type here. initEvent leaves tvSubtitle
                // disabled, so taps do not reach this branch.
                val subtitleDialog: SubtitleSettingDialogFragment = SubtitleSettingDialogFragment.newInstance("")
                subtitleDialog.setFullScreen(false)
                subtitleDialog.addSubtitleType("vtt")
                subtitleDialog.showFragment((owner as CastControllerDialog).requireContext())
            }

            ACTION_NEXT -> {
                (AppHelper.getServiceConfig("cast_action") as AnalyticsEvent).apply {
                    this.addParams("from", (owner as CastControllerDialog).from)
                    this.addParams("act", "next")
                    this.apply()
                }
                (owner as CastControllerDialog).mPresenter.playNext()
            }
            ACTION_PREVIOUS -> {
                (AppHelper.getServiceConfig("cast_action") as AnalyticsEvent).apply {
                    this.addParams("from", (owner as CastControllerDialog).from)
                    this.addParams("act", "pre")
                    this.apply()
                }
                (owner as CastControllerDialog).mPresenter.playPrevious()
            }

        }
    }

    companion object{

        /**
         * Codes 0 to 6 each select one branch of onClick; a new code needs its own branch there.
         */
        const val ACTION_PREVIOUS = 6
        const val ACTION_NEXT = 5
        const val ACTION_SUBTITLE = 4
        const val ACTION_PLAYLIST = 3
        const val ACTION_DEVICE = 2
        const val ACTION_CLOSE = 1
        const val ACTION_BACK = 0

    }
}
