package com.dorverel.transfer.feature.tvcast

import android.content.Context
import app.common.CommonEnv
import app.common.core.task.executor.TaskExecutor
import com.player.ui.R
import org.json.JSONObject
import shared.app.core.feature.tvcast.listener.OnCastSwitchDeviceListener
import shared.app.core.feature.tvcast.model.CastDeviceInfo
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cast devices (TVs) the player can play on and the one it is connected to. Devices are found
 * at the addresses of the setting prefs "cast"/"devices" (comma separated, else the string
 * cast_device_addresses): each answers GET info with its id and name.
 */
class CastDeviceController private constructor() {

    val castDeviceList: MutableList<CastDeviceInfo> = CopyOnWriteArrayList()
    var connectedDevice: CastDeviceInfo? = null
        private set
    private val switchListeners = CopyOnWriteArrayList<OnCastSwitchDeviceListener>()
    @Volatile
    private var lookups = 0

    init {
        refresh()
    }

    /** Looks for the devices again, off the main thread; only the latest lookup's result is kept. */
    fun refresh() {
        val lookup = ++lookups
        val context = CommonEnv.getContext()
        val addresses = (context.getSharedPreferences("cast", Context.MODE_PRIVATE).getString("devices", null)
            ?: context.getString(R.string.cast_device_addresses)).split(',').map { it.trim() }.filter { it.isNotEmpty() }
        TaskExecutor.runOnWorker {
            val found = addresses.mapNotNull { address ->
                try {
                    val connection = URL(address + "info").openConnection() as HttpURLConnection
                    connection.connectTimeout = 2000
                    val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    CastDeviceInfo(json.getString("id"), json.optString("name"), address)
                } catch (e: Exception) {
                    null
                }
            }
            synchronized(castDeviceList) {
                if (lookup == lookups) {
                    castDeviceList.retainAll(found)
                    found.filter { it !in castDeviceList }.forEach { castDeviceList.add(it) }
                }
            }
        }
    }

    /** Connects to device; notify tells the switch listeners that casting moved there. */
    fun connectedDevice(device: CastDeviceInfo, notify: Boolean, from: String) {
        connectedDevice = device
        if (notify) switchListeners.forEach { it.onSwitchDevice() }
    }

    fun addOnCastSwitchDeviceListenerList(listener: OnCastSwitchDeviceListener) {
        switchListeners.addIfAbsent(listener)
    }

    fun removeOnCastSwitchDeviceListenerList(listener: OnCastSwitchDeviceListener) {
        switchListeners.remove(listener)
    }

    companion object {
        private val INSTANCE by lazy { CastDeviceController() }

        @JvmStatic
        fun get() = INSTANCE
    }
}
