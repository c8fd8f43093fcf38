package com.dorverel.transfer.feature.player.ui.publish

import app.common.CommonEnv
import player.presenter.PlayerPresenter
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream

/**
 * Keeps the playlist for a page that Android may recreate: writes it to the cache file
 * "videolist" that PlayerView.onRestoreInstanceState reads back.
 */
class ProgressRunnable(private val presenter: PlayerPresenter) : Runnable {
    override fun run() {
        val list = presenter.playlistController?.videoList ?: return
        val file = File(CommonEnv.getContext().externalCacheDir ?: return, "videolist")
        try {
            ObjectOutputStream(FileOutputStream(file)).use { it.writeObject(ArrayList(list)) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
