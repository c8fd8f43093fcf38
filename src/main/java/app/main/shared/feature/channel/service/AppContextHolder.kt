package app.main.shared.feature.channel.service

import android.content.Context
import app.player.model.PlatformEntryProvider

/** The app's context as a service, with the share targets it offers. */
interface AppContextHolder {
    fun getContext(): Context
    fun getAppContext(): Context
    fun getEntryProvider(): PlatformEntryProvider?
}
