package app.hotspot

import android.view.View

/** 权限dialog设置follow系统按钮处理器 */
internal class StopClickListener(private val owner: CorePermissionHelper) : View.OnClickListener {
	//权限dialog设置follow系统按钮处理器
	override fun onClick(v: View) { owner.checkStoragePermission(); owner.permissionDialog = null }
}
