/*
 * Decides whether to launch a companion app's pull-up activity and tracks whether such a request
 * is waiting for its result. schedulePullUp queues a PullUpTask on a single-thread executor. The
 * task first asks VdmHelper, through startIfDataReady, whether data is already available, and only
 * if not does it call startPullUp. startPullUp checks that the companion package is installed,
 * reads its versionName and hands a PullUpCallback to the caller. pullUpRunning is set before that
 * call and cleared by the callback, so further schedules are skipped in between.
 * handleActivityIntent separately logs an analytics event for incoming launches and clears the
 * intent's data.
 */
package app.media.scan3

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import androidx.collection.ArrayMap
import app.player.media.util.decodeBase64Text
import app.util.Analytics
import app.util.AppHelper
import com.example.pullupcaller.PullUpCaller
import pullup.caller.api.PullUpResultListener
import vdm.client.api.VdmException
import vdm.client.api.VdmHelper
import vdm.client.api.VdmIllegalArgumentException
import vdm.client.api.VdmIsStartingException
import vdm.client.api.VdmNoStoragePermissionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object PullUpManager {

    /**
     * Created lazily by startPullUp and then reused, so the context and component from the first
     * call stay in effect.
     */
    @Volatile
    @JvmField
    var pullUpCaller: PullUpCaller? = null
    /**
     * Set just before a pull-up request and cleared only in PullUpCallback.onResult; while it is
     * true, schedulePullUp queues nothing.
     */
    @Volatile
    @JvmField
    var pullUpRunning = false

    /**
     * Created on the first schedulePullUp with a single thread, so queued tasks run one at a time
     * in submission order.
     */
    @JvmField
    var executor: ExecutorService? = null

    /** The companion app's package and its file provider's authority, kept Base64-encoded. */
    @JvmField
    val companionPackage: String = "Y29tLm5lbW8udmlkbWF0ZQ==".decodeBase64Text()
    /**
     * Compared against each declared provider authority in isProviderInstalled.
     */
    @JvmField
    val providerAuthority: String = "Y29tLm5lbW8udmlkbWF0ZS5wcm92aWRlci5NeUZpbGVQcm92aWRlcg==".decodeBase64Text()

    /**
     * Keeps the given context for the run on the executor thread and falls back to startPullUp
     * only when startIfDataReady returns false.
     */
    class PullUpTask constructor(context: Context) : Runnable {
        private val context: Context = context
        override fun run() {
            if (!startIfDataReady(context)) {
                startPullUp(context)
            }
        }
    }

    /**
     * True only when the package exists and declares a provider whose authority equals
     * providerAuthority. An empty name, a package that getPackageInfo cannot find (the exception
     * is caught), or no providers all give false.
     */
    fun isProviderInstalled(context: Context, packageName: String): Boolean {
        if (packageName.isEmpty()) {
            return false
        }
        try {
            val info: PackageInfo? =
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS)
            if (info == null) {
                return false
            }
            val providers: Array<ProviderInfo>? = info!!.providers
            if (providers == null || providers.isEmpty()) {
                return false
            }
            for (provider in providers) {
                if (providerAuthority == provider.authority) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
        }
        return false
    }

    @Synchronized
    fun schedulePullUp(context: Context) {
        // Skips queueing while a request is waiting for its result; the flag is not checked again
        // when the task runs.
        if (pullUpRunning) {
            return
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1)
        }
        executor?.execute(PullUpTask(context))
    }

    @Synchronized
    fun startPullUp(context: Context) {
        val pkgName: String = companionPackage
        var installed = false
        if (pkgName.isNotEmpty()) {
            try {
                val pkgInfo: PackageInfo? =
                    context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PROVIDERS)
                // getPackageInfo throws for a package that is not installed, so installed stays
                // false on that path.
                installed = pkgInfo != null
            } catch (e: java.lang.Exception) {
            }
        }

        //check app installed
        if (!installed) {
            return
        }
        if (pullUpCaller == null) {
            // The target component is "<pkg>.provider.PullUpActivity" and the result action is
            // "<pkg>.pullup.ok", both built from the companion package name.
            pullUpCaller = PullUpCaller(context, ComponentName(pkgName, "$pkgName.provider.PullUpActivity"), "$pkgName.pullup.ok")
        }
        AppHelper.logInfo("VidManager", "startVmPullUp start")
        //check version
        var code: String? = null
        try {
            val vidPackageName = companionPackage
            val vmPkgInfo: PackageInfo? = context.getPackageManager().getPackageInfo(vidPackageName, PackageManager.GET_PROVIDERS)
            if (null != vmPkgInfo) {
                code = vmPkgInfo.versionName
            }
        } catch (e: java.lang.Exception) {
        }
        // A request goes out only for a known versionName other than "4.4713". A null versionName,
        // or exactly that value, returns without a request and leaves pullUpRunning unchanged.
        if (code != null && "4.4713" != code) {
            pullUpRunning = true
            pullUpCaller?.a(PullUpCallback())
        }
    }

    /**
     * Returns true when no pull-up is needed: a non-null token, or a storage-permission or
     * is-starting exception. A null token, an illegal-argument error, any other VdmException or
     * any other exception returns false, so PullUpTask goes on to startPullUp.
     */
    @Synchronized
    fun startIfDataReady(context: Context?): Boolean {
        val vmHelper = VdmHelper(context)
        try {
            if (vmHelper.token(null, true) != null) {
                AppHelper.logInfo("VidManager", "has data is startVmPullUp success")
                return true
            }
        } catch (e: VdmException) {
            AppHelper.logInfo("VidManager", "VdmException:" + e.message)
            if (e is VdmNoStoragePermissionException) {
                AppHelper.logInfo("VidManager", "VdmNoStoragePermissionException:" + e.message)
                return true
            } else if (e is VdmIsStartingException) {
                AppHelper.logInfo("VidManager", "VdmIsStartingException:" + e.message)
                return true
            } else if (e is VdmIllegalArgumentException) {
                AppHelper.logInfo("VidManager", "VdmIllegalArgumentException:" + e.message)
                return false
            }
        } catch (e: java.lang.Exception) {
            AppHelper.logInfo("VidManager", "Exception:" + e.message)
        }
        return false
    }

    /**
     * Logs "VDM_pull" only when the bundle carries "page_from", with c1 set to "1" or "0" for
     * whether the companion's provider is installed. It then sets the activity intent's data URI
     * to null if one is present.
     */
    fun handleActivityIntent(activity: Activity, bundle: Bundle?) {
        val fromPkg: String? = if (bundle != null) bundle.getString("page_from") else null
        AppHelper.logInfo("VidManager", fromPkg)
        if (fromPkg != null) {
            val params: ArrayMap<String, String> = ArrayMap()
            params["page_from"] = fromPkg
            if (isProviderInstalled(activity, companionPackage)) {
                params["c1"] = "1"
            } else {
                params["c1"] = "0"
            }
            Analytics.logEvent("VDM_pull", params)
        }
        val intent: Intent = activity.getIntent()
        val data: Uri? = intent.getData()
        if (data != null) {
            intent.data = null
        }
    }

    class PullUpCallback : PullUpResultListener {
        override fun onResult(resultCode: Int, message: String) {
            // A result code of 1 or 2 logs success, 4 logs a missing activity, and any other code
            // logs failure; every outcome clears pullUpRunning so schedulePullUp can queue again.
            if (1 <= resultCode && 2 >= resultCode) {
                AppHelper.logInfo("VidManager", "startVmPullUp success")
            } else {
                if (resultCode == 4) {
                    AppHelper.logInfo("VidManager", "not find activity")
                } else {
                    AppHelper.logInfo("VidManager", "startVmPullUp fail")
                }
            }
            pullUpRunning = false
        }
    }
}
