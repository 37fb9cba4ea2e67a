/*
 * Tests the two Bluetooth battery lines against Robolectric's shadow Bluetooth adapter. Each test
 * builds devices with a fixed class and battery level and puts them in the adapter's bonded set. A
 * connection or battery-change broadcast, followed by draining the main looper, makes the lines
 * read again. The headphone line takes its value only from the audio-class device, while the
 * device line already shows the phone. A second test denies the connect permission and makes the
 * device throw, and the line must then stay at 0.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothBatterySensorTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the system adapter, so a test can switch it on and off and choose its bonded
	 * devices.
	 */
	private final ShadowBluetoothAdapter adapter = shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());

	@Before
	public void freshSettings() {
		AppContext.getInstance().setSettings(new Settings(app));
	}

	/**
	 * The battery level given here is the percentage the line later shows as a fraction: 40
	 * becomes 0.4.
	 */
	private static BluetoothDevice device(String address, int deviceClass, int battery) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
		shadowOf(device).setBatteryLevel(battery);
		return device;
	}

	@Test
	public void headphoneLineReadsAudioDevicesOnlyAndDeviceLineAnyBondedDevice() {
		// With the adapter off and nothing bonded, both lines must read 0 from the start.
		adapter.setEnabled(false);
		Map<Line.Type, Probe> lines = startLines(Line.Type.BT_HEADPHONE_BATTERY, Line.Type.BT_BATTERY);
		assertArrayEquals(new String[]{"android.permission.BLUETOOTH_CONNECT"},
				AppContext.getInstance().getSensorManager().getSensor(Line.Type.BT_BATTERY).requiresPermissions());
		assertLines(lines, 0, 0);

		// A LinkedHashSet keeps the phone first when the set is iterated.
		Set<BluetoothDevice> bonded = new LinkedHashSet<>();
		bonded.add(device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART, 40));
		adapter.setBondedDevices(bonded);
		adapter.setEnabled(true);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		// Draining the main looper delivers the broadcast to the sensors before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertLines(lines, 0, 0.4);

		// The headphones go into the same set without another setBondedDevices call, and the
		// battery-change broadcast must make both lines see them.
		bonded.add(device("00:11:22:33:44:02", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, 80));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BATTERY_LEVEL_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertLines(lines, 0.8, 0.4);
	}

	@Test
	public void withoutTheConnectPermissionTheLineStaysAtZero() {
		BluetoothDevice phone = device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART, 40);
		// The throwing device and the denied permission together model a user who refused
		// BLUETOOTH_CONNECT; the line must report 0 rather than fail.
		shadowOf(phone).setShouldThrowSecurityExceptions(true);
		shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT");
		adapter.setBondedDevices(Collections.singleton(phone));
		adapter.setEnabled(true);
		assertLines(startLines(Line.Type.BT_BATTERY), 0);
	}
}
