/*
 * Reports the battery level of a bonded Bluetooth device as a fraction from 0 to 1. doStart
 * registers a receiver for battery-level and connection broadcasts and pushes one reading right
 * away. Each matching broadcast then calls pullValue again and pushes the result, until doStop
 * unregisters the receiver. pullValue scans the bonded devices, optionally keeping only
 * audio-class ones, and reads each level through reflection.
 */
package com.fenvalix.inline.domain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import androidx.core.content.ContextCompat

open class BluetoothBatterySensor(
    context: Context,
    private val headphonesOnly: Boolean = false
) : AbstractSensor(context) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            // Only these four actions trigger a refresh. The device carried in the intent is
            // ignored, and the whole bonded set is scanned again.
            if (
                BluetoothDevice.ACTION_BATTERY_LEVEL_CHANGED == action ||
                BluetoothDevice.ACTION_ACL_CONNECTED == action ||
                BluetoothDevice.ACTION_ACL_DISCONNECTED == action ||
                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED == action
            ) {
                pushValue(pullValue())
            }
        }
    }

    /**
     * Calls getBatteryLevel by reflection because it is looked up at runtime rather than called
     * directly. A missing method, a failed invoke, a non-Int result or a negative level all become
     * -1, which the 0..100 filter in pullValue rejects.
     */
    private fun getDeviceBattery(device: BluetoothDevice): Int {
        return try {
            val getBatteryLevel = device.javaClass.getMethod("getBatteryLevel")
            (getBatteryLevel.invoke(device) as? Int)?.takeIf { it >= 0 } ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Without a BluetoothClass the device is treated as non-audio, so the headphonesOnly filter
     * skips it.
     */
    private fun isHeadsetOrAudio(device: BluetoothDevice): Boolean {
        val btClass = device.bluetoothClass ?: return false
        val deviceClass = btClass.deviceClass
        return btClass.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO ||
            deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
            deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
            deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
    }

    /**
     * From Android S (API 31) on, BLUETOOTH_CONNECT is the runtime permission that guards
     * bonded-device access, so it is requested instead of the older BLUETOOTH permission.
     */
    override fun requiresPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(android.Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(android.Manifest.permission.BLUETOOTH)

    override fun doStart() {
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_BATTERY_LEVEL_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        }
        // Registration happens before the first push, so a change that arrives right after the
        // initial reading still triggers a refresh.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        pushValue(pullValue())
    }

    override fun doStop() {
        // Any exception from unregistering, such as a stop without a matching start, is swallowed
        // so that stopping never throws.
        try {
            context.unregisterReceiver(receiver)
        } catch (_: Exception) {}
    }

    override fun pullValue(): Double {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        @Suppress("DEPRECATION")
        val adapter: BluetoothAdapter? = bluetoothManager?.adapter
        // A missing or disabled adapter reads as 0.0, the same as having no device with a known
        // level.
        if (adapter == null || !adapter.isEnabled) return 0.0
        val devices = try {
            adapter.bondedDevices
        } catch (e: SecurityException) {
            null
        } ?: return 0.0
        // Takes the first bonded device, in set order, that passes the filter and has a level in
        // 0..100; later devices are ignored.
        val battery = devices.firstNotNullOfOrNull { device ->
            if (headphonesOnly && !isHeadsetOrAudio(device)) return@firstNotNullOfOrNull null
            val level = getDeviceBattery(device)
            if (level in 0..100) level else null
        } ?: return 0.0
        // The base-class max is the divisor when it is positive, otherwise 100. For example, level
        // 80 with max 0 gives 0.8, and level 80 with max 50 gives 1.6, clamped to 1.0.
        val divisor = if (max > 0.0) max else 100.0
        return (battery / divisor).coerceIn(0.0, 1.0)
    }

    override fun isAsync(): Boolean = false
}
