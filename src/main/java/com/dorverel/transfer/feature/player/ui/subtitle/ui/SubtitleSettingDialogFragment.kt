/*
 * Subtitle settings panel for the player: it shows the current subtitle, opens other subtitle
 * dialogs, and lets the user nudge the sync offset in 0.1 s steps. The presenter is picked once by
 * fullScreen: the per-session PlayerPresenter, or the shared CastPlayerPresenter otherwise.
 * initView chooses one of three states: an external subtitle file, no selected track, or an
 * embedded track. The offset lives in curOffsetTime as seconds, is rounded by updateTimeText, and
 * is sent out in milliseconds through updateOffsetListener and saved on the video record. Most
 * actions open another dialog and then dismiss this one.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.util.AppHelper
import app.player.media.util.getRealScreenHeight
import app.player.media.util.getScreenWidth
import app.player.media.util.MediaUtilsKt.isNullOrEmpty
import app.player.media.util.showFragment
import e.a.a.a.a.c.util.ToastUtils
import app.player.local.GuideUtils
import app.volume.Constants
import app.player.history.PlayerVideoDataController
import app.player.database.PlayerDatabaseManager
import player.presenter.CastPlayerPresenter
import player.presenter.PlayerPresenter
import player.subtitle.SubtitleManager
import app.subtitle.translate.SubtitleSessionUtil
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.dorverel.transfer.feature.player.ui.model.SubtitleCustomization
import com.dorverel.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.dorverel.transfer.feature.player.ui.ui.dialog.FileSelectorDialog
import com.dorverel.transfer.feature.player.ui.ui.dialog.SubtitleTranslateDialog
import com.dorverel.transfer.feature.player.ui.ui.dialog.SubtitleTranslateHelpDialog
import com.dorverel.transfer.feature.player.ui.ui.widget.LongPressView
import kotlinx.coroutines.launch
import java.io.File
import java.math.BigDecimal

/**
 * 字幕设置
 */
class SubtitleSettingDialogFragment : BaseChildDialogFragment(), View.OnClickListener {
    /**
     * Read from the fragment arguments, so the fragment must be built through newInstance;
     * requireArguments throws when no arguments were set. A missing key yields the empty default.
     */
    private val sessionTag: String by lazy { requireArguments().getString("session_tag", "") }

    /**
     * Lazy, so fullScreen must already be set when initView first touches mPresenter; later
     * changes to fullScreen do not switch the presenter.
     */
    private val mPresenter by lazy { if (fullScreen) PlayerPresenter.getPresenter(sessionTag) else CastPlayerPresenter.instance }

    override fun getLayoutId(): Int = R.layout.dialog_setting_subtitle

    /**
     * In portrait the dialog gets half the real screen height and -1 for width; in landscape it
     * gets half the screen width and -1 for height.
     */
    override fun getHeight(): Int = if (isPortrait) requireContext().getRealScreenHeight() / 2 else -1

    override fun getWidth(): Int = if (isPortrait) -1 else requireContext().getScreenWidth() / 2

    // 支持的字幕格式列表
    private val subtitleTypeList = ArrayList<String>(Constants.SUBTILE_FILE_TYPE.toList())

    /**
     * 添加字幕格式
     */
    fun addSubtitleType(type: String) {
        // Duplicates are ignored. The list is copied to an array only when the file selector
        // opens, so additions must come before that.
        if (!subtitleTypeList.contains(type)) {
            subtitleTypeList.add(type)
        }
    }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOpenFile).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCurSubtitleName).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.translateQuestionMarkIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCustomization).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOnLineSubtitle).setOnClickListener(this)

        // Every action steps the offset by 0.1 s and refreshes the text. Only codes 0 and 3 push
        // and persist the offset, so other codes change just the shown value until a 0 or 3
        // arrives.
        requireView().findViewById<LongPressView>(R.id.pvPlus).let {
            it.setOnActionListener { change ->
                plusTime()
                if (change == 0 || change == 3) {
                    updateSubtitleSyncDuration()
                }
            }
        }

        requireView().findViewById<LongPressView>(R.id.pvSub).let {
            it.setOnActionListener { change ->
                subTime()
                if (change == 0 || change == 3) {
                    updateSubtitleSyncDuration()
                }
            }
        }
    }

    // 是否存在字幕的话，或者本地提供的字幕等
    override fun initView(savedInstanceState: Bundle?) {
        // With no video info there is nothing to configure, so the dialog closes before any view
        // is touched.
        val curVideo = mPresenter.videoInfo ?: run {
            this.dismiss()
            return
        }

        val subtitleId = mPresenter.playerControls?.selectedId
        // A subtitle file beside the video becomes the external subtitle on offer.
        if (fullScreen) SubtitleManager.findSubtitlePath(sessionTag)
        val subtitlePath = curVideo.externalSubtitle

        // 是否使用本地字幕源
        if (!subtitlePath.isNullOrBlank() && subtitlePath == curVideo.externalSubtitle) {
            // A path that exists on disk shows only its file name; otherwise the raw path string
            // is shown as is.
            val fileInfo = File(subtitlePath)
            if (fileInfo.exists()) {
                requireView().findViewById<TextView>(R.id.tvCurSubtitleName).text = fileInfo.name
            } else {
                requireView().findViewById<TextView>(R.id.tvCurSubtitleName).text = subtitlePath
            }

            // The stored offset is in milliseconds and the UI works in seconds, e.g. 1500 becomes
            // 1.5.
            this.curOffsetTime = curVideo.subtitleOffset / 1000f
            updateTimeText()
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).isVisible = true
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).alpha = 1f
            requireView().findViewById<View>(R.id.translateLine).isVisible = true

            // The translate entry is fully usable only in this external-subtitle branch: it clears
            // the first-translate state, opens the translate dialog, logs the action and closes
            // this panel.
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).setOnClickListener {
                LanguageModelViewModel.handleFirstTranslate(requireContext())
                SubtitleTranslateDialog(requireContext(), sessionTag).show()

                AppHelper.getServiceConfig("subtitle_translate").apply {
                    put("item_src", SubtitleSessionUtil.getSessionSubtitleTag(sessionTag))
                    put("act", "translate")
                }.send()
                this.dismiss()
            }

            lifecycleScope.launch {
                val languageCode = LanguageModelViewModel.getSelectedLanguageCode(requireContext())
                val languageModel = PlayerDatabaseManager.getInstance().languageDao.findByLanguageCode(languageCode)
                // The cache key is the session's subtitle tag plus language code. The language name
                // is shown only when a translation for this file and language is already cached.
                val translateCacheItem = PlayerDatabaseManager.getInstance().translateContentDao.findById("${SubtitleSessionUtil.getSessionSubtitleTag(sessionTag)}_${languageCode}")
                if (translateCacheItem != null) {
                    // A missing language row leaves an empty label rather than a stale one.
                    requireView().findViewById<TextView>(R.id.tvLanguageSelect).text = languageModel?.languageName ?: ""
                }
            }

            // 显隐设置
            var line2Index = requireView().findViewById<ConstraintLayout>(R.id.dialogParent)
                .indexOfChild(requireView().findViewById<View>(R.id.line2))
            // Makes every child from line2 to the end of the parent visible. This relies on the
            // layout's child order and undoes any earlier hideAdvanceSetting call.
            requireView().findViewById<ConstraintLayout>(R.id.dialogParent).run {
                while (line2Index < this.childCount) {
                    getChildAt(line2Index).visibility = View.VISIBLE
                    line2Index++
                }
            }

            // 仅插屏
            if (!fullScreen) {
                // Outside full screen the translate entry and the advanced rows stay hidden even
                // with an external subtitle.
                requireView().findViewById<ConstraintLayout>(R.id.translateCl).isVisible = false
                // 隐藏高级设置
                hideAdvanceSetting()
            }
        } else if (isNullOrEmpty(subtitleId) || subtitleId == "-1") {
            // 初始化字幕状态入口
            initTranslateViewState()
            // No selected track and no external file: the panel shows the "none" text with a zero
            // offset.
            clearSubtitle()
        } else {
            // 匹配当前字幕和其他字幕并返回当前选中的字幕
            val targetList = mPresenter.playerControls!!.tracks.filter {
                // Picks the track whose id equals the selected id; the first match names the
                // subtitle.
                it.id == mPresenter.playerControls!!.selectedId
            }

            val curSubtitleName = (targetList[0].let {
                // The track label wins; the display language is used only when the label is null
                // or empty.
                if (isNullOrEmpty(it.label)) it.displayLanguage else it.label
            })

            // 展示字幕名称
            requireView().findViewById<TextView>(R.id.tvCurSubtitleName).text = curSubtitleName
            // 重置字幕偏移
            curOffsetTime = 0.0f
            // 更新显示内容
            updateTimeText()
            // 隐藏高级设置
            hideAdvanceSetting()

            // 字幕状态
            initTranslateViewState()
        }

        // Any track list counts as having a subtitle. Without tracks, only a non-blank external
        // subtitle path does. This decides whether the name can be tapped and the close icon
        // shown.
        val hasSubtitle = if (mPresenter.playerControls?.tracks.isNullOrEmpty()) {
            !curVideo.externalSubtitle.isNullOrBlank()
        } else {
            true
        }

        if (hasSubtitle) {
            requireView().findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCurSubtitleName).isEnabled = true
        } else {
            requireView().findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvCurSubtitleName).isEnabled = false
        }

        val firstTranslateFlag = LanguageModelViewModel.isFirstTranslate(requireContext())
        // The "new" badge shows only while the first-translate flag is still set.
        requireView().findViewById<ImageView>(R.id.translateNewIv).isVisible = firstTranslateFlag

        // Runs last, so this setting overrides every translateCl and translateLine visibility
        // chosen in the branches above.
        if (GuideUtils.isTranslateEnabled()) {
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).isVisible = true
            requireView().findViewById<View>(R.id.translateLine).isVisible = true
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).isVisible = false
            requireView().findViewById<View>(R.id.translateLine).isVisible = false
        }
    }

    /**
     * 隐藏高级设置
     */
    private fun hideAdvanceSetting() {
        // Hides the children from line2 up to but not including line4, in the parent's child
        // order. For example, line2 at index 5 and line4 at index 9 hide indexes 5 to 8.
        var line2Index = requireView().findViewById<ConstraintLayout>(R.id.dialogParent)
            .indexOfChild(requireView().findViewById<View>(R.id.line2))
        val line4Index = requireView().findViewById<ConstraintLayout>(R.id.dialogParent)
            .indexOfChild(requireView().findViewById<View>(R.id.line4))
        while (line2Index < line4Index) {
            requireView().findViewById<ConstraintLayout>(R.id.dialogParent).getChildAt(line2Index).visibility = View.GONE
            line2Index++
        }
    }

    /**
     * 初始化字幕状态入口
     */
    private fun initTranslateViewState() {
        // In full screen the entry stays visible but dimmed to 0.3 alpha, and a tap only shows a
        // not-supported toast instead of opening translation.
        if (fullScreen) {
            // 全屏
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).isVisible = true
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).alpha = 0.3f
            requireView().findViewById<View>(R.id.translateLine).isVisible = true
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).setOnClickListener {
                ToastUtils.showToast(requireContext().getString(R.string.video_tip_not_support_translate))
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.translateCl).isVisible = false
        }
    }

    /**
     * Shows the "none" text, resets the offset to zero and hides the advanced rows.
     */
    private fun clearSubtitle() {
        requireView().findViewById<TextView>(R.id.tvCurSubtitleName).text =
            requireContext().getString(R.string.palyer_ui_none_subtitle)
        this.curOffsetTime = 0f
        updateTimeText()

        hideAdvanceSetting()
    }

    /**
     * 打开文件选择器
     */
    private fun openFileSelector() {
        val videoInfo = mPresenter.videoInfo!!

        // The start file is the external subtitle when one is set; otherwise it is the video
        // itself.
        val startPath = videoInfo.externalSubtitle.takeIf { it.isNullOrEmpty().not() } ?: videoInfo.path
        val takenFile = File(startPath)

        // The start directory is the video file's parent whenever the video path is non-empty.
        // Only when it is empty is the existing start file's parent used; otherwise the selector
        // gets an empty path.
        val startFilePath = videoInfo.path.let {
            when {
                // 有原始路径时取其所在目录
                !it.isNullOrEmpty() -> File(it).parentFile.absolutePath
                // 起始文件存在时取其所在目录
                takenFile.exists() -> File(startPath).parentFile.absolutePath
                // 其他情况为空
                else -> ""
            }
        }

        // The callback runs after this fragment has been dismissed. It still reads this fragment's
        // curOffsetTime, so the chosen file gets the offset in milliseconds, e.g. 0.5 s becomes
        // 500.
        FileSelectorDialog(
            requireContext(),
            startFilePath,
            videoInfo.externalSubtitle,
            subtitleTypeList.toTypedArray()
        ) { selectedFile ->
            AppHelper.getServiceConfig("subtitle_action").apply {
                put("act", "select_file")
            }.send()
            mPresenter.setExternalSubtitle(selectedFile.absolutePath, (curOffsetTime * 1000).toLong())
            updateOffsetListener?.invoke((curOffsetTime * 1000).toLong())
        }.show()

        dismiss()
    }

    override fun onClick(v: View?) {
        // Back and title just close the panel. Every other action opens a follow-up dialog first
        // and then dismisses this one.
        when (v?.id) {
            R.id.ivBack -> {
                this.dismissAllowingStateLoss()
            }

            R.id.tvCurSubtitleName, R.id.ivClose -> {
                AppHelper.getServiceConfig("play_action").apply {
                    put("type", "video")
                    put("from", "video_play")
                    put("act", "subtitle_select")
                }.send()
                // This panel is passed as the parent of the selection dialog, together with the
                // current fullScreen mode.
                SubtitleSelectDialogFragment.newInstance(sessionTag).apply {
                    fullScreen = this@SubtitleSettingDialogFragment.fullScreen
                    parentDialog = this@SubtitleSettingDialogFragment
                    this.showFragment(this@SubtitleSettingDialogFragment.requireContext())
                }
                dismiss()
            }

            R.id.tvCustomization -> {
                // Unlike the selection dialog, the customization dialog gets this panel's own
                // parentDialog and customizationListener, not the panel itself.
                subtitleCustomizationDialog =
                    SubtitleCustomizationDialogFragment.newInstance(sessionTag).apply {
                        this@apply.fullScreen = this@SubtitleSettingDialogFragment.fullScreen
                        this@apply.customizationListener = this@SubtitleSettingDialogFragment.customizationListener
                        this@apply.parentDialog = this@SubtitleSettingDialogFragment.parentDialog
                        this@apply.showFragment(this@SubtitleSettingDialogFragment.requireContext())
                    }
                dismiss()
            }

            R.id.tvOnLineSubtitle -> {
                // The second argument is the negation of fullScreen, and the last one tags where
                // the dialog was opened from.
                SubtitleOnlineDialog(
                    requireContext(),
                    !fullScreen,
                    sessionTag,
                    "subtitle_setting"
                )
                    .show()
                this@SubtitleSettingDialogFragment.dismiss()
            }

            R.id.tvTitle -> {
                this.dismissAllowingStateLoss()
            }

            R.id.tvOpenFile -> {
                openFileSelector()
            }

            R.id.translateQuestionMarkIv -> {
                // 弹窗提示
                SubtitleTranslateHelpDialog(requireContext(), sessionTag).setShowSubtitleSettingDialog(true)
                    .show()

                // Logs the help tap under the session's subtitle tag before the panel closes.
                AppHelper.getServiceConfig("subtitle_translate").apply {
                    put("item_src", SubtitleSessionUtil.getSessionSubtitleTag(sessionTag))
                    put("act", "help")
                }.send()
                dismiss()
            }
        }
    }

    /**
     * 字幕同步时间
     */
    private var curOffsetTime = 0f

    /**
     * 加
     */
    private fun plusTime() {
        // Float steps drift, e.g. three additions of 0.1f need not give exactly 0.3f;
        // updateTimeText rounds the stored value back to one decimal after each step.
        curOffsetTime += 0.1f
        updateTimeText()
    }

    /**
     * 减
     */
    private fun subTime() {
        curOffsetTime -= 0.1f
        updateTimeText()
    }

    private fun updateSubtitleSyncDuration() {
        // Seconds become milliseconds, e.g. -1.2 s gives -1200. The same value goes to the
        // listener and to the saved video record.
        val offsetMs = (curOffsetTime * 1000).toLong()
        updateOffsetListener?.invoke(offsetMs)

        val curVideo = mPresenter.videoInfo!!
        curVideo.subtitleOffset = offsetMs
        PlayerVideoDataController.updatePlayerVideo(curVideo)

        AppHelper.getServiceConfig("subtitle_action").apply {
            put("act", "sync_adjust")
            // The logged duration is in seconds as text, unlike the millisecond value saved above.
            put("sync_duration", "$curOffsetTime")
        }.send()
    }

    /**
     * 更新字幕同步时间文本
     */
    @SuppressLint("SetTextI18n")
    private fun updateTimeText() {
        // Building the BigDecimal from the float's string form keeps binary float noise out of the
        // rounding. HALF_UP rounds away from zero, so -0.25 becomes -0.3. The rounded value is
        // stored back, so later steps start from it.
        curOffsetTime = BigDecimal(curOffsetTime.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        requireView().findViewById<TextView>(R.id.tvSyncTime).text = "$curOffsetTime" + "s"
    }

    /**
     * 字幕偏移更新回调
     */
    var updateOffsetListener: ((offsetMs: Long) -> Unit)? = null

    /**
     * Not called here; it is handed to the customization dialog when that dialog opens.
     */
    var customizationListener: ((customization: SubtitleCustomization) -> Unit)? = null

    private var subtitleCustomizationDialog: SubtitleCustomizationDialogFragment? = null

    companion object {
        @JvmStatic
        fun newInstance(sessionTag: String): SubtitleSettingDialogFragment {
            // The session tag must be stored in the arguments bundle so the lazy sessionTag
            // property can read it back.
            val fragment = SubtitleSettingDialogFragment()
            val bundle = Bundle()
            bundle.putString("session_tag", sessionTag)
            fragment.arguments = bundle
            return fragment
        }
    }
}
