/*
 * Shows a dialog that lists the subtitle tracks of the current video and lets the user switch
 * between them through a presenter. The presenter is PlayerPresenter looked up by the session tag
 * when fullScreen is true, otherwise CastPlayerPresenter.instance. initView builds the list, with
 * a "none" row first, then the player's tracks, then an optional external subtitle file, and
 * registers this fragment as the presenter's tracks listener. onDismiss clears that listener
 * again. Rows are marked selected by comparing their id with the video info's subtitleTrack, and
 * onTracksChanged redraws them when the presenter reports a change.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.dorverel.transfer.feature.player.base.widget.SkinColorPrimaryImageView
import app.media.kit.play.core.track.SubtitleTrack
import app.main.modules.base.support.util.LazyUtils.createLazy
import app.player.media.util.getRealScreenHeight
import app.player.media.util.getScreenWidth
import app.analytics.AnalyticsEvent
import e.a.a.a.a.c.util.DisplayUtils
import app.player.local.VideoInfo2
import player.presenter.CastPlayerPresenter
import player.presenter.PlayerPresenter
import player.presenter.TracksListener
import app.util.AppHelper
import java.io.File

class SubtitleSelectDialogFragment: BaseChildDialogFragment(), TracksListener {

    /**
     * Read from the fragment arguments, with an empty string when the key is absent;
     * requireArguments throws if no arguments were set, so the fragment should be created through
     * newInstance.
     */
    private val sessionTag by createLazy {
        requireArguments().getString("session_tag", "")
    }

    private val mPresenter by createLazy {
        if (fullScreen) {
            PlayerPresenter.getPresenter(sessionTag)
        } else {
            CastPlayerPresenter.instance
        }
    }

    override fun getHeight(): Int {
        // Portrait takes half the real screen height at full width; landscape takes full height at
        // half the screen width.
        return if(isPortrait()) requireContext().getRealScreenHeight() / 2 else WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_subtitle_select
    }

    override fun getWidth(): Int {
        return if(isPortrait()) WindowManager.LayoutParams.MATCH_PARENT else  requireContext().getScreenWidth() / 2
    }

    override fun initView(savedInstanceState: Bundle?) {
        mPresenter.tracksListener = this
        var videoInfo: VideoInfo2? = mPresenter.videoInfo
        // Without video info there is nothing to list, so the dialog closes at once.
        if (null == videoInfo) {
            dismiss()
        } else {
            val tracks = ArrayList<SubtitleTrack>()
            // "-1" stands for "no subtitle"
            val noneTrack = SubtitleTrack()
            noneTrack.id = "-1"
            noneTrack.languageName = requireContext().getString(R.string.palyer_ui_none_subtitle)
            tracks.add(noneTrack)

            // Player tracks follow the none row, so each click position indexes straight into
            // tracks.
            mPresenter.playerControls?.tracks?.let {
                tracks.addAll(it)
            }
            if (!videoInfo.externalSubtitle.isNullOrBlank()) {
                // Extra track keyed by the path, named after the file name without its extension
                val videoPathTrack = SubtitleTrack()
                videoPathTrack.id = videoInfo.externalSubtitle
                var videoName: String? = null
                videoInfo.externalSubtitle?.let {
                    // Worked example: "/sdcard/movies/film.en.srt" gives "film.en". With no
                    // separator, or a last dot before the last separator, videoName stays null and
                    // convert falls back to displayLanguage.
                    val startIndex = it.lastIndexOf(File.separator)
                    val endIndex = it.lastIndexOf(".")
                    if (startIndex != -1 && endIndex > startIndex) {
                        videoName = it.substring(startIndex + 1, endIndex)
                    }
                }
                videoPathTrack.languageName = videoName
                tracks.add(videoPathTrack)
            }
            // Only the none row is present, so subtitles are switched off.
            if (tracks.size == 1) {
                mPresenter.selectSubtitleTrack("-1")
            }
            val rv = requireView().findViewById<RecyclerView>(R.id.rvSubtitle)
            rv.layoutManager = LinearLayoutManager(context)
            val audioSelectAdapter = SubtitleSelectAdapter(tracks)
            requireView().findViewById<RecyclerView>(R.id.rvSubtitle).adapter = audioSelectAdapter
            audioSelectAdapter.setOnItemClickListener { adapter, view, position ->
                val newSubtitleId: String = tracks[position].id
                // Clicking the track whose id matches the current selectedId does nothing: no
                // redraw and no analytics event.
                if (mPresenter.playerControls?.selectedId != newSubtitleId) {
                    val subName: String
                    if (newSubtitleId == "-1") {
                        // The analytics name is the fixed text "None", not the localized label
                        // shown in the row.
                        subName = "None"
                        mPresenter.selectSubtitleTrack("-1")
                    } else {
                        val track: SubtitleTrack = tracks[position]
                        var displayName = if (TextUtils.isEmpty(track.languageName)) track.displayLanguage else track.languageName
                        subName = displayName
                        mPresenter.selectSubtitleTrack(newSubtitleId)
                    }
                    // Every row is redrawn so that both the old and the new selection markers
                    // update.
                    audioSelectAdapter.notifyDataSetChanged()
                    (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent)
                        .addParam("type", "video")
                        .addParam("from", "video_play")
                        .addParam("act", "select")
                        .addParam("item_name", subName)
                        .send()
                }
            }
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Unregisters the fragment so the presenter no longer calls back into it after dismissal.
        this.mPresenter.tracksListener = null
    }

    override fun onTracksChanged() {
        // Rebinds the same list; convert reads the selected id again from the video info.
        requireView().findViewById<RecyclerView>(R.id.rvSubtitle)?.adapter?.notifyDataSetChanged()
    }

    inner class SubtitleSelectAdapter(trackList: List<SubtitleTrack>): BaseQuickAdapter<SubtitleTrack, BaseViewHolder>(R.layout.adapter_audio_track, trackList) {

        override fun convert(holder: BaseViewHolder?, item: SubtitleTrack) {
            if(null != holder) {
                with(holder.itemView) {
                    setPadding(0, DisplayUtils.dpToPx(6), 0, DisplayUtils.dpToPx(6))
                }
                val ivSelect = holder.getView<SkinColorPrimaryImageView>(R.id.ivSelect)
                ivSelect.autoFilterLightColor = false
                val trackName = if (TextUtils.isEmpty(item.languageName)) item.displayLanguage else item.languageName
                val trackId = item.id
                // The marker follows videoInfo.subtitleTrack, while the click handler compares
                // against playerControls.selectedId, so the two ids need to agree for the right
                // row to show as selected.
                if (trackId == mPresenter.videoInfo?.subtitleTrack) {
                    ivSelect.setImageResource(R.drawable.ic_circle_selected_track)
                    ivSelect.isSelected = true
                } else {
                    ivSelect.setImageResource(R.drawable.ic_circle_unselected_track)
                    ivSelect.isSelected = false
                }
                holder.setText(R.id.tvTrackName, trackName)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(sessionTag: String): SubtitleSelectDialogFragment {
            val fragment = SubtitleSelectDialogFragment()
            val bundle = Bundle()
            // The key must match the one the sessionTag property reads.
            bundle.putString("session_tag", sessionTag)
            fragment.arguments = bundle
            return fragment
        }
    }
}
