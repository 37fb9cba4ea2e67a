package com.fenvalix.inline.domain;

import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothBatterySensorTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static BluetoothDevice device(String address, int deviceClass, int battery) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
		shadowOf(device).setBatteryLevel(battery);
		return device;
	}

	@Test
	public void headphoneLineReadsAudioDevicesOnlyAndDeviceLineAnyBondedDevice() {
		ShadowBluetoothAdapter adapter = shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
		adapter.setEnabled(false);
		SensorProbe headphones = new SensorProbe(app, Line.Type.BT_HEADPHONE_BATTERY);
		SensorProbe devices = new SensorProbe(app, Line.Type.BT_BATTERY);
		assertArrayEquals(new String[]{"android.permission.BLUETOOTH_CONNECT"}, devices.sensor.requiresPermissions());
		assertEquals(0.0, devices.last(), 0);

		Set<BluetoothDevice> bonded = new LinkedHashSet<>();
		bonded.add(device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART, 40));
		adapter.setBondedDevices(bonded);
		adapter.setEnabled(true);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.0, headphones.last(), 0);
		assertEquals(0.4, devices.last(), 1e-9);

		bonded.add(device("00:11:22:33:44:02", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, 80));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BATTERY_LEVEL_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.8, headphones.last(), 1e-9);
		assertEquals(0.4, devices.last(), 1e-9);
	}

	@Test
	public void withoutTheConnectPermissionTheLineStaysAtZero() {
		BluetoothDevice phone = device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART, 40);
		shadowOf(phone).setShouldThrowSecurityExceptions(true);
		shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT");
		ShadowBluetoothAdapter adapter = shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
		adapter.setBondedDevices(java.util.Collections.singleton(phone));
		adapter.setEnabled(true);
		SensorProbe devices = new SensorProbe(app, Line.Type.BT_BATTERY);
		assertEquals(0.0, devices.last(), 0);
	}
}
