/*
 * Returns the "subtitle_trans" SharedPreferences through SharedPrefsUtils, for use as a lazy
 * initializer; TranslateViewModel keeps its first-translation time there.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.viewmodel

import android.content.SharedPreferences
import app.common.CommonEnv
import app.common.env.prefs.SharedPrefsUtils

object TransSpProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return SharedPrefsUtils.get(CommonEnv.context, "subtitle_trans")
    }

}
