package app.player.core

import android.content.ComponentName
import android.content.Context
import androidx.core.content.FileProvider

interface PlayerProviders {

    companion object AuthorityHelper {
        /**
         * The authority of the FileProvider the app's manifest declares, so shared files resolve
         * through the provider that is installed.
         */
        fun getAuthority(context: Context): String {
            return context.packageManager.getProviderInfo(ComponentName(context, FileProvider::class.java), 0).authority
        }
    }
}
