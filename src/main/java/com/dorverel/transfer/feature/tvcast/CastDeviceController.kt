package com.dorverel.transfer.feature.tvcast

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import app.common.CommonEnv
import app.common.core.task.executor.TaskExecutor
import com.player.ui.R
import org.json.JSONObject
import shared.app.core.feature.tvcast.listener.OnCastPlayDestroyListener
import shared.app.core.feature.tvcast.listener.OnCastPlayerStatusListener
import shared.app.core.feature.tvcast.listener.OnCastResultListener
import shared.app.core.feature.tvcast.listener.OnCastSwitchDeviceListener
import shared.app.core.feature.tvcast.model.CastDeviceInfo
import shared.app.core.feature.tvcast.model.CastModel
import shared.app.core.feature.tvcast.model.CastStatusModel
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cast devices (TVs) the player can play on and the one it is connected to. Devices are found
 * at the addresses of the setting prefs "cast"/"devices" (comma separated, else the string
 * cast_device_addresses): each answers GET info with its id and name. The connected device is
 * driven by POSTs (play, pause, resume, seek, forward, rewind, volume, subtitle, stop) and asked
 * for its status (state, position, duration) every second while something is cast; the answers
 * reach the listeners on the main thread.
 */
class CastDeviceController private constructor() {

    val castDeviceList: MutableList<CastDeviceInfo> = CopyOnWriteArrayList()
    var connectedDevice: CastDeviceInfo? = null
        private set
    private val switchListeners = CopyOnWriteArrayList<OnCastSwitchDeviceListener>()
    private val statusListeners = CopyOnWriteArrayList<OnCastPlayerStatusListener>()
    private val destroyListeners = CopyOnWriteArrayList<OnCastPlayDestroyListener>()
    private val main = Handler(Looper.getMainLooper())
    @Volatile
    private var lookups = 0
    /** Counts the casts started: a status loop runs only for the latest. */
    private var castSession = 0

    /** 1 playing, 2 paused, 4 finished, 9 media error, 0 nothing cast. */
    var currentPlaybackState = 0
        private set
    var currentPosition = 0L
        private set
    var currentCastModel = CastModel(null, null)
        private set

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

    /** Stops casting and leaves the device; notify tells the destroy listeners. */
    fun disconnectedDevice(notify: Boolean, from: String) {
        stop()
        connectedDevice = null
        if (notify) destroyListeners.forEach { it.onPlayDestroy() }
    }

    /** Casting needs the phone on Wi-Fi, where the devices are. */
    fun isCastEnable(): Boolean {
        val manager = CommonEnv.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        return network != null && network.isConnected && network.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Has the connected device play url (a video the device can fetch) from startPos; the listener
     * hears whether the device took it.
     */
    fun play(title: String?, mime: String?, cover: String?, headers: Map<String, String>?, extra: Any?,
             startPos: Long, duration: Long, album: String?, artist: String?, url: String?, from: String,
             listener: OnCastResultListener?) {
        currentCastModel = CastModel(title, url)
        currentPosition = startPos
        command("play", JSONObject().put("url", url).put("title", title).put("mime", mime)
            .put("position", startPos).put("duration", duration), listener) {
            poll(++castSession)
        }
    }

    fun stop() {
        castSession++
        currentPlaybackState = 0
        command("stop", JSONObject(), null)
    }

    fun togglePlayback(from: String) {
        command(if (currentPlaybackState == 1) "pause" else "resume", JSONObject(), null)
    }

    fun seek(position: Long, from: String = "") {
        command("seek", JSONObject().put("position", position), null)
    }

    fun fastForward(from: String = "") {
        command("forward", JSONObject(), null)
    }

    fun rewind(from: String = "") {
        command("rewind", JSONObject(), null)
    }

    fun volumeUp(listener: OnCastResultListener?, from: String) {
        command("volume", JSONObject().put("step", 1), listener)
    }

    fun volumeDown(listener: OnCastResultListener?, from: String) {
        command("volume", JSONObject().put("step", -1), listener)
    }

    /** Shows the subtitle at url on the device. */
    fun updateTracks(url: String) {
        command("subtitle", JSONObject().put("url", url), null)
    }

    fun addOnCastPlayerStatusListener(listener: OnCastPlayerStatusListener) {
        statusListeners.addIfAbsent(listener)
    }

    fun removeOnCastPlayerStatusListener(listener: OnCastPlayerStatusListener) {
        statusListeners.remove(listener)
    }

    fun addOnCastPlayDestroyListener(listener: OnCastPlayDestroyListener) {
        destroyListeners.addIfAbsent(listener)
    }

    fun removeOnCastPlayDestroyListener(listener: OnCastPlayDestroyListener) {
        destroyListeners.remove(listener)
    }

    /**
     * POSTs body to the connected device's action; the device's error text ("NOT_SUPPORT", ...)
     * and status code go to listener.onError, and onDone runs on success.
     */
    private fun command(action: String, body: JSONObject, listener: OnCastResultListener?, onDone: () -> Unit = {}) {
        val device = connectedDevice ?: run {
            listener?.onError("no device", 404, null)
            return
        }
        TaskExecutor.runOnWorker {
            var code = 404
            var error: String? = null
            try {
                val connection = URL(device.address + action).openConnection() as HttpURLConnection
                connection.connectTimeout = 2000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                code = connection.responseCode
                if (code != 200) error = connection.errorStream?.bufferedReader()?.use { it.readText() }
            } catch (e: Exception) {
                error = e.message
            }
            main.post {
                if (code == 200) {
                    listener?.onSuccess(action, null)
                    onDone()
                } else {
                    listener?.onError(error, code, null)
                }
            }
        }
    }

    /** Asks the device for its status once a second while casting. */
    private fun poll(session: Int) {
        val device = connectedDevice
        if (session != castSession || device == null) return
        TaskExecutor.runOnWorker {
            val status = try {
                JSONObject((URL(device.address + "status").openConnection() as HttpURLConnection)
                    .inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                null
            }
            main.post {
                if (status != null && session == castSession && device == connectedDevice) {
                    currentPosition = status.optLong("position")
                    val model = CastStatusModel(currentPosition, status.optLong("duration"))
                    statusListeners.forEach { it.onSuccess(model) }
                    val state = status.optInt("state")
                    if (state != currentPlaybackState) {
                        currentPlaybackState = state
                        statusListeners.forEach { it.onChangePlaybackState(state) }
                    }
                }
                main.postDelayed({ poll(session) }, 1000)
            }
        }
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
