package com.elvino.transfer.qrcode

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.util.Analytics
import app.util.AppHelper
import app.util.DisplayUtils
import app.util.PermissionChecker2
import app.util.UrlChecker
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.elvino.transfer.R

/**
 * The scan box width and the result delegate are set in onViewCreated, and the camera runs from
 * onResume until onStop.
 */
class SenderQRCodeFragment : Fragment(R.layout.layout_zxing_view) {
    
 
    var onQRCodeResultListener: OnQRCodeResultListener? = null
    
    inner class ScanResultDelegate : QRCodeView.b {
        
        override fun a() {
            AppHelper.logDebug(TAG, "onScanQRCodeOpenCameraError called...")
            // A failure is only counted when the permissions are granted, so a denied permission
            // is never tracked as a failed scan.
            if (isCameraPermission()) {
                Analytics.tracker.track("scan_connect_fail", linkedMapOf("c1" to "scan_qrcode"))
            }
        }
        
        override fun a(isDark: Boolean) {
            
        }
        
        override fun a(qrData: String?) {
            AppHelper.logDebug(TAG, "onScanQRCodeSuccess called...")
            // A null or blank result is dropped and the listener is not called.
            if (qrData.isNullOrBlank()) {
                return
            } else {
                // Only non-URL results call b() on the view before the listener. Every non-blank
                // result, URL or not, reaches the listener.
                if (!UrlChecker.isUrl(qrData)) {
                    requireView().findViewById<ZXingView>(R.id.senderZXingView)?.b()
                }
                onQRCodeResultListener?.onResult(qrData)
            }
        }
    }
    
    
    /**
     * The storage permissions are checked together with the camera permission, so the camera is
     * not started when only the camera permission is granted.
     */
    private val permissionList = arrayListOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    private val qRCodeDelegate = ScanResultDelegate()
    
    /**
     *初始化数据
     *
     */
    private fun initData() {
        // The result is discarded here.
        isCameraPermission()
        
        // The scan box is 60% of the screen width, for example 1080 * 0.6 = 648. toInt() truncates
        // any fraction.
        val width = DisplayUtils.getScreenWidth() * 0.6f
        requireView().findViewById<ZXingView>(R.id.senderZXingView).scanBoxView.run {
            rectWidth = width.toInt()
        }//更新UI
        requireView().findViewById<ZXingView>(R.id.senderZXingView).setDelegate(qRCodeDelegate)
    }
    
    /**
     * 判断权限
     *
     * @return the boolean
     */
    private fun isCameraPermission(): Boolean {
        return PermissionChecker2.checkPermissions(permissionList.toTypedArray())
    }
    
    override fun onDestroy() {
        // This drops the reference to the host, so no result is delivered after destroy.
        onQRCodeResultListener = null
        super.onDestroy()
    }
    
    /**
     * Called when the view previously created by [.onCreateView] has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after [.onStop] and before [.onDestroy].  It is called
     * *regardless* of whether [.onCreateView] returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        // requireView() still returns the view before super.onDestroyView(), so teardown has to
        // happen here.
        requireView().findViewById<ZXingView>(R.id.senderZXingView).c()
        requireView().findViewById<ZXingView>(R.id.senderZXingView).d = null
        requireView().findViewById<ZXingView>(R.id.senderZXingView).setDelegate(null)
        super.onDestroyView()
    }
    
    /**
     * Called when the Fragment is visible to the user.
     */
    override fun onResume() {
        super.onResume()
        startCamera()
      
    }
    
    /**
     * Called when the Fragment is no longer started.
     */
    override fun onStop() {
        super.onStop()
        stopCamera()
    }
    
    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }
    
    /**
     * Start camera.
     */
    fun startCamera() {
        // requireView() throws when there is no view, so this is only reached while the view
        // exists.
        if (requireView().findViewById<ZXingView>(R.id.senderZXingView) != null && isCameraPermission()) {
            requireView().findViewById<ZXingView>(R.id.senderZXingView).visibility = View.VISIBLE
            requireView().findViewById<ZXingView>(R.id.senderZXingView).b()
            requireView().findViewById<ZXingView>(R.id.senderZXingView).c?.visibility = View.VISIBLE
        }
    }
    
    /**
     * Stop camera.
     */
    fun stopCamera() {
        if (requireView().findViewById<ZXingView>(R.id.senderZXingView) != null && isCameraPermission()) {
            requireView().findViewById<ZXingView>(R.id.senderZXingView).visibility =
                View.INVISIBLE
            requireView().findViewById<ZXingView>(R.id.senderZXingView).c()
        }
    }
    
    interface OnQRCodeResultListener {
        /**
         * The delegate only passes non-blank strings, even though the type allows null.
         */
        fun onResult(result: String?)
    }
    
    companion object {
        const val TAG = "SenderQRCodeFragment"
    }
    
}
