/*
 * On click, launches IntentHelper.appSettingsIntent() through the owner's appSettingsLauncher, but
 * only if some activity resolves it, first clearing locationRequested and both permanent-denial
 * flags; finalPermissionDialog is set to null whether or not anything was launched.
 */
package app.hotspot

import android.view.View
import app.util.SettingsIntents as IntentHelper
import app.util.ResourceUtils

/** 权限dialog设置按钮处理器 */
internal class LaunchIntentClickListener(private val owner: CorePermissionHelper) : View.OnClickListener {
	//权限dialog设置按钮处理器
	override fun onClick(v: View) {
        val intent = IntentHelper.appSettingsIntent()
        // 检查 intent 可以被处理
        if (intent.resolveActivity(ResourceUtils.getContext().packageManager) != null) {
            owner.locationRequested = false
            owner.storagePermanentlyDenied = false
            owner.locationPermanentlyDenied = false
            owner.appSettingsLauncher.launch(intent)
        }
        owner.finalPermissionDialog = null
    }
}
