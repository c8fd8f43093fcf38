/*
 * Shows a dialog with a rounded top image and two buttons, one to cancel and one to connect
 * manually. Its width is the full screen width and its height wraps the content. Each button first
 * dismisses the dialog and then calls the matching optional listener with the clicked view.
 * Callers must assign the listeners before a button is pressed; a null listener only dismisses.
 */
package com.elvino.transfer.wlan.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvino.transfer.dialog.BaseDialogFragment
import com.elvino.transfer.ext.loadRoundCorner
import com.elvino.transfer.ext.setClickListener
import app.image.ImageLoaderProvider
import app.util.DisplayUtils
import com.dorverel.share.transfer.R
import kotlinx.android.synthetic.main.layout_switch_wlan_dialog.*

class SwitchWLANDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG: String = "SwitchWLANDialogFragment"
    }

    //取消
    var onManuallyCancelListener: View.OnClickListener? = null

    //手动连接
    var onManuallyConnectListener: View.OnClickListener? = null

    override fun getWidth(): Int {
        return DisplayUtils.screenWidth()
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_switch_wlan_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the top image with rounded corners, passing 16f for both corner arguments, and
        // then wires the buttons.
        ImageLoaderProvider.provide().loadRoundCorner(this, switchWLANIv, R.mipmap.ic_wlan_switch_dialog_top, 16f, 16f)
        initListener()
    }

    private fun initListener() {
        switchWLANCancelCl.setClickListener {
            // Dismissing with state loss allowed avoids an IllegalStateException if the click
            // arrives after the host's state has been saved.
            dismissAllowingStateLoss()
            onManuallyCancelListener?.onClick(it)
        }

        switchWLANConnectCl.setClickListener {
            dismissAllowingStateLoss()
            // Runs after dismissal, so the listener must not rely on this dialog still being
            // shown.
            onManuallyConnectListener?.onClick(it)
        }
    }

}
