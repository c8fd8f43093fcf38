package app.hotspot

import android.view.View

/** 权限dialog关闭按钮处理器 */
internal class OwnerDismissClickListener(private val owner: CorePermissionHelper) : View.OnClickListener {
	//权限dialog关闭按钮处理器
	override fun onClick(v: View) { owner.checkLocationPermission(); owner.permissionDialog = null }
}
