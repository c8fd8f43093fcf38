/*
 * Shows online subtitle candidates in a dialog, lets the user pick one, downloads it to a local
 * file and hands that file to the player presenter. The presenter is resolved lazily from the cast
 * flag and tag, and the cancel, confirm and retry paths all use it, releasing it when it is not
 * ready. Confirm dismisses this dialog, shows a loading dialog and starts a main-thread coroutine
 * whose IO step runs SubtitleDownloadBlock; dismissing the loading dialog cancels that job. On
 * failure a snackbar lets the user reopen this dialog, and an orientation listener resizes the
 * window until the dialog detaches.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog

import player.cast.PlayerService
import app.player.media.util.MediaUtilsKt as MediaUtils
import e.a.a.a.a.c.util.ToastUtils
import player.presenter.PlayerPresenter
import player.presenter.CastPlayerPresenter
import app.subtitle.dialog.SubtitleErrorSnackbar
import app.subtitle.model.SubtitleItem
import app.core.base.video.subtitle.download.SubtitleDownloadBlock
import app.analytics.AnalyticsEvent
import app.common.CommonEnv
import app.file.FileValidator
import app.util.AppHelper

import java.io.File

import kotlinx.android.synthetic.main.dialog_subtitle_online_select.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubtitleOnlineSelectDialog(context: Context, var datas: List<SubtitleItem>, private val isCastPlay: Boolean, var tag: String)
    : BaseDialog(context) {

    /**
     * Resolved on first access only: cast playback uses the CastPlayerPresenter singleton,
     * otherwise the presenter registered under tag, so changing tag afterwards has no effect here.
     */
    private val mPresenter : PlayerPresenter by lazy { if (!isCastPlay) PlayerPresenter.getPresenter(tag) else CastPlayerPresenter.instance }

    override fun getHeight(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor(if (isCastPlay) "#f8292929" else "#cc292929")
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_subtitle_online_select
    }

    override fun getWidth(): Int {
        // Screen width minus two qb_px_20 margins in portrait or eight in landscape; with a 1080
        // px screen and a 20 px dimension, portrait gives 1040.
        var margin = MediaUtils.getScreenWidth(context)
        margin -= if (isPortrait()) {
            context.resources.getDimensionPixelOffset(R.dimen.qb_px_20) * 2
        }else{
            context.resources.getDimensionPixelOffset(R.dimen.qb_px_20) * 8
        }
        return margin
    }

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)

        recyclerView.layoutManager = LinearLayoutManager(context)

        AppHelper.logDebug("online_subtitle", "SubtitleOnlineSelectDialog show")

        // The adapter starts with -1 as its selection, meaning no row is chosen, which is why OK
        // starts greyed out below.
        adapter = SubtitleAdapter(-1, datas)
        adapter!!.setOnItemClickListener { _, _, position ->

            if (adapter?.curSelectPosition == position) {
                adapter?.curSelectPosition = -1
                tvOK.setTextColor(Color.parseColor("#66ffffff"))
            } else {
                (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                    put("act", "select")
                    track()
                }

                adapter?.curSelectPosition = position
                tvOK.setTextColor(ContextCompat.getColor(context, R.color.player_ui_colorPrimary))
            }

            // Both the old and the new selected rows change appearance, so every row is redrawn.
            adapter?.notifyDataSetChanged()
        }
        recyclerView.adapter = adapter

        tvOK.setTextColor(Color.parseColor("#66ffffff"))
        tvCancel.setOnClickListener {
            // Cancel releases the presenter only when it is not ready, leaving a ready player
            // untouched.
            if (!mPresenter.isReady()){
                mPresenter.onRelease()
            }
            this@SubtitleOnlineSelectDialog.dismiss()
        }
        tvOK.setOnClickListener(ConfirmClickListener())

        // Stops a listener left from an earlier initView call before the field is replaced, so the
        // old one stops firing.
        eventListener?.disable()
        // Re-apply the dialog size whenever the device orientation changes
        eventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Runs on every orientation reading and recomputes the width through isPortrait,
                // so it follows rotation without re-creating the dialog.
                window?.setLayout(getWidth(), getHeight())
            }
        }
        eventListener?.enable()
    }

    fun isPortrait(): Boolean {
        val wm = CommonEnv.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = wm.defaultDisplay // 获取屏幕信息
        // Rotations 0 and 180 count as portrait; the display comes from the application context,
        // not from this dialog.
        return d.rotation == Surface.ROTATION_0 || d.rotation == Surface.ROTATION_180
    }

    private inner class ConfirmClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            // A missing adapter is treated like position -1, so the user gets a toast and nothing
            // is downloaded.
            if ((adapter?.curSelectPosition ?: -1) < 0) {
                ToastUtils.showStringRes(R.string.player_ui_please_select_subtitle)
                return
            }

            this@SubtitleOnlineSelectDialog.dismiss()

            // Declared before the dismiss listener so the listener can cancel the job that is
            // assigned later.
            var job: Job? = null

            val progressDialog = SubtitleLoadingDialog(context)
            progressDialog.updateState(1)
            // This also runs after the failure path dismisses the loading dialog, so the presenter
            // is released if not ready and the job is cancelled only while still active.
            progressDialog.setOnDismissListener {
                if (!mPresenter.isReady()){
                    mPresenter.onRelease()
                }
                job?.takeIf { it.isActive }?.cancel()
            }

            progressDialog.show()

            adapter?.run {
                data?.run {
                    // The position is known to be at least 0 from the check above.
                    val oSubtitle = get( adapter!!.curSelectPosition )

                    if (oSubtitle != null) {
                        // Runs on the main thread so the dialogs and presenter are touched there;
                        // only the download itself moves to IO.
                        job = GlobalScope.launch(Dispatchers.Main) {

                            val downloadPath = downloadSubtitlePath(oSubtitle)

                            (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent ).run {
                                put("act", "download")
                                track()
                            }

                            AppHelper.logDebug("online_subtitle", "SubtitleOnlineSelectDialog start download downloadPath = $downloadPath oSubtitle = $oSubtitle")

                            // A null path, which happens when the presenter has no video info,
                            // counts as a failed download without any network request.
                            val downloadSuccess = if (downloadPath == null) {
                                false
                            } else {
                                withContext(Dispatchers.IO, SubtitleDownloadBlock(downloadPath, oSubtitle))
                            }

                            if (downloadSuccess) {
                                AppHelper.logDebug("online_subtitle", "subtitle  download sucessful")

                                (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                                    put("state", "succ_dl")
                                    track()
                                }

                                progressDialog.updateState(2)
                                // downloadPath is non-null here, since a null path yields false
                                // above; the subtitle is attached with offset 0.
                                mPresenter.setExternalSubtitle(downloadPath!!, 0L)
                            } else {
                                AppHelper.logDebug("online_subtitle", "subtitle  download fail")

                                (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent).run {
                                    put("state", "fail_dl")
                                    track()
                                }
                                progressDialog.dismiss()
                                SubtitleErrorSnackbar.showErrorSnackbar(context,
                                    R.string.player_ui_network_error
                                ) {
                                    // Reopens this same dialog with its adapter and selection
                                    // intact, and re-prepares the presenter if it is ready.
                                    this@SubtitleOnlineSelectDialog.show()
                                    if (mPresenter.isReady()){
                                        mPresenter.onPrepared()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private var adapter: SubtitleAdapter? = null
    private var eventListener : OrientationEventListener? = null

    /**
     * Builds a fresh target path from the MD5-based name of the video path plus the lower-cased
     * extension of the URL's last segment; a URL ending in "sub.SRT" gives ".srt", and one with no
     * dot gives no extension. Returns null when the presenter has no video info.
     */
    private fun downloadSubtitlePath(oSubtitle: SubtitleItem): String? {
        val videoInfo = mPresenter.videoInfo ?: return null

        val fileMd5Name = FileValidator.getFileMd5Name(videoInfo.path)

        val oneUrl = oSubtitle.url
        val name = File(oneUrl).name

        val extensionIndex = name.lastIndexOf(".")
        var oneUrlExtension = if (extensionIndex < 0) null else name.substring(extensionIndex + 1, name.length).toLowerCase()

        oneUrlExtension = oneUrlExtension?.let { ".$it" } ?: ""

        var fileDirectory: String
        // For local videos the directory is the non-empty PlayerService URL (created if missing)
        // or else the video's parent folder; if it is not under external storage, or the video is
        // not local, the app's Movies directory is used instead, falling back to an empty string.
        if (mPresenter.videoInfo?.isLocalFile() == true) {
            val cpService = AppHelper.getService(PlayerService::class.java)

            if (cpService.getUrl().isNullOrEmpty()) {
                fileDirectory = FileValidator.getParentDirectory(videoInfo.path) ?: ""
            } else {
                fileDirectory = cpService.getUrl()!!

                val tempDir = fileDirectory

                val temp = File(tempDir)
                if (!temp.exists()) {
                    temp.mkdirs()
                }
            }

            val file = File(fileDirectory)

            val isOnSdCardFile = isOnSdCard(file)
            if (!isOnSdCardFile) {
                fileDirectory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath?: ""
            }
        } else {
            fileDirectory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath?: ""
        }

        val tempFile = File(fileDirectory)

        if (!tempFile.exists()) {
            tempFile.mkdirs()
        }

        var fileSavePath: String? = null

        // Pick the first file name that does not exist yet, appending a counter on collisions
        var downFileCount = 0
        // Tries name.ext first, then name(1).ext, name(2).ext and so on; if abc.srt exists,
        // abc(1).srt is returned. The first path that does not exist ends the loop.
        while (null == fileSavePath || File(fileSavePath).exists()) {
            fileSavePath = if (downFileCount == 0) {
                StringBuilder().append(fileDirectory)
                    .append(File.separator).append(fileMd5Name).append(oneUrlExtension).toString()
            } else {
                StringBuilder().append(fileDirectory)
                    .append(File.separator).append(fileMd5Name).append('(').append(downFileCount).append(')')
                    .append(oneUrlExtension).toString()
            }
            downFileCount++
        }

        return fileSavePath
    }

    private fun isOnSdCard(file: File): Boolean {
        val filePath = file.path
        val externalStore = Environment.getExternalStorageDirectory()
        val externalStorePath: String = externalStore.path
        // A case-sensitive prefix test against the external storage root path.
        val isOnSdCardFile = filePath.startsWith(externalStorePath, false)

        return isOnSdCardFile
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops orientation callbacks once the window is gone, since the listener otherwise stays
        // registered with the sensor.
        eventListener?.disable()
    }
}
