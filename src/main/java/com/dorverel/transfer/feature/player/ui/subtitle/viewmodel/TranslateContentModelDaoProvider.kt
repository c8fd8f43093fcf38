/*
 * Returns the translate-content DAO of the PlayerDatabaseManager instance, so TranslateViewModel
 * can fetch it lazily on first use.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.viewmodel

import app.player.database.PlayerDatabaseManager
import app.player.history.TranslateContentDao

object TranslateContentModelDaoProvider : () -> TranslateContentDao {
    override fun invoke(): TranslateContentDao {
        return PlayerDatabaseManager.getInstance().translateContentDao
    }

}
