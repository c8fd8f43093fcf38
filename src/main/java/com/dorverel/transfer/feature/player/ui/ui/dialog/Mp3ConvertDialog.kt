package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import app.audio.convert.Mp3ConvertOperator
import app.player.callback.ProgressCallback
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.player.ui.R
import e.a.a.a.a.c.util.ToastUtils

/**
 * Saves the audio of the playing video to a file (Mp3ConvertOperator) while showing its progress;
 * Cancel stops it. The caller hears whether it was saved and where.
 */
class Mp3ConvertDialog(context: Context, private val path: String, private val from: String) : BaseDialog(context), ProgressCallback {

    private val operator = Mp3ConvertOperator(path)
    private var onFinish: ((Boolean, String) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_mp3_convert

    override fun initEvent() {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { cancel() }
        setOnCancelListener {
            converting = false
            operator.release()
            onFinish?.invoke(false, operator.outputPath)
        }
    }

    fun show(onFinish: (Boolean, String) -> Unit) {
        this.onFinish = onFinish
        show()
        converting = operator.start(this)
        if (!converting) onResult(false, path)
    }

    override fun onProgress(progress: Float, size: Long) {
        findViewById<ProgressBar>(R.id.pbConvert)?.progress = progress.toInt()
    }

    override fun onResult(success: Boolean, desc: String) {
        converting = false
        ToastUtils.showToast(if (success) context.getString(R.string.mp3_convert_success, operator.outputPath)
            else context.getString(R.string.mp3_convert_fail))
        if (isShowing) dismiss()
        onFinish?.invoke(success, operator.outputPath)
    }

    companion object {
        @Volatile
        private var converting = false

        /** A conversion can start when none is running; onStart runs first. */
        @JvmStatic
        fun canUseMp3Converter(context: Context, onStart: Runnable): Boolean {
            if (converting) {
                ToastUtils.showToast(context.getString(R.string.mp3_converting))
                return false
            }
            onStart.run()
            return true
        }
    }
}
