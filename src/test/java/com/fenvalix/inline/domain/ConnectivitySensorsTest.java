package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivitySensorsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static SignalStrength signal(CellSignalStrengthGsm gsm, CellSignalStrengthLte lte) {
		return new SignalStrength(new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), lte, new CellSignalStrengthNr());
	}

	@Test
	public void signalLineReadsGsmOrLteStrengthAndDropsOutOfService() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		SensorProbe signal = new SensorProbe(app, Line.Type.SIGNAL);
		assertArrayEquals(new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE"}, signal.sensor.requiresPermissions());

		// GSM: asu 0..31; rssi -73 dBm is asu 20
		telephony.setSignalStrength(signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build(), new CellSignalStrengthLte()));
		assertEquals(20 / 31.0, signal.last(), 1e-9);
		// LTE network: dBm from -140 to -43
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		telephony.setSignalStrength(signal(new CellSignalStrengthGsm(), CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).build()));
		assertEquals(70 / 97.0, signal.last(), 1e-9);

		telephony.setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_OUT_OF_SERVICE).build());
		assertEquals(0.0, signal.last(), 0);
	}

	@Test
	public void wifiLineShowsTheConnectionLevelAndZeroWithoutConnectionOrPermission() {
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		wifi.setConnectionInfo(info);
		ShadowWifiManager.setSignalLevelInPercent(0.66f);
		SensorProbe wifiLine = new SensorProbe(app, Line.Type.WIFI);
		SensorProbe message = new SensorProbe(app, Line.Type.MESSAGE);
		SensorProbe calls = new SensorProbe(app, Line.Type.CALLS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.66, wifiLine.last(), 1e-9);

		wifi.setAccessWifiStatePermission(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0.0, wifiLine.last(), 0);
		wifi.setAccessWifiStatePermission(true);
		shadowOf(info).setBSSID(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0.0, wifiLine.last(), 0);

		// the message and call lines no longer read anything
		assertEquals(0.0, message.last(), 0);
		assertEquals(0.0, calls.last(), 0);
	}
}
