package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import com.dorverel.transfer.feature.player.ui.utils.PlayerUICommonDialog
import com.player.ui.R

/** Tells that a local video failed to play: close leaves, upload sends the file for feedback. */
class PlayErrorDialog(context: Context, onClose: () -> Unit, onUpload: () -> Unit) : PlayerUICommonDialog(
    context,
    context.getString(R.string.player_fail),
    context.getString(R.string.feedback_play_video_error),
    context.getString(R.string.video_cancel),
    context.getString(R.string.player_ui_upload_file),
    onClose,
    onUpload
)
