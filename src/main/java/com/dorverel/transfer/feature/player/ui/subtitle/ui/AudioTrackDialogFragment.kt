/*
 * Shows a dialog where the user picks the audio track for the player session named by the
 * session_tag argument and shifts audio sync in 0.1 s steps. initView builds a list that starts
 * with a synthetic none row with id -1, followed by the player's audio tracks. Tapping a row
 * stores that id in the presenter's videoInfo, saves it through PlayerVideoDataController and
 * passes it to the media player. The sync offset is kept in seconds in curOffsetTime and written
 * to videoInfo and the player in milliseconds. The fragment becomes the presenter's tracks
 * listener in initView and stops being it in onDismiss.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.history.PlayerVideoDataController
import app.player.media.util.getRealScreenHeight
import app.player.media.util.getScreenWidth
import app.util.AppHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.dorverel.transfer.feature.player.base.widget.SkinColorPrimaryImageView
import com.dorverel.transfer.feature.player.ui.ui.widget.LongPressView
import app.media.kit.play.core.track.SubtitleTrack
import app.main.modules.base.support.util.LazyUtils.createLazy
import player.presenter.PlayerPresenter
import player.presenter.TracksListener
import java.math.BigDecimal

class AudioTrackDialogFragment : BaseChildDialogFragment(), View.OnClickListener, TracksListener {

    /**
     * Read once, on first access, from the arguments that newInstance sets; an empty string is the
     * fallback when the key is absent.
     */
    private val sessionTag: String by createLazy {
        requireArguments().getString("session_tag", "")
    }

    /**
     * Looked up lazily by sessionTag, so the arguments must be set before mPresenter is first
     * used.
     */
    private val mPresenter: PlayerPresenter by createLazy {
        PlayerPresenter.getPresenter(sessionTag)
    }

    override fun getLayoutId() = R.layout.layout_video_track

    /**
     * Portrait fills the width and takes half the real screen height; landscape takes half the
     * screen width and the full height.
     */
    override fun getWidth() = if (isPortrait) WindowManager.LayoutParams.MATCH_PARENT else requireContext().getScreenWidth() / 2

    override fun getHeight() = if (isPortrait) requireContext().getRealScreenHeight() / 2 else WindowManager.LayoutParams.MATCH_PARENT

    /**
     * Audio offset in seconds, rounded to one decimal by updateTimeText; videoInfo and the player
     * hold the same value in milliseconds.
     */
    var curOffsetTime: Float = 0f

    override fun initView(bundle: Bundle?) {
        mPresenter.tracksListener = this
        val videoInfo = mPresenter.videoInfo
        // Without video info there is nothing to show, so the dialog closes before the list is
        // built.
        if (videoInfo == null) {
            dismiss()
            return
        }
        // Converts the stored milliseconds to seconds, e.g. 1500 becomes 1.5.
        curOffsetTime = videoInfo.audioOffset.toFloat() / 1000
        val trackList = mutableListOf<SubtitleTrack>()
        // Index 0 is always this none row with id -1 and the real audio tracks follow it, so each
        // row position is one more than that track's index in the player's list.
        val noneTrack = SubtitleTrack()
        noneTrack.id = "-1"
        noneTrack.label = requireContext().getString(R.string.palyer_ui_none_subtitle)
        trackList.add(noneTrack)
        val tracks = mPresenter.playerControls?.audioTracks
        if (tracks != null) {
            trackList.addAll(tracks)
        }
        val rvTrack = requireView().findViewById<RecyclerView>(R.id.video_track_list)
        rvTrack.layoutManager = LinearLayoutManager(context)
        val adapter = AudioTrackAdapter(trackList)
        adapter.setOnItemClickListener { adapter, view, position ->
            val trackId = trackList[position].id
            // The chosen id is stored and applied only when a media player exists; the analytics
            // event below is sent either way.
            val mediaPlayer = mPresenter.playerWrapper?.mediaPlayer
            if (mediaPlayer != null) {
                val selectedInfo = mPresenter.videoInfo
                selectedInfo.audioTrackId = trackId
                PlayerVideoDataController.updatePlayerVideo(selectedInfo)
                mediaPlayer.selectAudioTrack(trackId)
            }
            // count leaves out the none row, e.g. three audio tracks give a list of 4 and a count
            // of 3.
            AppHelper.getServiceConfig("audiotrack_action")
                .addParam("act", "chang_track")
                .addParam("count", (trackList.size - 1).toString())
                .addParam(
                    "state", when {
                        // state is 0 for the none row at position 0, 2 for any other row whose id
                        // is -1, and 1 otherwise.
                        position == 0 -> "0"
                        trackList[position].id == "-1" -> "2"
                        else -> "1"
                    }
                ).send()
        }
        rvTrack.adapter = adapter
        updateTimeText()
    }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener(this)
        // Every action from the press view steps the offset and refreshes the label, but the
        // offset reaches the player and analytics only on ACTION_DOWN or ACTION_CANCEL.
        requireView().findViewById<LongPressView>(R.id.pvPlus).setOnActionListener {
            plusTime()
            if (it == MotionEvent.ACTION_DOWN || it == MotionEvent.ACTION_CANCEL) {
                updateSyncDuration()
            }
        }
        requireView().findViewById<LongPressView>(R.id.pvSub).setOnActionListener {
            subTime()
            if (it == MotionEvent.ACTION_DOWN || it == MotionEvent.ACTION_CANCEL) {
                updateSyncDuration()
            }
        }
    }

    fun updateSyncDuration() {
        // Seconds back to milliseconds, e.g. 1.2 becomes 1200; the conversion to Long truncates
        // toward zero.
        val audioOffset = (curOffsetTime * 1000).toLong()
        val presenter = mPresenter
        val mediaPlayer = presenter.playerWrapper?.mediaPlayer
        if (mediaPlayer != null) {
            presenter.videoInfo.audioOffset = audioOffset
            mediaPlayer.setAudioOffset(audioOffset)
            AppHelper.logDebug("QT_PlayerPresenter", "audioOffset = $audioOffset")
        }
        // Sent even when no media player exists, with the offset in seconds.
        AppHelper.getServiceConfig("audiotrack_action")
            .addParam("act", "sync_adjust")
            .addParam("sync_duration", curOffsetTime.toString())
            .send()
    }

    fun plusTime() {
        curOffsetTime += 0.1f
        updateTimeText()
    }

    fun subTime() {
        curOffsetTime -= 0.1f
        updateTimeText()
    }

    private fun updateTimeText() {
        if (requireView().findViewById<TextView>(R.id.tvSyncTime) != null) {
            // The float goes through its string form and is rounded half-up to one decimal, which
            // returns it to a single decimal after repeated 0.1 steps, e.g. 0.25 becomes 0.3. The
            // rounded value is stored back.
            curOffsetTime = BigDecimal(curOffsetTime.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
            val tvSyncTime = requireView().findViewById<TextView>(R.id.tvSyncTime)
            tvSyncTime.text = "${curOffsetTime}s"
        }
    }

    /**
     * The back icon and the title both close the dialog, allowing state loss so the call does not
     * throw after state is saved.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack,
            R.id.tvTitle -> {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Rebinds every row, so each selection marker is worked out again from videoInfo.audioTrackId.
     */
    override fun onTracksChanged() {
        if (requireView().findViewById<RecyclerView>(R.id.video_track_list) != null) {
            requireView().findViewById<RecyclerView>(R.id.video_track_list).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Clears the listener so the presenter stops calling back into a dismissed fragment.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mPresenter.tracksListener = null
    }

    companion object {

        @JvmStatic
        fun newInstance(sessionTag: String) = AudioTrackDialogFragment().apply {
            arguments = Bundle().apply {
                putString("session_tag", sessionTag)
            }
        }
    }

    /**
     * An inner class, so each row can read the outer fragment's presenter to tell which track is
     * selected.
     */
    inner class AudioTrackAdapter(videoTrackList: MutableList<SubtitleTrack>) : BaseQuickAdapter<SubtitleTrack, BaseViewHolder>(R.layout.adapter_audio_track, videoTrackList) {

        override fun convert(helper: BaseViewHolder?, item: SubtitleTrack) {
            val imageView = helper?.getView<SkinColorPrimaryImageView>(R.id.ivSelect)
            imageView?.autoFilterLightColor = false
            if (imageView != null) {
                // A row is marked when its id equals the stored audioTrackId, so the none row is
                // marked when that id is -1.
                if (item.id == mPresenter.videoInfo?.audioTrackId) { //is selected
                    imageView.setImageResource(R.drawable.ic_circle_selected_track)
                    imageView.isSelected = true
                } else {
                    imageView.setImageResource(R.drawable.ic_circle_unselected_track)
                    imageView.isSelected = false
                }
            }
            // Label order: "label-codec", label alone, codec alone, else the default string.
            val realTrackName = if (!TextUtils.isEmpty(item.label)) {
                if (TextUtils.isEmpty(item.codec)) {
                    item.label
                } else {
                    "${item.label}-${item.codec}"
                }
            } else {
                if (TextUtils.isEmpty(item.codec)) {
                    mContext.resources.getString(R.string.player_ui_default)
                } else {
                    item.codec
                }
            }
            helper?.setText(R.id.tvTrackName, realTrackName)
        }

    }

}
