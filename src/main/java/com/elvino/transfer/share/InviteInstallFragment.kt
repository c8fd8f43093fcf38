/*
 * Offers several ways to get another person to install this app: sending the APK over Bluetooth,
 * hotspot sharing, a text link through the system share sheet, a QR code dialog and sending the
 * APK to WhatsApp. The Bluetooth path runs in two steps. A tap either asks the activity-scoped
 * view model for the APK path directly, or first turns Bluetooth on and sets a pending flag that
 * the Bluetooth-state observer consumes. The path LiveData observer then builds the actual send
 * intent. fromPage is read in onCreate and later picks the install navigation type once the
 * hotspot settings step succeeds.
 */
package com.elvino.transfer.share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.dorverel.share.transfer.R
import com.elvino.transfer.R as ViewR
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog

import app.share.core.invite.FirstShareFlag
import app.share.core.invite.HelpNavAction
import app.share.core.invite.HotspotShareSettingLauncher
import app.share.core.invite.InstallNavAction
import app.hotspot.BluetoothHelper
import app.util.AppConfig
import app.util.Analytics.EventTracker
import app.util.ResourceUtils
import app.util.AppHelper.logDebug
import app.util.AppHelper.logError
import app.wifi.WifiControllerFacade
import app.image.ImageLoaderProvider
import app.player.media.util.MediaUtilsKt.showShortToastRes
import com.elvino.transfer.ext.setClickListener as setThrottleClick

import kotlinx.coroutines.launch

//邀请安装页面
class InviteInstallFragment :BaseFragment(R.layout.frag_invite_install){
    companion object{
        const val  TAG="InviteInstallFragment"
        /**
         * Inserted as the argument of the share_apk_text_content string in showSystemShareIntent.
         */
        const val SHARE_URL="https://play.google.com/store/apps/details?id=com.dorverel.share.transfer&referrer=utm_source%3Dsharelink%26utm_medium%3Dinvite_page%26utm_campaign%3Dself_growth"

        /**
         * Values compared against fromPage: SENDER and MAIN select the sender install type, and
         * every other value, including RECEIVE or an empty string, selects the receive type.
         */
        const val SENDER = "sender"
        const val RECEIVE = "receive"
        const val MAIN= "main"
        const val DEFAULT= "DEFAULT"

        /**
         * Package name used both to check whether WhatsApp is installed and as the explicit target
         * of the WhatsApp share intent.
         */
        const val WHATS_APP = "com.whatsapp"
    }

    /**
     * Listening starts in onViewCreated and stops in onDestroyView; its bluetoothEnabled LiveData
     * resumes a pending Bluetooth share.
     */
    private val  bluetoothHelper=BluetoothHelper()

    /**
     * Scoped to the activity, so it and its path LiveData outlive this fragment's view, which is
     * why onDestroyView clears that LiveData.
     */
    private val inviteInstallViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java)
    }

    override fun getNavigateId(): Int =R.id.inviteInstallFragment

    override fun pageName(): String ="invite_install"

    /**
     * Set to true right before Bluetooth is switched on, then reset by the bluetoothEnabled
     * observer when it first sees true, so the APK is requested once per tap rather than on every
     * later Bluetooth toggle.
     */
    private var isHandleBluetoothShareApk=false

    /**
     * Stays empty until onCreate reads the navigation argument.
     */
    private var fromPage:String=""

    private val hotspotShareSettingLauncher=
        HotspotShareSettingLauncher(this@InviteInstallFragment)

    private val onSettingLaunchListener=HotspotSettingSuccessListener()

    /**
     * For example, fromPage "main" navigates with TYPE_INVITE_INSTALL_APK_SENDER, while "receive"
     * or "" navigates with TYPE_INVITE_INSTALL_APK_RECEIVE; both use STATE_NORMAL.
     */
    private fun handleInviteInstallToPermission(){
        if (fromPage == SENDER || fromPage == MAIN) {
            navigate(InstallNavAction("TYPE_INVITE_INSTALL_APK_SENDER",
                "STATE_NORMAL"))
        } else {
            navigate(InstallNavAction("TYPE_INVITE_INSTALL_APK_RECEIVE",
                "STATE_NORMAL"))
        }
    }

    private fun initData() {
        requireView().findViewById<AppCompatTextView>(ViewR.id.titleTv).setText(R.string.invite_friends_to_install)
        requireView().findViewById<View>(ViewR.id.toolbar).setBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary))
        requireView().findViewById<AppCompatImageView>(ViewR.id.menuIv).visibility=View.VISIBLE
        requireView().findViewById<AppCompatImageView>(ViewR.id.menuIv).setImageResource(R.mipmap.ic_enter_help)

        ImageLoaderProvider.get().load(this@InviteInstallFragment,R.mipmap.ic_hotspot_share_apk_wlan)
    }

    private fun initListener(){
        // Must be attached before any hotspot tap, because checkSettingLaunch reports success
        // through this listener.
        hotspotShareSettingLauncher.listener = onSettingLaunchListener

        requireView().findViewById<AppCompatImageView>(ViewR.id.backIv).setOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<ConstraintLayout>(ViewR.id.bluetoothCl).setOnClickListener {//点击蓝牙分享
            //统计 点击蓝牙分享
            EventTracker.track("click_bluetooth")

            // On the first share, only the dialog is shown and the flag is cleared, so the
            // dialog's buttons do the enabling or the path request; on later taps the dialog is
            // skipped.
            if (FirstShareFlag.isFirst) {//首次分享弹框展示
                logError(TAG,"first")
                showBluetoothDialog()
                FirstShareFlag.isFirst=false
            }else{
                // When Bluetooth is off, the APK path is not requested yet; the bluetoothEnabled
                // observer does that once the adapter reports it is on.
                if(!WifiControllerFacade.isBluetoothEnabled()){
                    isHandleBluetoothShareApk=true
                    WifiControllerFacade.setBluetoothEnabled(true)
                }else{
                    inviteInstallViewModel.getBluetoothShareApkPath("BluetoothShare")
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(ViewR.id.wifiCl).setOnClickListener {
            //统计 点击热点分享
            EventTracker.track("click_hotspot")
            // On success, the launcher calls HotspotSettingSuccessListener, which navigates to the
            // install page.
            hotspotShareSettingLauncher.checkSettingLaunch()
        }

        requireView().findViewById<LinearLayout>(ViewR.id.linkShareLl).setOnClickListener {
            //统计 点击链接分享
            EventTracker.track("click_download")
            showSystemShareIntent()
        }

        requireView().findViewById<LinearLayout>(ViewR.id.qrCodeShareLl).setThrottleClick{
            //统计 请扫描二维码
            EventTracker.trackOnPage("share_click_qr_code", pageName(), null)
            showQrCodeFragment()
        }

        requireView().findViewById<LinearLayout>(ViewR.id.whatsAppShareLl).setThrottleClick{
            // 点击whatsApp分享按钮
            EventTracker.trackOnPage("share_click_whatsapp", pageName(), null)
            // Without WhatsApp, only a toast is shown and no share intent is built.
            if (isWhatsAppInstalled(requireContext())) {
                shareWhatApp()
            } else {
                showShortToastRes(requireContext(), R.string.un_install_whatsapp)
            }
        }

        requireView().findViewById<AppCompatImageView>(ViewR.id.menuIv).setThrottleClick {
            //help 页面
            val extras = androidx.collection.ArrayMap<String, String>()
            extras["page"] = pageName()
            extras["c1"] = "menuIv"
            EventTracker.trackOnPage("enter_help_page", "help", extras)
            navigate(HelpNavAction(false, ""))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
        bluetoothHelper.startListening()
    }

    private fun initLiveData(){
        bluetoothHelper.bluetoothEnabled
            .safeObserve(viewLifecycleOwner){bluetoothEnabled->
                if(bluetoothEnabled==true && isHandleBluetoothShareApk){
                    isHandleBluetoothShareApk=false
                    inviteInstallViewModel.getBluetoothShareApkPath("BluetoothShare")
                }
            }

        inviteInstallViewModel.getApkPathLiveData().safeObserve(viewLifecycleOwner){path: String? ->
            if (path.isNullOrBlank()) {
                return@safeObserve
            }
            val context = requireContext()
            // The non-null assertion cannot fail here, because the blank check above has already
            // returned for null.
            val fileUri = AppConfig.getFileUri(context, path!!)
            val intent = Intent(Intent.ACTION_SEND) // ACTION_SEND
            intent.type = "application/*"
            // Restricting the intent to the Bluetooth package sends the file straight over
            // Bluetooth, with no chooser; if no activity there resolves the intent, nothing
            // happens.
            intent.setPackage("com.android.bluetooth") // 唤起蓝牙分享至蓝牙
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    internal fun isWhatsAppInstalled(context: Context): Boolean {
        var isWhatsappInstalled = false
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that exception is the only path to a false result.
            context.packageManager.getPackageInfo(WHATS_APP, 0)
            isWhatsappInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return isWhatsappInstalled
    }

    internal fun shareWhatApp() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The file is obtained inside a lifecycleScope coroutine, so the work is tied to the
        // fragment's lifecycle.
        lifecycleScope.launch {
            val file=inviteInstallViewModel.getBluetoothShareApkFile("WAShare")
            shareIntent.setPackage(WHATS_APP)
            val shareFileUri=if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                shareIntent.flags=Intent.FLAG_GRANT_READ_URI_PERMISSION
                FileProvider.getUriForFile(requireContext(),"com.dorverel.share.transfer.fileProvider",file)
            }else{
                Uri.fromFile(file)
            }
            shareIntent.type="*/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
            // The intent is started only when WhatsApp has an activity that accepts it.
            if (shareIntent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(shareIntent)
            }
        }
    }

    private fun showBluetoothDialog() {
        // Both dialog variants run the same action from either button. When Bluetooth is off, the
        // action sets the pending flag and enables Bluetooth. When it is on, the action requests
        // the APK path right away.
        if (!WifiControllerFacade.isBluetoothEnabled()) {
            CustomDialog.show(
                this,
                ResourceUtils.getString(R.string.dialog_share_bluetooth_title),
                ResourceUtils.getString(R.string.dialog_share_bluetooth_content),
                ResourceUtils.getString(R.string.ok),
                ResourceUtils.getString(R.string.cancel), {
                    isHandleBluetoothShareApk=true
                    WifiControllerFacade.setBluetoothEnabled(true)
                }, {
                    isHandleBluetoothShareApk=true
                    WifiControllerFacade.setBluetoothEnabled(true)
                }, false)
        } else {
            CustomDialog.show(
                this,
                ResourceUtils.getString(R.string.dialog_share_bluetooth_title),
                ResourceUtils.getString(R.string.dialog_share_bluetooth_content),
                ResourceUtils.getString(R.string.ok),
                ResourceUtils.getString(R.string.cancel), {
                    inviteInstallViewModel.getBluetoothShareApkPath("BluetoothShare")
                }, {
                      inviteInstallViewModel.getBluetoothShareApkPath("BluetoothShare")
                }, false)
        }
    }

    //分享二维码弹框的显示
    private fun showQrCodeFragment() {
        val shareQrCodeFragment= ShareQrCodeFragment()
        // TAG is passed as the dialog's fragment tag in the parent fragment manager.
        shareQrCodeFragment.show(parentFragmentManager,TAG)//TAG是父页面对应的TAG
    }

    //系统分享弹框的显示
    private fun showSystemShareIntent(){
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The resulting text has the share URL embedded and is sent as plain text, so any app that
        // handles text can receive it.
        val shareApkText=ResourceUtils.getStringWithArg(R.string.share_apk_text_content, SHARE_URL)
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            shareApkText
        )
        shareIntent.type = "text/plain"
        // Starting an intent that no activity can handle would throw, so the share is skipped when
        // nothing resolves it.
        if (shareIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(shareIntent)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, so this screen
        // must be reached through navigation with its "from" argument.
        fromPage = InviteInstallFragmentArgs.fromBundle(requireArguments()).from//navArgument
        logDebug(TAG, "fromPage:$fromPage")

        //统计
        if (fromPage.isNotBlank()) {
            // The share_apk event is tracked only when a source page was passed.
            val extras = LinkedHashMap<String, String>()
            extras["page_from"] = fromPage
            extras["act"] = "show_share_apk"
            EventTracker.track("share_apk", extras)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // LiveData replays its last value to new observers, so both values are cleared here.
        // Otherwise a recreated view would see the old enabled state or path and start a Bluetooth
        // send with no tap.
        bluetoothHelper.bluetoothEnabled.value = null
        inviteInstallViewModel.getApkPathLiveData().value = null
        bluetoothHelper.stopListening()
        super.onDestroyView()
    }

    //热点分享设置成功
    private inner class HotspotSettingSuccessListener :
        HotspotShareSettingLauncher.Listener {
        override fun onSettingLaunchSuccess() {
            // Navigation is deferred until the fragment is resumed, for example after returning
            // from the hotspot settings screen.
            lifecycleScope.launchWhenResumed {
                handleInviteInstallToPermission()
            }
        }
    }
}
