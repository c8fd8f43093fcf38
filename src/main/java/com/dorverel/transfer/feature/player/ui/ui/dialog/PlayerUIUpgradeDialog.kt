package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import com.dorverel.transfer.feature.player.ui.utils.PlayerUICommonDialog
import com.player.ui.R

/** Tells that the video's format needs a newer player; OK leaves. */
class PlayerUIUpgradeDialog(context: Context, onOk: () -> Unit) : PlayerUICommonDialog(
    context,
    context.getString(R.string.player_fail),
    context.getString(R.string.player_ui_upgrade),
    "",
    context.getString(R.string.ok),
    {},
    onOk
)
