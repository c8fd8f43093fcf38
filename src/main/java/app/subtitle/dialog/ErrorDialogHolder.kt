package app.subtitle.dialog

import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleLoadingDialog

/** The loading dialog whose success animation the listeners of this package drive. */
class ErrorDialogHolder(val owner: SubtitleLoadingDialog)
