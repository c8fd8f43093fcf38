package app.permission.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import app.hotspot.BluetoothHelper
import app.hotspot.ServiceUuids
import app.log.AppLogger
import app.util.ResourceUtils.appContext
import app.util.AppHelper.logDebug
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.BluetoothDeviceWrapper
import java.util.ArrayList

/**
 * 蓝牙 BLE 扫描辅助类
 *
 * 按服务 UUID 过滤扫描，扫描到的设备通过 [deviceLiveData] 发布；
 * 60 秒内没有新的扫描结果时自动停止扫描。
 */
@SuppressLint("MissingPermission")
class BluetoothScanHelper {
    var listener: ScanStateListener? = null

    /** 扫描到的蓝牙设备数据流 */
    val deviceLiveData = SafeMutableLiveData<BluetoothDeviceWrapper>()

    private val context: Context = appContext().applicationContext

    /**
     * This is not synchronized. The adapter is null on devices without Bluetooth, and then start
     * and stop only update state and listeners.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        manager.adapter
    }

    val startTask = StartScanTask()
    private val timeoutTask = ScanTimeoutTask()

    val handler = Handler(Looper.getMainLooper())

    var isScanning = false
    private val scanCallback = ScanResultCallback()

    /** 扫描状态监听接口 */
    interface ScanStateListener {
        fun onScanStarted()
        fun onScanStopped()
    }

    inner class StartScanTask : Runnable {
        override fun run() {
            val builder = ScanFilter.Builder()
            // Only devices advertising serviceUuid1 are reported.
            builder.setServiceUuid(ParcelUuid(ServiceUuids.serviceUuid1))

            val filters = ArrayList<ScanFilter>()
            filters.add(builder.build())

            // This is set even when no scanner is available, so the timeout still fires and
            // reports onScanStopped.
            isScanning = true

            val scanner = bluetoothAdapter?.bluetoothLeScanner
            scanner?.startScan(filters, ScanSettings.Builder().build(), scanCallback)
            AppLogger.log(eventName = "START_SCAN_BLUETOOTH", message = "bluetooth scan start...")
            listener?.onScanStarted()

            // A restart drops any earlier timeout, so the scan stops 60 s after the latest start
            // or result.
            handler.removeCallbacks(timeoutTask)
            handler.postDelayed(timeoutTask, 60000L)
        }
    }

    inner class ScanTimeoutTask : Runnable {
        override fun run() {
            // After stopScan(false) the flag is false, so a leftover timeout does nothing.
            if (isScanning) {
                stopScan(true)
            }
        }
    }

    /**
     * 停止蓝牙扫描
     *
     * @param isSelfStop 为 true 时回调 onScanStopped
     */
    fun stopScan(isSelfStop: Boolean) {
        // isSelfStop is false for caller-initiated stops; in that case the listener is not told.
        isScanning = false
        val scanner = bluetoothAdapter?.bluetoothLeScanner
        scanner?.stopScan(scanCallback)
        AppLogger.log(eventName = "STOP_SCAN_BLUETOOTH", message = "bluetooth scan stop...")
        if (isSelfStop) {
            listener?.onScanStopped()
        }
    }

    /** ScanCallback：收到蓝牙 BLE 扫描结果 */
    inner class ScanResultCallback : ScanCallback() {

        /**
         * 批量扫描结果回调
         */
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
            logDebug("BluetoothLeScannerHelper", "onBatchScanResults called...")
        }

        /**
         * 扫描失败回调
         */
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            logDebug("BluetoothLeScannerHelper", "onScanFailed called... errorCode:$errorCode")
        }

        /**
         * 单个扫描结果回调
         */
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            logDebug("BluetoothLeScannerHelper", "onScanResult called... name:${result?.device?.name}")
            // Results without a device are dropped and do not extend the timeout.
            result?.device?.let { device ->
                val (deviceName, deviceLogoRes) = BluetoothHelper.parseDeviceName(device.name)

                val deviceWrapper = BluetoothDeviceWrapper()
                deviceWrapper.deviceName = deviceName
                deviceWrapper.deviceLogoRes = deviceLogoRes
                // Elapsed realtime counts since boot and is unaffected by wall-clock changes.
                deviceWrapper.updateTime = SystemClock.elapsedRealtime()
                deviceWrapper.bluetoothDevice = device

                // postValue works from any thread. If several results arrive before the main
                // thread runs, observers see only the last one.
                deviceLiveData.postValue(deviceWrapper)

                // 收到新结果后重新计时
                handler.removeCallbacks(timeoutTask)
                handler.postDelayed(timeoutTask, 60000L)
            }
        }
    }
}
