/*
 * Shows scanned Bluetooth devices in a list, revealing new ones one at a time and dropping ones
 * that stop reporting. addData either queues an AddDeviceTask on the main-thread handler or copies
 * a fresh updateTime onto the stored device, then prunes stale rows and restarts a 12-second
 * offline timer. AddDeviceTask moves its device into dataList, while DeviceOfflineTask prunes
 * again once addData has been silent for 12 seconds. When no rows and no queued tasks remain,
 * offlineEmptyListener is called, and release cancels all pending work.
 */
package com.elvino.transfer.sender.adapter

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.listener.OnItemClickListener
import app.util.AppHelper
import com.elvino.transfer.model.BluetoothDeviceWrapper
import com.elvino.transfer.sender.adapter.holder.SenderScanDeviceHolder
import com.dorverel.share.transfer.R
import kotlin.math.abs

@SuppressLint("MissingPermission")
class SenderScanDeviceAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "SenderScanDeviceAdapter"

        // 默认展示时间
        const val DEFAULT_SHOW_DEVICE_TIME = -500L

        // 间隔1.5秒展示1个device
        const val SHOW_ONE_DEVICE_TIME = 1500L

        // 最大离线时间
        const val MAX_OUTLINE_TIME = 12000L
    }

    interface OfflineEmptyListener {
        /**
         *  超时，回调空
         */
        fun onOfflineEmpty()
    }


    /**
     * Rows currently shown; contains and lookups here rely on BluetoothDeviceWrapper's equals.
     */
    private val dataList = ArrayList<BluetoothDeviceWrapper>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Tasks stay here until they run. The list is emptied by release().
     */
    private val addScanDeviceTaskList = ArrayList<AddDeviceTask>()

    /**
     * Delay for the next queued device, shared by all tasks: +1500 ms per queued device, -1500 ms
     * per task run, so from -500 the first device shows after 1000 ms and a second queued
     * meanwhile after 2500 ms.
     */
    private var scanDeviceAddTime = DEFAULT_SHOW_DEVICE_TIME
    var onItemClickListener: OnItemClickListener<BluetoothDeviceWrapper>? = null
    var offlineEmptyListener: OfflineEmptyListener? = null

    /**
     * One reused runnable, so removeCallbacks can cancel the check posted earlier.
     */
    private val deviceOfflineTask = DeviceOfflineTask()



    /**
     *  添加任务，间隔一段时间添加showDevice，防止设备出现的太快
     */
    private fun addNewBluetoothDeviceWrapper(device: BluetoothDeviceWrapper) {
        val addDeviceTask = AddDeviceTask()
            .also {
                it.device = device
            }
        // Recorded before posting so handleDeviceOffline counts it as pending and release can
        // cancel it.
        addScanDeviceTaskList.add(addDeviceTask)
        scanDeviceAddTime += SHOW_ONE_DEVICE_TIME
        mainHandler.postDelayed(addDeviceTask, scanDeviceAddTime)
    }

    /**
     * 开始 12秒 离线设备的倒计时
     */
    private fun exeDeviceOutlineTask() {
        // 展示数据后重置时间，开始新的计时
        handleDeviceOffline()

        // Keeps only one offline check pending.
        mainHandler.removeCallbacks(deviceOfflineTask)
        mainHandler.postDelayed(deviceOfflineTask, MAX_OUTLINE_TIME)
    }

    /**
     *  处理设备离线，将12秒没有更新的设备移出列表
     */
    private fun handleDeviceOffline() {
        val iterator = dataList.iterator()

        var change = false
        // 如果开始值(refresh列表)和结束值(refresh后的列表)之间的间隔大于MAX_OUTLINE_TIME 则将其移出列表
        while (iterator.hasNext()) {
            val nextExpenseItem = iterator.next()
            // updateTime must be on the elapsedRealtime clock; a row updated 12000 ms or more ago
            // is removed.
            if (abs(SystemClock.elapsedRealtime() - nextExpenseItem.updateTime) >= MAX_OUTLINE_TIME) {
                iterator.remove() // remove the current item.
                change = true
            }
        }

        if (change) {
            AppHelper.logDebug(TAG, "handleDeviceOffline notifyDataSetChanged")
            notifyDataSetChanged()
        }

        // Queued devices are not in dataList yet, so this only fires when no delayed task is
        // still waiting either.
        if (dataList.isEmpty() && addScanDeviceTaskList.isEmpty()) {
            AppHelper.logDebug(TAG, "onOfflineEmpty called...")
            offlineEmptyListener?.onOfflineEmpty()
        }

    }


    /**
     *  更新已经存在 最后更新时间
     */
    private fun updateBluetoothDeviceWrapper(bluetoothDeviceWrapper: BluetoothDeviceWrapper) {
        // Only the stored instance is shown, so the new time is copied onto it; no row is redrawn.
        dataList.firstOrNull() {
            it == bluetoothDeviceWrapper
        }?.also {
            it.updateTime = bluetoothDeviceWrapper.updateTime
        }
    }


    fun addData(bluetoothDeviceWrapper: BluetoothDeviceWrapper) {
        // A device queued but not yet shown is absent from dataList and gets queued again;
        // AddDeviceTask's own contains check keeps it from appearing twice.
        if (!dataList.contains(bluetoothDeviceWrapper)) {
            addNewBluetoothDeviceWrapper(bluetoothDeviceWrapper)
        } else {
            updateBluetoothDeviceWrapper(bluetoothDeviceWrapper)
        }

        //  设备超时离线时间12秒， 刷新游览列表
        exeDeviceOutlineTask()
    }


    override fun getItemCount() = dataList.size

    fun indexOf(bluetoothDeviceWrapper: BluetoothDeviceWrapper): Int {
        dataList.forEachIndexed { index, bluetoothDevice ->
            if (bluetoothDeviceWrapper == bluetoothDevice) {
                return index
            }
        }
        return -1
    }

    /**
     * 是否数据集合为空
     */
    fun isEmpty(): Boolean {
        return dataList.isEmpty()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SenderScanDeviceHolder).bind(dataList[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sender_device_scan, parent, false)
        return SenderScanDeviceHolder(view, onItemClickListener)
    }




    /**
     * Cancels the offline check and every queued task and restores the 1000 ms first-device delay;
     * offlineEmptyListener is not called.
     */
    fun release() {
        dataList.clear()
        mainHandler.removeCallbacks(deviceOfflineTask)
        scanDeviceAddTime = DEFAULT_SHOW_DEVICE_TIME

        addScanDeviceTaskList.forEach {
            // 防止延迟没来得及移除的任务，不再添加showDevice,防止任务累加导致滞留
            mainHandler.removeCallbacks(it)
        }

        addScanDeviceTaskList.clear()
    }

    /**
     * 延迟1.5秒展示1个设备信息
     */
    inner class AddDeviceTask : Runnable {
        var device: BluetoothDeviceWrapper? = null

        override fun run() {
            addScanDeviceTaskList.remove(this@AddDeviceTask)
            device?.apply {
                if (!dataList.contains(this)) {
                    dataList.add(this)
                    // 局部更新刷新，防止刷新太快闪烁。
                    notifyItemInserted(dataList.size - 1)
                }
                // Runs even for a duplicate, since its slot in the queue is used up either way.
                scanDeviceAddTime -= SHOW_ONE_DEVICE_TIME
            }
        }
    }


    /**
     * 前 12秒 没有更新的device 已经离线，将其从列表中移除
     */
    inner class DeviceOfflineTask : Runnable {

        override fun run() {
            handleDeviceOffline()
        }
    }
}
