package app.player.guide

import android.content.Context
import e.a.a.a.a.c.util.PreferenceStore

/** Remembers how the user last left the first-time guide. */
object GuideUtil {
    const val GUIDE_STATE_SKIP = 1
    private const val SP_KEY_LAST_GUIDE_STATE = "sp_key_last_guide_state"

    fun setLastGuideState(context: Context, state: Int) = PreferenceStore.putInt2(SP_KEY_LAST_GUIDE_STATE, state)
}
