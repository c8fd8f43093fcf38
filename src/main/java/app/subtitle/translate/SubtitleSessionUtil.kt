package app.subtitle.translate

import player.presenter.PlayerPresenter

object SubtitleSessionUtil {
    fun getSessionSubtitleTag(sessionTag: String): String {
        // Empty string when the session has no video info or no tag.
        return PlayerPresenter.getPresenter(sessionTag).videoInfo?.externalSubtitle ?: ""
    }
}

/** The same tag for the session named by this string. */
fun String.getSessionSubtitleTag() = SubtitleSessionUtil.getSessionSubtitleTag(this)
