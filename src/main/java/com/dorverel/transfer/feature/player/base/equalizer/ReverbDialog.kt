/*
 * Shows the reverb names in a list dialog. The dialog is as wide as the anchor view, and its
 * top-left corner is placed at the anchor's position on screen. Tapping an entry first dismisses
 * the dialog and then passes the entry's index to onItemClickListener. When fullScreen is true,
 * onCreate also sets up the system UI and re-applies that setup whenever system UI visibility
 * changes.
 */
package com.dorverel.transfer.feature.player.base.equalizer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import e.a.a.a.a.c.util.DrawableFactory
import app.player.media.util.dpToPxInt
import app.player.media.util.setSystemUiMode
import com.dorverel.transfer.feature.player.base.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog

/**
 * 混响选择 dialog
 */
class ReverbDialog(
    context: Context,
    private val mAnchorView: View,
    private val mData: Array<String>,
    var fullScreen: Boolean = true
) : BaseDialog(context, R.style.setting_dialog) {

    /**
     * Set in initView; any use before that throws.
     */
    private lateinit var mReverbPopupAdapter: ReverbPopupAdapter

    var onItemClickListener: ((position: Int) -> Unit)? = null

    override fun getLayoutId() = R.layout.player_popup_reverb

    /**
     * Read when called, so an anchor that has not been laid out gives width 0.
     */
    override fun getWidth(): Int {
        return mAnchorView.width
    }

    /**
     * Dismisses only while the dialog is shown, so repeated calls do nothing.
     */
    fun hideWindow() {
        if (isShowing) dismiss()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.recyclerView).background = DrawableFactory.createRoundedDrawable(
            Color.BLACK, context.dpToPxInt(4f), Color.WHITE, context.dpToPxInt(1f)
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mReverbPopupAdapter = ReverbPopupAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mReverbPopupAdapter
        // The data is copied into a new list, so changes to the adapter's list leave mData
        // untouched.
        mReverbPopupAdapter.setNewData(mData.toMutableList())
        // The dialog is closed before the callback runs, so the callback sees it already
        // dismissed.
        mReverbPopupAdapter.setOnItemClickListener { _, _, position ->
            hideWindow()
            onItemClickListener?.invoke(position)
        }

        // Throws if the dialog has no window.
        val window: Window = window!!
        val windowLayoutParams = window.attributes
        val location = intArrayOf(0, 0)
        mAnchorView.getLocationOnScreen(location)
        // With LEFT and TOP gravity, x and y are offsets from the screen's top-left. An anchor at
        // (40, 300) puts the dialog's corner at (40, 300), on top of the anchor.
        windowLayoutParams.gravity = Gravity.LEFT or Gravity.TOP
        windowLayoutParams.x = location[0]
        windowLayoutParams.y = location[1]
        window.attributes = windowLayoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When fullScreen is false, the window keeps its default system UI.
        if (!fullScreen) return
        window.setSystemUiMode(8)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Without this listener, the mode set above would not be re-applied when system UI
        // visibility changes.
        window?.decorView?.setOnSystemUiVisibilityChangeListener { window.setSystemUiMode(8) }
    }

}
