package app.player.core

import android.content.Context

interface PlayerProviders {

    companion object AuthorityHelper {
        /**
         * The package-name prefix makes the authority unique per installed app.
         */
        fun getAuthority(context: Context): String {
            return context.packageName + ".player_base_provider"
        }
    }
}
