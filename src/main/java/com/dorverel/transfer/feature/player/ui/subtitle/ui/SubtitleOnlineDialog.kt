/*
 * Searches online for subtitles for the video held by a player presenter. initView fills the
 * keyword field with the video's display name and picks a language from the saved setting or the
 * device locale. The language button hands off to SubtitleLanguageDialog and shows this dialog
 * again when that one closes. Search shows a loading dialog, dismisses this one and calls
 * SubtitleSearch with user agents taken from remote config. The callback keeps results near the
 * video's duration and in a supported format, then opens a selection dialog, or else shows a
 * snackbar or a guide dialog.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.analytics.AnalyticsEvent
import app.config.RemoteConfig as AppConfig
import app.subtitle.model.SubtitleItem
import app.subtitle.dialog.SubtitleErrorSnackbar
import app.subtitle.language.SubtitleLanguages
import app.subtitle.search.SubtitleSearch
import app.subtitle.search.UserAgentTypeToken
import app.util.AppHelper
import app.config.Preconditions as Check
import app.util.LazyUtils
import app.volume.Constants
import app.file.FileValidator
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.dorverel.transfer.feature.subtitle.language.SubLanguage
import java.net.URLEncoder
import player.presenter.CastPlayerPresenter
import player.presenter.PlayerPresenter
import unnamed.ShowPresenterAction

class SubtitleOnlineDialog(context: Context, private val isCastPlay: Boolean, var tag: String, private val from: String) : BaseDialog(context, R.style.subtitle_online_dialog), View.OnClickListener {

    /**
     * Null until the language-load callback in initView picks one. While it is null,
     * searchSubtitle does nothing, and the language dialog is opened with an empty code.
     */
    var curSubLanguage: SubLanguage? = null

    /**
     * Resolved on first access. Cast play uses the shared CastPlayerPresenter instance; otherwise
     * it uses the presenter registered under tag. The tag is read at that moment, so changing it
     * later does not change the cached presenter.
     */
    val mPresenter: PlayerPresenter by lazy {
        if (!isCastPlay) {
            PlayerPresenter.getPresenter(tag)
        } else CastPlayerPresenter.instance
    }

    override fun getWidth(): Int = context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)

    override fun getHeight(): Int = context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)

    /**
     * Cast play uses a more opaque version of the same dark colour.
     */
    override fun getBackgroundColor(): Int = Color.parseColor(if (isCastPlay) "#f8292929" else "#cc292929")

    override fun getLayoutId(): Int = R.layout.player_ui_online_subtitle

    override fun getWindowAnimStyleId(): Int = if (isCastPlay) R.style.NoEnterAnimationDialog else super.getWindowAnimStyleId()


    /**
     * Sends these views to onClick. initView also gives ivClear its own SubtitleClickListener, and
     * the last setOnClickListener on a view replaces the earlier one; both handlers clear the
     * field.
     */
    override fun initEvent() {
        super.initEvent()
        findViewById<TextView>(R.id.tvSearch)!!.setOnClickListener(this)
        findViewById<View>(R.id.tvCancel)!!.setOnClickListener(this)
        findViewById<View>(R.id.ivClose)!!.setOnClickListener(this)
        findViewById<View>(R.id.ivClear)!!.setOnClickListener(this)
        findViewById<View>(R.id.tvLanguage)!!.setOnClickListener(this)
        findViewById<View>(R.id.tvLanguageSelect)!!.setOnClickListener(this)
        findViewById<View>(R.id.ivPrimary)!!.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // During cast play the content behind the dialog is dimmed to 0.6. The edited attributes
        // are assigned back to the window, and the dim flag is added, so that the change takes
        // effect.
        if (isCastPlay) {
            val attributes = window?.attributes
            attributes?.let {
                attributes.dimAmount = 0.6f
                window?.attributes = attributes
                window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // ADJUST_RESIZE lets the window shrink when the keyboard opens for the focused keyword
        // field.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (mPresenter.isReady) {
            mPresenter.onPrepared()
        }
        (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
            this.put("act", "online_subtitle")
                    .put("from", this@SubtitleOnlineDialog.from)
            this.report()
        }
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvOpenSubtitle)!!.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // A saved language code takes priority. With none saved, the device locale's language code
        // is used; for example, a device set to German gives "de".
        var setting = LazyUtils.getSetting("subtitle_language")
        if (setting.isEmpty()) {
            setting = context.resources.configuration.locale.language
        }
        val languageCode = setting
        findViewById<View>(R.id.ivPrimary)!!.isSelected = true
        SubtitleLanguages.load(context) {
            val languages = it
            if (languages.isNotEmpty()) {
                // There is no break, so if several entries share the code, the last match is kept.
                // If none match, the first language in the list is used. An empty list leaves
                // curSubLanguage null.
                for (language in languages) {
                    if (language.iso639 == languageCode) {
                        updateSubLanguage(language)
                    }
                }
                if (curSubLanguage == null) {
                    updateSubLanguage(languages[0])
                }
            }
        }
        // The keyword starts as the display name of the video's path, with the cursor at its end
        // and focus on the field.
        findViewById<EditText>(R.id.etSubtitle)!!.setText(FileValidator.getDisplayName(mPresenter.videoInfo?.path))
        findViewById<EditText>(R.id.etSubtitle)!!.setSelection(findViewById<EditText>(R.id.etSubtitle)!!.length())
        findViewById<EditText>(R.id.etSubtitle)!!.requestFocus()
        updateClose()
        // Keeps the clear button in step with the text after every edit, including the setText("")
        // calls from the clear handlers.
        findViewById<EditText>(R.id.etSubtitle)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                updateClose()
            }

            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
        // Type 0 clears the keyword field, and type 1 reports an event and opens an external web
        // page.
        findViewById<ImageView>(R.id.ivClear)!!.setOnClickListener(SubtitleClickListener(0, this))
        findViewById<TextView>(R.id.tvOpenSubtitle)!!.setOnClickListener(SubtitleClickListener(1, this))
    }

    private fun updateSubLanguage(language: SubLanguage) {
        curSubLanguage = language
        findViewById<TextView>(R.id.tvLanguageSelect)!!.text = language.languageName
    }

    private fun updateClose() {
        // INVISIBLE, rather than GONE, keeps the button's space in the layout while it is hidden.
        if (findViewById<EditText>(R.id.etSubtitle)!!.text.isNullOrEmpty()) {
            findViewById<View>(R.id.ivClear)!!.visibility = View.INVISIBLE
        } else {
            findViewById<View>(R.id.ivClear)!!.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.ivClear -> findViewById<EditText>(R.id.etSubtitle)!!.setText("")
            R.id.tvSearch -> {
                searchSubtitle()
            }
            // Closing releases the presenter only when it is not ready.
            R.id.tvCancel, R.id.ivClose -> {
                dismiss()
                if (!mPresenter.isReady) {
                    mPresenter.onRelease()
                }
                (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                    this.put("act", "cancle")
                            .put("from", from)
                    report()
                }
            }
            R.id.tvLanguage, R.id.tvLanguageSelect, R.id.ivPrimary -> {
                (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                    this.put("act", "language")
                            .put("from", from)
                    report()
                }
                // This dialog is dismissed while the language dialog is open. The language
                // dialog's dismiss listener shows it again, so the same instance, with its keyword
                // text, returns after either a pick or a cancel.
                dismiss()
                val code = curSubLanguage?.iso639 ?: ""
                SubtitleLanguageDialog(context, code, isCastPlay) { language ->
                    LazyUtils.setSetting("subtitle_language", language.iso639)
                    updateSubLanguage(language)
                }.apply {
                    setOnDismissListener {
                        this@SubtitleOnlineDialog.show()
                    }
                    show()
                }
            }
        }
    }

    private fun searchSubtitle() {
        // Nothing happens until a language is loaded and the keyword field is non-empty.
        val language = curSubLanguage
        if (language == null) {
            return
        }
        if (!findViewById<EditText>(R.id.etSubtitle)!!.text.isNullOrEmpty()) {
            // A rename event is reported only when the keyword differs from the video's display
            // name.
            if (findViewById<EditText>(R.id.etSubtitle)!!.text.toString() != FileValidator.getDisplayName(mPresenter.videoInfo?.path)) {
                (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                    this.put("act", "rename")
                            .put("from", from).report()
                }
            }
            (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                this.put("act", "search")
                        .put("from", from)
                report()
            }
            // The loading dialog outlives this one, which is dismissed once the search has
            // started. The callback acts only while the loading dialog is still showing, so if
            // that dialog is closed first, the result is dropped.
            val dialog = SubtitleLoadingDialog(context)
            dialog.updateState(0)
            dialog.show()
            AppHelper.logDebug("online_subtitle", "search subtitle  keyword = ${findViewById<EditText>(R.id.etSubtitle)!!.text}  subLanguage = $curSubLanguage")
            val queryKey = findViewById<EditText>(R.id.etSubtitle)!!.text.toString()
            val languages = LazyUtils.languagesFor(language)
            val callBack: (List<SubtitleItem>, Boolean) -> Unit = callBack@{ dataList, isSuccessful ->
                AppHelper.logDebug("online_subtitle", "search subtitle  issuccessful = $isSuccessful")
                if (dialog.isShowing) {
                    dialog.dismiss()
                    if (isSuccessful) {
                        val videoInfo = mPresenter.videoInfo
                        // An unknown duration counts as 0, which narrows the accepted window to
                        // results of at most ten minutes.
                        val duration = videoInfo?.duration ?: 0L
                        var subList = arrayListOf<SubtitleItem>()
                        for (bean in dataList) {
                            var b = true
                            // results with a known length must be within ten minutes of the video's duration
                            if (bean.timeMs != 0L) {
                                // Worked example: a 50-minute video has a duration of 3,000,000
                                // ms, so the window is 2,400,000 to 3,600,000 ms. A result of
                                // 3,500,000 ms is kept and one of 4,000,000 ms is dropped, while a
                                // timeMs of 0 skips this check.
                                if (duration - 600000 > bean.timeMs || duration + 600000 < bean.timeMs) {
                                    b = false
                                }
                            }
                            if (b && isSupportType(bean)) {
                                subList.add(bean)
                            }
                        }
                        // With no usable result, the presenter is released if it is not ready. A
                        // snackbar is then shown when the presenter is detached, and otherwise the
                        // AI guide dialog; fail_search is reported either way.
                        if (subList.isEmpty()) {
                            if (!mPresenter.isReady) {
                                mPresenter.onRelease()
                            }
                            if (mPresenter.detached) {
                                SubtitleErrorSnackbar.showErrorSnackbar(context, R.string.player_ui_sorry_no_subtitle, ShowPresenterAction(0, this))
                            } else {
                                SubtitleAIGuideDialog(context, this.tag).show()
                            }
                            (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                                this.put("from", from)
                                        .put("state", "fail_search")
                                this.report()
                            }
                            return@callBack
                        }
                        (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                            this.put("from", from)
                                    .put("state", "succ_search")
                            this.report()
                        }
                        // Matching results go to the selection dialog with the same cast flag and
                        // tag.
                        SubtitleOnlineSelectDialog(this.context, subList, isCastPlay, this.tag).show()
                        return@callBack
                    }
                    (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                        this.put("from", from)
                                .put("state", "fail_search")
                        this.report()
                    }
                    if (!mPresenter.isReady) {
                        mPresenter.onRelease()
                    }
                    SubtitleErrorSnackbar.showErrorSnackbar(context, R.string.player_ui_network_error, ShowPresenterAction(1, this))
                }
            }
            // The !! throws when configManager is unset, and appContext is then checked with the
            // message about calling init.
            val configManager = AppConfig.configManager!!
            Check.checkNotNull(AppConfig.appContext, "please call init method first")
            // The remote user-agent list falls back to SubtitleSearch's current list. A missing or
            // empty result fails the search at once through the callback. Otherwise the list is
            // stored back on SubtitleSearch, and the search uses the keyword encoded by the
            // one-argument URLEncoder.encode, which uses the platform default charset.
            val userAgentList: List<String>? = configManager.getFunctionConfig("player_ui", "subtitle")
                    .getValue("user_agent_list", UserAgentTypeToken().type, SubtitleSearch.userAgentList)
            if (userAgentList.isNullOrEmpty()) {
                callBack(ArrayList(), false)
            } else {
                SubtitleSearch.userAgentList = userAgentList
                AppHelper.logDebug("opensubtitle_rpc_subtitle", "start search userAgentList = $userAgentList queryKey = $queryKey languages = $languages")
                SubtitleSearch.search(languages, URLEncoder.encode(queryKey), 0, callBack)
            }
            // Runs right after the search is started, before any result arrives. The callback
            // still uses this dialog's context, tag and presenter.
            dismiss()
        }
    }

    /**
     * True when the item's format equals any entry of SUBTILE_FILE_TYPE. The loop does not stop at
     * the first match, so the result is the same as a contains check.
     */
    private fun isSupportType(bean: SubtitleItem): Boolean {
        var isSupport = false
        for (type in  Constants.SUBTILE_FILE_TYPE) {
            if (type == bean.format) {
                isSupport = true
            }
        }
        return isSupport
    }
}
