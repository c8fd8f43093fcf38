/*
 * Shows the settings screen: a toolbar with a back button, a row that opens the storage dialog and
 * shows the current save path, and a button that switches transfer over WLAN on or off.
 * onViewCreated runs four init steps that find views by id, paint the toolbar and switch, fill the
 * path text and attach listeners. The back button and the switch share SettingButtonListener,
 * which picks its behaviour from an int constant. The storage row uses a function-typed listener
 * through the debounced click extension. Both listeners hold the fragment so they can reach its
 * views when clicked.
 */
package com.elvino.transfer.setting

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.SdcardDialog
import com.dorverel.share.transfer.R as AppR

import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import app.util.StorageUtil
import com.elvino.transfer.ext.setClickListener as debounceClick

class SettingFragment : BaseFragment(AppR.layout.frag_setting) {

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * initView draws the switch from the stored flag before initListener attaches the toggle, so
     * the first image already matches the current state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
        initLiveData()
    }

    private fun initLiveData() {
        val locationPathTv = requireView().findViewById<TextView>(R.id.locationPathTv)
        locationPathTv.text = AppHelper.getDisplaySavePath()
    }

    /**
     * Each listener calls requireView on the fragment at click time, so clicks only work while
     * this fragment's view exists.
     */
    private fun initListener() {
        requireView().findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener(
            SettingButtonListener(ONCLICK_BACKBTN, this)
        )
        val sdcardRl = requireView().findViewById<RelativeLayout>(R.id.sdcardRl)
        sdcardRl.debounceClick(action = SdcardRowClickListener(this))
        requireView().findViewById<AppCompatButton>(R.id.wlanSwitch).setOnClickListener(
            SettingButtonListener(ONCLICK_WLANSWITCHBTN, this)
        )
    }

    private fun initData() {
        requireView().findViewById<AppCompatTextView>(R.id.titleTv).setText(AppR.string.setting)
    }

    private fun initView() {
        requireView().findViewById<View>(R.id.toolbar).setBackgroundColor(
            ResourceUtils.getColor(AppR.color.colorPrimaryDark)
        )
        // SettingButtonListener repeats this same on/off image choice after every toggle, so both
        // places must be changed together.
        requireView().findViewById<AppCompatButton>(R.id.wlanSwitch).setBackgroundResource(
            if (AppHelper.isWlanToTransferEnabled())
                AppR.mipmap.btn_setting_on else
                AppR.mipmap.btn_setting_off
        )
    }

    fun hideInput() {



    }

    override fun getNavigateId(): Int {
        return AppR.id.settingFragment
    }

}


/**
 * Runs as the storage row's click action: it records an analytics event, then opens SdcardDialog
 * with a callback that refreshes the shown save path.
 */
internal class SdcardRowClickListener(
    private val fragment: SettingFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        val context = fragment.requireContext()
        // The storage path is sent as a string under the "c1" key of the "open_storage_dialog"
        // event.
        val resSpaceNeeded = StorageUtil.getStoragePath(context).toString()
        Analytics.track(
            "open_storage_dialog",
            "setting",
            mapOf("c1" to resSpaceNeeded)
        )
        // When the dialog invokes this lambda, the location text is rewritten from AppHelper, so a
        // newly chosen folder shows at once.
        SdcardDialog.show(fragment.requireContext(), fragment, "setting") {
            fragment.requireView().findViewById<TextView>(R.id.locationPathTv).text =
                AppHelper.getDisplaySavePath()
        }
    }
}

/**
 * One listener class serves two buttons; onclickType must be one of the private constants at the
 * end of this file.
 */
internal class SettingButtonListener(
    private val onclickType: Int,
    private val fragment: SettingFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {

        when (onclickType) {
            ONCLICK_BACKBTN -> {
                fragment.onBackPressed()
            }
            ONCLICK_WLANSWITCHBTN -> {
                // Flips the stored flag, then reads it back to choose the image, so the button
                // shows the value AppHelper reports after the write.
                if (AppHelper.isWlanToTransferEnabled()) {
                    AppHelper.setWlanTransferEnabled(false)
                } else {
                    AppHelper.setWlanTransferEnabled(true)
                }
                fragment.requireView().findViewById<AppCompatButton>(R.id.wlanSwitch).setBackgroundResource(
                    if (AppHelper.isWlanToTransferEnabled())
                        AppR.mipmap.btn_setting_on else
                        AppR.mipmap.btn_setting_off
                )
            }
            else -> throw NullPointerException()
        }
    }

}

/**
 * These constants are only meaningful as the onclickType of SettingButtonListener.
 */
private const val ONCLICK_BACKBTN = 0

private const val ONCLICK_WLANSWITCHBTN = 1
