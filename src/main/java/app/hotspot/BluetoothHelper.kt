/*
 * Tracks Bluetooth on/off state and derives values used to build device names. startListening
 * registers a broadcast receiver for adapter state changes, and stopListening removes it. The
 * inner receiver re-queries whether Bluetooth is enabled when the adapter reaches fully on or
 * fully off, and publishes the result through bluetoothEnabled. The companion object holds two
 * stateless helpers. One splits a device-name string's bytes into a parsed name and a head value.
 * The other keeps one random seed in shared preferences so the same seed comes back across
 * launches.
 */
package app.hotspot

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.elvino.transfer.base.SafeMutableLiveData
import app.util.AppHelper as ApplicationUtils
import app.util.ResourceUtils
import app.wifi.WifiControllerFacade as BluetoothUtils
import kotlin.random.Random

/**
 * Bluetooth helper.
 */
@SuppressLint("MissingPermission")
class BluetoothHelper {

    /**
     * Holds no value until the first STATE_ON or STATE_OFF broadcast arrives after startListening.
     */
    val bluetoothEnabled = SafeMutableLiveData<Boolean>()

    /**
     * Non-null exactly while a receiver is registered, which lets startListening and stopListening
     * both be called repeatedly without registering twice or unregistering an unknown receiver.
     */
    var stateReceiver: StateReceiver? = null

    companion object {
        /**
         * Bounds for the stored seed: Random.nextInt excludes the upper bound, so seeds fall in
         * 48..126.
         */
        private const val MIN_NAME_RANDOM_NEXT_INT = 48
        private const val MAX_NAME_RANDOM_NEXT_INT = 127

        // pair.first is the name decoded from the bytes after the first two, with the second byte appended,
        // pair.second is the unsigned value of the first byte
        fun parseDeviceName(deviceName: String?): Pair<String, Int> {
            // deviceNameManual invalid (a name needs at least the two head bytes)
            if (deviceName.isNullOrBlank() || deviceName.toByteArray().size < 2) {
                // Null, blank or under-two-byte input yields an empty name with a zero head, so
                // callers never see an exception here.
                return Pair("", 0)
            }

            // parse deviceNameManual
            val deviceNameManual = deviceName.toByteArray()
            // The length is at least 2 here, so temp below is never negatively sized; for exactly
            // two bytes temp is empty and the parsed name is only the tail number.
            val length = deviceNameManual.size
            val deviceHead = deviceNameManual[0]
            val deviceTail = deviceNameManual[1]
            // temp holds only the bytes after the first two.
            val temp = ByteArray(length - 2)
            var index = 0
            for (dhex in deviceNameManual) {
                // The comparison uses index before the increment, so a byte at position 2 lands in
                // temp[0]; for a 5-byte name, positions 2, 3 and 4 fill temp[0..2].
                if (index++ >= 2) temp[index - 3] = dhex
            }
            // The tail byte is appended as its unsigned decimal value, so a byte of -1 becomes the
            // text "255" rather than a character.
            val parsedDeviceName = String(temp) +
                    (deviceTail.toInt() and 0xff)

            return Pair(parsedDeviceName, deviceHead.toInt() and 0xff)
        }

        /**
         * Zero is treated as "no seed yet"; since generated seeds are at least 48, a stored seed
         * is never mistaken for missing and is reused on every later call.
         */
        fun getOrCreateNameSeed(): Int {
            val preferences = ResourceUtils.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)
            var seed = preferences.getInt("NAME_RANDOM_NEXT_INT", 0)
            if (seed == 0)  {
                seed = Random.nextInt(MIN_NAME_RANDOM_NEXT_INT, MAX_NAME_RANDOM_NEXT_INT)
                // commit writes synchronously, so the seed is on disk before it is returned.
                preferences.edit().putInt("NAME_RANDOM_NEXT_INT", seed).commit()
            }
            return seed
        }
    }

    fun startListening() {
        if (stateReceiver == null) {
            // Registration and unregistration both go through the application context, so the
            // receiver stays registered independently of any activity until stopListening runs.
            val context = ResourceUtils.getContext().applicationContext
            stateReceiver = StateReceiver()
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.registerReceiver(stateReceiver, filter)
        }
    }

    fun stopListening() {
        stateReceiver?.let {
            ResourceUtils.getContext().applicationContext.unregisterReceiver(it)
            stateReceiver = null
        }
    }

    inner class StateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                // A missing extra reads as ERROR, which matches no branch below and is ignored.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                when (state) {
                    BluetoothAdapter.STATE_TURNING_OFF -> // Bluetooth is turning off.
                        ApplicationUtils.logDebug("BluetoothHelper", "STATE_TURNING_OFF: Bluetooth is turning off.. " + " state:" + state
                        )
                    BluetoothAdapter.STATE_OFF -> {
                        // Bluetooth has been turned off.
                        ApplicationUtils.logDebug("BluetoothHelper", "STATE_OFF: Bluetooth has been turned off..  state:$state")
                        // The published value comes from querying the adapter, not from the
                        // broadcast's state code.
                        bluetoothEnabled.value = BluetoothUtils.isBluetoothEnabled()
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> // Bluetooth is turning on.
                        ApplicationUtils.logDebug("BluetoothHelper", "STATE_TURNING_ON: Bluetooth is turning on..  state:$state")
                    BluetoothAdapter.STATE_ON -> {
                        // Bluetooth is on.
                        ApplicationUtils.logDebug("BluetoothHelper", "STATE_ON: Bluetooth is on..  state:$state")
                        bluetoothEnabled.value = BluetoothUtils.isBluetoothEnabled()
                    }
                }
            }
        }
    }
}
