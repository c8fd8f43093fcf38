/*
 * Shows the current playlist as a menu and lets the user jump to another video or change the loop
 * mode. It works with a PlayerPresenter chosen by the fullScreen flag. initView registers this
 * fragment as the presenter's settings and playing-position listener. The presenter then drives
 * onInit, onUpdatePlayingPosition and onLoopModeChange, which fill and update the list and the
 * loop button. Taps go back through playAt and switchLoopMode, and onDismiss clears both listener
 * slots.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.AppHelper
import app.player.media.util.MediaUtilsKt as ScreenUtil
import app.player.local.VideoInfo2
import player.presenter.CastPlayerPresenter
import player.presenter.PlayerPresenter
import player.presenter.PlaylistListener
import player.presenter.SettingsListener
import app.analytics.AnalyticsEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseMenuDialogFragment
import com.dorverel.transfer.feature.player.ui.ui.adapter.VideoListAdapter
import kotlinx.android.synthetic.main.dialog_video_list.*

class VideoListDialogFragment : BaseMenuDialogFragment() , SettingsListener,
    PlaylistListener {
    // With fullScreen set, the per-session presenter is found through the "session_tag" argument
    // that newInstance stores, so that path needs the fragment built by newInstance; otherwise the
    // shared cast presenter instance is used.
    val mPresenter: PlayerPresenter by lazy {
        if (fullScreen) PlayerPresenter.getPresenter(requireArguments().getString("session_tag")) else CastPlayerPresenter.instance
    }

    private var mAdapter: VideoListAdapter? = null

    // The mode last shown: 0 repeat current, 1 no loop, 2 in order, and any other value shuffle,
    // as mapped in refreshLoopModeState.
    private var loopMode = 0

    companion object {
        @JvmStatic
        fun newInstance(sessionTag: String): VideoListDialogFragment {
            val videoListDialogFragment = VideoListDialogFragment()
            val bundle = Bundle()
            bundle.putString("session_tag", sessionTag)
            videoListDialogFragment.arguments = bundle
            return videoListDialogFragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_video_list
    }

    override fun initEvent() {
        ivBack.setOnClickListener { dismiss() }

        tvLoop.setOnClickListener {
            // The label is not changed here; it refreshes only through setLoopMode, reached from
            // initView, onInit or onLoopModeChange.
            mPresenter.switchLoopMode("playlist_mode")
        }
        // The item listener is attached only if onInit has already created the adapter by the time
        // initEvent runs.
        if (mAdapter != null) {
            mAdapter!!.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int ->
                if (mAdapter!!.currentPlayingPosition != position) {
                    mPresenter.playAt(position)
                    (AppHelper.getServiceConfig("play_action") as AnalyticsEvent).apply {
                        addParam("act", "playlist_next")
                        addParam("type", "video")
                        addParam("from", mPresenter.playFrom)
                        send()
                    }

                }
            })
        }
    }

    override fun initView(savedInstanceState: Bundle) {
        // Shows the presenter's playerState as the loop mode at once; onInit then sets it again
        // from the same value.
        setLoopMode(mPresenter.playerState)
        mPresenter.settingListener = this
        mPresenter.playingPositionListener = this
        val playlistController = mPresenter.playlistController
        val title = playlistController?.folderName ?: ""
        val currentItem = playlistController?.currentIndex?: 0
        val playList = playlistController?.videoList ?: ArrayList<VideoInfo2>()
        // This calls onInit on the listener just set, which is this fragment. When there is no
        // playlist controller it falls back to an empty title, an empty list and index 0.
        mPresenter.playingPositionListener.onInit(
            title,
            mPresenter.playerState,
            playList,
            currentItem
        )
    }

    override fun getWidth(): Int {
            var width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Portrait fills the width. Landscape takes half the screen width, plus 20 dp when
            // density is at most 1.5; for example, a 1280 px wide screen at density 1.0 gives 640
            // px plus 20 dp.
            if (isPortrait) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                val contextWrapper = requireContext()
                val resources = contextWrapper.resources
                width =
                    if (resources.displayMetrics.density <= 1.5) ScreenUtil.getScreenWidth(
                        contextWrapper
                    ) / 2 + ScreenUtil.dpToPxInt(
                        contextWrapper,
                        20f
                    ) else ScreenUtil.getScreenWidth(
                        contextWrapper
                    ) / 2
            }
            return width
        }

    override fun getHeight(): Int {
            var height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Portrait uses half the real screen height and landscape fills the height, so the
            // initial WRAP_CONTENT is always replaced.
            height = if (isPortrait) {
                ScreenUtil.getRealScreenHeight(context) / 2
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            return height
        }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing them stops the presenter from calling into this dismissed fragment's views.
        mPresenter.settingListener = null
        mPresenter.playingPositionListener = null
    }

    private fun setLoopMode(loopMode: Int) {
        this.loopMode = loopMode
        refreshLoopModeState()
    }

    /**
     * 更新Loop Mode状态
     */
    private fun refreshLoopModeState() {
        var loopModeText: String
        var modeIcon: Drawable?
        when (loopMode) {
            0 -> {
                loopModeText = requireContext().getString(R.string.video_repeat_current)
                modeIcon =
                    requireContext().resources.getDrawable(R.drawable.video_ic_loop_single)
            }
            1 -> {
                loopModeText = requireContext().getString(R.string.video_no_loop)
                modeIcon =
                    requireContext().resources.getDrawable(R.drawable.video_ic_loop_none)
            }
            2 -> {
                loopModeText = requireContext().getString(R.string.video_order)
                modeIcon =
                    requireContext().resources.getDrawable(R.drawable.video_ic_loop_order_list)
            }
            else -> {
                loopModeText = requireContext().getString(R.string.video_shuffle)
                modeIcon =
                    requireContext().resources.getDrawable(R.drawable.video_ic_loop_shuffle)
            }
        }
        // setCompoundDrawables draws with the drawable's own bounds, so a fixed 24 dp square is
        // set first.
        modeIcon!!.setBounds(
            0,
            0,
            ScreenUtil.dpToPxInt(context, 24f),
            ScreenUtil.dpToPxInt(context, 24f)
        )
        tvLoop.text = loopModeText
        // The icon goes on the left in right-to-left layouts and on the right otherwise, which
        // keeps it after the text in reading order.
        if (ScreenUtil.isRtlLayout(requireContext())) {
            tvLoop.setCompoundDrawables(modeIcon, null, null, null)
        } else {
            tvLoop.setCompoundDrawables(null, null, modeIcon, null)
        }
    }

    override fun onInit(title: String, loopMode: Int, videoList: List<VideoInfo2>, currentPlayingPosition: Int) {
        tvTitle.text = title
        setLoopMode(loopMode)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = VideoListAdapter()
        mAdapter?.setNewData(videoList)
        // Set before the adapter is attached so the playing row is marked on first bind;
        // scrollToPosition then brings it into view.
        mAdapter!!.currentPlayingPosition = currentPlayingPosition
        recyclerView.adapter = mAdapter as VideoListAdapter
        recyclerView.scrollToPosition(currentPlayingPosition)
        // With no item animator, the notifyItemChanged calls in onUpdatePlayingPosition rebind
        // rows without a change animation.
        recyclerView.itemAnimator = null
    }

    override fun onUpdatePlayingPosition(position: Int) {
        // Only the old and new rows are rebound; for example, moving from 3 to 5 refreshes rows 3
        // and 5. The adapter must already exist from onInit.
        val lastPosition = mAdapter!!.currentPlayingPosition
        mAdapter!!.currentPlayingPosition = position
        mAdapter!!.notifyItemChanged(lastPosition)
        mAdapter!!.notifyItemChanged(position)
    }

    override fun onLoopModeChange(loopMode: Int) {
        setLoopMode(loopMode)
    }

    // These settings callbacks are not used by this menu and stay empty.
    override fun onCurrentCore(currentCore: Int) {}

    override fun onFavoriteStateChange(isFavorite: Boolean) {}

    override fun onUpdateSettingInfo(fast: Boolean, loopMode: Int, repeatA: Boolean, repeatB: Boolean) {}

}
