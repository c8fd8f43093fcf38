package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.player.control.model.SpeedItem
import app.player.controller.VideoControllerView
import com.dorverel.transfer.feature.player.base.dialog.BaseMenuDialogFragment
import com.player.ui.R

/**
 * The playback speeds to choose from, the current one checked. A choice goes to the controls as a
 * settings click (id 503, the speed in the tag), which hands it on to the presenter.
 */
class VideoRateDialogFragment(
    private val hostContext: Context?,
    private var speedItems: List<SpeedItem>,
    private val sessionTag: String
) : BaseMenuDialogFragment() {
    constructor() : this(null, emptyList(), "")

    private var moreController: VideoControllerView? = null

    fun setMoreController(controller: VideoControllerView) {
        moreController = controller
    }

    override fun getLayoutId() = R.layout.dialog_video_rate

    override fun initView(savedInstanceState: Bundle?) {
        render()
    }

    fun notifyList(items: List<SpeedItem>) {
        speedItems = items
        render()
    }

    /** The speed now playing is the checked one. */
    fun notifyData(speed: Float) {
        speedItems.forEach { it.checked = it.speed.toFloatOrNull() == speed }
        render()
    }

    private fun render() {
        val list = view?.findViewById<LinearLayout>(R.id.llRateList) ?: return
        list.removeAllViews()
        for (item in speedItems) {
            val speed = item.speed.toFloatOrNull() ?: continue
            list.addView(TextView(list.context).apply {
                id = 503
                tag = speed
                text = "${item.speed}x"
                gravity = Gravity.CENTER
                textSize = 16f
                setPadding(0, 24, 0, 24)
                setTextColor(if (item.checked) 0xFFFFC107.toInt() else 0xFFFFFFFF.toInt())
                setOnClickListener { v ->
                    speedItems.forEach { it.checked = it === item }
                    moreController?.onSettingItemClick(v)
                    dismissAllowingStateLoss()
                }
            })
        }
    }
}
