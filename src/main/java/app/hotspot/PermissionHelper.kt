/*
 * Wraps the multiple-permission Activity Result contract for one fragment. The launcher is
 * registered when the helper is constructed. checkPermission launches it only when some permission
 * is missing. The callback publishes the all-granted verdict to permissionLiveData and, if a key
 * was given, a key and verdict pair to resultLiveData. pendingKey carries the key from the request
 * to its callback.
 */
package app.hotspot

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.util.PermissionChecker2
import app.util.AppHelper.logDebug
import com.elvino.transfer.base.SafeMutableLiveData

/**
 * 通用权限请求工具类
 *
 * 通过 AndroidX Activity Result API 请求权限，结果通过 LiveData 回传。
 */
class PermissionHelper constructor(private val fragment: Fragment) {

    /**
     * Key of the request in flight; blank means no pair is published. A second checkPermission
     * before the result arrives overwrites it.
     */
    private var pendingKey: String = ""

    val resultLiveData: SafeMutableLiveData<Pair<String, Boolean>> by lazy {
        SafeMutableLiveData()
    }

    val permissionLiveData: SafeMutableLiveData<Boolean> by lazy {
        SafeMutableLiveData()
    }

    // 构造时即向 Fragment 注册权限请求
    private val permissionLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            logDebug("Permission", "permissionsLaunch call map:" + result.size)
            // An empty result map publishes nothing to either LiveData and leaves pendingKey set.
            if (result.isNotEmpty()) {
                val allGranted = result.values.all { it }
                permissionLiveData.value = allGranted
                if (pendingKey.isNotBlank()) {
                    resultLiveData.value = Pair(pendingKey, allGranted)
                    // Cleared so that a later request without a key does not reuse it.
                    pendingKey = ""
                }
            }
        }

    fun hasPermissions(permissionArray: Array<String>): Boolean {
        return PermissionChecker2.allGranted(permissionArray)
    }

    /**
     * 检查权限是否已全部授予；未全部授予时，在页面处于 resumed 状态后发起权限请求。
     * key 非空时，请求结果会连同 key 一起发布到 [resultLiveData]。
     */
    fun checkPermission(permissionArray: Array<String>, key: String = ""): Boolean {
        logDebug("NormalPermissionHelper", "checkPermission:" + permissionArray.size)
        val allGranted = PermissionChecker2.allGranted(permissionArray)
        if (!allGranted) {
            pendingKey = key
            // The launch waits until the fragment is resumed, but the method returns false at
            // once, so callers must observe the LiveData for the outcome.
            fragment.lifecycleScope.launchWhenResumed {
                permissionLauncher.launch(permissionArray)
            }
        }
        return allGranted
    }
}
