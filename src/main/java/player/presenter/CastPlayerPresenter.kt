/*
 * Casts the playlist's current video to a remote device through CastDeviceController and keeps the
 * phone side in step. startPlayer shows the controller and loading dialogs, registers the status
 * and destroy listeners, and sends the video to the device. The result then either hands playback
 * off from the local player or tears down. A finished or failed video goes through onCompletion,
 * which follows the playlist's loop mode. Every stop or switch passes through performDestroy,
 * which saves the cast position. Only "normal" and "error" also drop the listeners and null the
 * context, so startPlayer returns early until a context is set again.
 */
package player.presenter

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.player.dialog.CancelListener
import app.player.dialog.DialogManager
import app.player.dialog.DismissListener
import e.a.a.a.a.c.util.MimeTypes
import e.a.a.a.a.c.util.ToastUtils
import app.player.media.util.MediaUtilsKt.getAppCompatActivity
import app.player.media.util.MediaUtilsKt.isNotNull
import app.player.media.util.MediaUtilsKt.isNull
import app.player.media.util.MediaUtilsKt.loadMediaInfoWithCover as loadAudioWithCover
import app.player.local.VideoInfo2
import player.cast.CastDialogHolder
import player.cast.DialogDismissListener
import player.cast.PlayerService
import app.player.history.PlayerVideoDataController
import app.service.ServiceLocator
import shared.app.core.feature.tvcast.listener.OnCastPlayDestroyListener
import shared.app.core.feature.tvcast.listener.OnCastPlayerStatusListener
import shared.app.core.feature.tvcast.listener.OnCastResultListener
import shared.app.core.feature.tvcast.model.CastStatusModel
import app.util.AppHelper
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.LoadingDialog
import com.dorverel.transfer.feature.player.ui.FloatPlayer
import com.dorverel.transfer.feature.player.ui.ui.dialog.CastControllerDialog
import com.dorverel.transfer.feature.tvcast.CastDeviceController

class CastPlayerPresenter : PlayerPresenter("") {
    /**
     * When set, reset hands it each newly loaded video, and performDestroy with "normal" or
     * "error" dismisses it.
     */
    var castDialog: CastDialogCallback? = null
    /**
     * True while reset reloads a video. If that video cannot be cast, preparePlayerInfo calls
     * onCompletion so the loop mode decides what plays next. It is cleared only once a castable
     * video is accepted.
     */
    var isReloading = false
    val castController: CastDeviceController =
            CastDeviceController.get()
    /**
     * Both listeners are held as fields so that performDestroy removes the same objects
     * startPlayer added.
     */
    val castPlayDestroyListener = CastPlayDestroyListener()
    val playerStatusListener = PlayerStatusListener()

    companion object {
        // Kotlin's default lazy is synchronized, so the first access to instance creates the
        // single presenter and later accesses share it.
        private val holder = lazy { CastPlayerPresenter() }

        @JvmStatic
        val instance: CastPlayerPresenter get() = holder.value
    }

    /**
     * Loop mode 3 steps through the controller's shuffled order, and a result of -1 plays nothing.
     * Every other mode moves one place forward, e.g. index 4 goes to index 5 through
     * playOffset(1).
     */
    override fun playNext() {
        if (playlistController.cycleMode != 3) {
            playOffset(1)
        } else {
            val index = playlistController.nextIndex()
            if (index != -1) {
                playAt(index)
            }
        }
    }

    /**
     * In loop mode 3 the target comes from indexOfCurrent, and -1 leaves playback untouched. Every
     * other mode moves one place back through playOffset(-1).
     */
    override fun playPrevious() {
        if (playlistController.cycleMode != 3) {
            playOffset(-1)
        } else {
            val index = playlistController.indexOfCurrent()
            if (index != -1) {
                playAt(index)
            }
        }
    }

    fun getPlayerType(): Int = 0

    /**
     * Returns at once when context is null, which is the state performDestroy leaves after a
     * "normal" or "error" end.
     */
    override fun startPlayer() {
        if (context == null) return
        AppHelper.logDebug("CastPlayerPresenter", "startPlayer")
        // The same source string goes into the dialog's "FROM" argument and into the play request.
        val from = playlistController?.currentParams?.from.orEmpty()
        val holder = CastDialogHolder.getInstance()
        // A dialog is built only when the holder has none, so a replay such as loop mode 0 reuses
        // the dialog that is already open.
        if (holder.castDialog == null) {
            val bundle = Bundle()
            bundle.putString("FROM", from)
            val dialog = CastControllerDialog()
            dialog.arguments = bundle
            holder.castDialog = dialog
            dialog.setOnDismissListener(DialogDismissListener(holder))
            val fragment = holder.castDialog!!
            val activity = getAppCompatActivity(context)
            if (activity != null && !activity.isDestroyed) {
                try {
                    fragment.showNow(activity.supportFragmentManager, "")
                } catch (e: Exception) {
                }
            }
        }

        // The loading dialog sits in the static sDialog so that onSuccess can dismiss it later.
        // Cancelling it stops the device and ends the session as "normal".
        LoadingDialog.sDialog = LoadingDialog(context, context.getString(R.string.loading))
        LoadingDialog.sDialog!!.setOnDismissListener(DismissListener(null))
        LoadingDialog.sDialog!!.setOnCancelListener(CancelListener {
            castController.stop()
            performDestroy("normal")
        })
        LoadingDialog.sDialog!!.show()
        // The device hears how the cast goes: its position, its state (a finished video moves on
        // by the loop mode) and the end of the session.
        castController.addOnCastPlayerStatusListener(playerStatusListener)
        castController.addOnCastPlayDestroyListener(castPlayDestroyListener)
        // The !! throws if no PlayerService is registered with ServiceLocator.
        val playerService: PlayerService = ServiceLocator.get(PlayerService::class.java)!!
        val title = playerService.getVideoTitle(videoInfo)
        // When isNull reports the title missing, nothing is sent to the device.
        if (isNull(title)) return

        // The video itself, fetched by the device from the phone.
        val url = playerService.resolveUrl(videoInfo.path)
        // A null path is treated as an empty string when the mime type is looked up.
        val mimeType = MimeTypes.getMimeType(videoInfo.path.orEmpty())
        val cover = videoInfo.thumbnailPath
        // The device resumes from the saved position. onCompletion's repeat mode sets this to 0
        // first, so the video starts again from the beginning.
        val startPos = videoInfo.position
        val duration = videoInfo.duration
        // The outcome arrives only through the listener below. Each outcome path either hands off
        // playback or calls performDestroy("error").
        CastDeviceController.get().play(
                title,
                mimeType,
                cover,
                null,
                null,
                startPos,
                duration,
                null,
                null,
                url,
                from,
                object : OnCastResultListener {
                    override fun onError(what: String?, code: Int?, extra: Bundle?) {
                        AppHelper.logDebug("CastPlayerPresenter", "startPlayer error:$what code:$code")
                        // A 404 code is shown as "Time out", and any other non-blank message is
                        // shown as given. Either way the session ends as "error", which removes
                        // the listeners and clears the context.
                        if (code == 404) {
                            ToastUtils.showToast("Time out")
                        } else if (!what.isNullOrBlank()) {
                            ToastUtils.showToast(what)
                        }
                        performDestroy("error")
                    }

                    override fun onSuccess(from: String?, extra: Bundle?) {
                        AppHelper.logDebug("CastPlayerPresenter", "startPlayer success")
                        // Exactly one hand-off happens, checked in this order: the float player is
                        // closed, or background playback is released, or the on-screen UI is
                        // marked isCastBack and told of the cast.
                        val current = PlayerPresenter.currentPresenter
                        if (current != null) {
                            if (FloatPlayer.isShowing()) {
                                FloatPlayer.dismiss(true, "")
                            } else if (current.backgroundPlaying) {
                                current.releaseBackgroundResource()
                            } else {
                                val callback = current.playerUi
                                if (callback != null) {
                                    current.isCastBack = true
                                    callback.onCastBackEvent()
                                }
                            }
                        }
                        // Clearing the static reference lets the next startPlayer create a fresh
                        // loading dialog.
                        val loadingDialog = LoadingDialog.sDialog
                        loadingDialog?.dismiss()
                        LoadingDialog.sDialog = null
                    }
                }
        )
    }

    /**
     * The subtitle path and offset are saved into the video's history entry first. The device is
     * sent a track only when a path is given and it resolves to a non-null URL.
     */
    override fun setExternalSubtitle(path: String?, state: Long) {
        videoInfo.externalSubtitle = path
        videoInfo.subtitleOffset = state
        PlayerVideoDataController.updatePlayerVideo(videoInfo)
        if (isNotNull(path)) {
            val url = ServiceLocator.get(PlayerService::class.java)!!.resolveUrl(path!!)
            url?.let { castController.updateTracks(it) }
        }
    }

    /**
     * performDestroy("switch") saves the position but keeps the listeners and context.
     * seekRelative then moves the index and may show a toast instead of moving.
     */
    override fun playOffset(offset: Int) {
        performDestroy("switch")
        if (videoInfo != null && playlistController != null) {
            if (!ended) {
                videoInfo.position = castController.currentPosition
                PlayerVideoDataController.updatePlayerVideo(videoInfo)
            }
            playlistController.seekRelative(offset)
        }
    }

    /**
     * Unlike playOffset, this saves the cast position even when the current video has ended.
     */
    override fun playAt(index: Int) {
        performDestroy("switch")
        videoInfo.position = castController.currentPosition
        PlayerVideoDataController.updatePlayerVideo(videoInfo)
        playlistController.playVideoAt(index)
    }

    override fun onCompletion() {
        AppHelper.logDebug("CastPlayerPresenter", "onCompletionListener")
        // Set before branching so playOffset does not overwrite the saved position of an ended video.
        ended = true
        // 0: repeat current, 1: stop, 2: next in list, 3: random order
        when (playlistController.cycleMode) {
            // Repeat restarts the same video from 0 with the session still open.
            0 -> {
                videoInfo.position = 0L
                startPlayer()
            }

            1 -> {
                performDestroy("normal")
            }

            2 -> {
                playOffset(1)
            }

            // If the shuffled order yields -1, nothing further is played.
            3 -> {
                val nextIndex = playlistController.nextIndex()
                if (nextIndex != -1) {
                    playAt(nextIndex)
                }
            }

            else -> {}
        }
    }

    /**
     * Reloads the controller's current video, reports its index to playingPositionListener, and
     * passes the video to the cast dialog if one is set. If preparePlayerInfo rejects the video,
     * videoInfo stays the previous one.
     */
    override fun reset() {
        isReloading = true
        preparePlayerInfo(context, null, playlistController.getCurrentVideo())
        playingPositionListener?.onUpdatePlayingPosition(playlistController.currentIndex)
        if (castDialog != null) {
            castDialog?.onSwitchVideo(videoInfo)
        }
    }

    /**
     * The host argument is not used. A null video or context returns with no state changed.
     */
    override fun preparePlayerInfo(
            context: Context?,
            host: PlayerHost?,
            videoInfo: VideoInfo2?
    ) {
        if (videoInfo == null || context == null) return

        val audioPlayUtil = loadAudioWithCover(videoInfo.path, false, context)
        // Example: in loop mode 2, a restricted video reached through reset shows the toast. It
        // then calls onCompletion, which marks it ended and moves on with playOffset(1).
        if (audioPlayUtil != null && audioPlayUtil.castRestriction > 0) {
            ToastUtils.showToast(this.context.getString(R.string.video_tip_cast_not_support))
            if (isReloading) {
                onCompletion()
            }
            return
        }
        // Both flags are cleared only after the video passes the cast check, and videoInfo is
        // replaced before loadVideoInfo runs.
        isReloading = false
        ended = false
        this.videoInfo = videoInfo
        loadVideoInfo(videoInfo)
    }

    /**
     * The position is saved for every type when videoInfo is present. Other types, such as
     * "switch", stop there.
     */
    override fun performDestroy(type: String?) {
        AppHelper.logDebug("CastPlayerPresenter", "performDestroy endType:$type")
        if (videoInfo != null) {
            videoInfo.position = castController.currentPosition
            PlayerVideoDataController.updatePlayerVideo(videoInfo)
        }
        // A full teardown closes every dialog from DialogManager, unregisters both device
        // listeners and dismisses the cast dialog.
        if ("normal" == type || "error" == type) {
            DialogManager.getInstance().dismissAll()
            castController.removeOnCastPlayDestroyListener(castPlayDestroyListener)
            castController.removeOnCastPlayerStatusListener(playerStatusListener)
            castDialog?.dismissAllowingStateLoss()
            // With context null, startPlayer returns at once until a context is set again.
            context = null
        }
    }

    inner class PlayerStatusListener : OnCastPlayerStatusListener {
        override fun onSuccess(castStatusModel: CastStatusModel) {}
        /**
         * State 4 (logged as finished) and state 9 (logged as media error) both go through
         * onCompletion, so the loop mode picks what follows. State 9 first shows a toast, and
         * every other state is ignored.
         */
        override fun onChangePlaybackState(state: Int) {
            when (state) {
                4 -> {
                    onCompletion()
                    Log.i("onChangePlaybackState", "PLAYBACK_STATE_FINISHED called...")
                }

                9 -> {
                    ToastUtils.showStringRes(R.string.tv_cast_device_wifi_not_support)
                    onCompletion()
                    Log.i("onChangePlaybackState", "PLAYBACK_STATE_MEDIA_ERROR called...")
                }

                else -> {}
            }
        }
    }

    inner class CastPlayDestroyListener : OnCastPlayDestroyListener {
        /**
         * When the device ends the session, the presenter runs the full "normal" teardown.
         */
        override fun onPlayDestroy() {
            performDestroy("normal")
        }
    }
}
