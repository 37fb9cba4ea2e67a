/*
 * Tests the signal, wifi, message and call lines with shadow telephony and wifi managers. The
 * signal test walks one sensor through GSM, LTE and CDMA strengths and then an out-of-service
 * state, checking each conversion into the 0..1 range. The wifi test checks the polled connection
 * level and its drop to 0 without permission or a BSSID. It also checks that the message and call
 * lines stay at 0.
 */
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

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Map;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signal, wifi, message and call lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivitySensorsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppContext.getInstance().setSettings(new Settings(app));
		// the wifi, message and call lines read on an AsyncTask: run it at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Only the GSM and LTE parts come from the caller; every other technology gets a
	 * default-constructed strength.
	 */
	private static SignalStrength signal(CellSignalStrengthGsm gsm, CellSignalStrengthLte lte) {
		return new SignalStrength(new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), lte, new CellSignalStrengthNr());
	}

	@Test
	public void signalLineReadsGsmOrLteStrengthAndDropsOutOfService() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		Map<Line.Type, Probe> lines = startLines(Line.Type.SIGNAL);
		// The sensor asks for both permissions, in this order.
		assertArrayEquals(new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE"},
				AppContext.getInstance().getSensorManager().getSensor(Line.Type.SIGNAL).requiresPermissions());

		// GSM: asu 0..31; rssi -73 dBm is asu 20
		telephony.setSignalStrength(signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build(), new CellSignalStrengthLte()));
		// With asu = (rssi + 113) / 2, -73 dBm gives (−73 + 113) / 2 = 20, shown as 20 of the 31
		// steps.
		assertLines(lines, 20 / 31.0);
		// LTE network: dBm from -140 to -43
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// Once the network type is LTE, the GSM part is ignored and the LTE reading is used.
		telephony.setSignalStrength(signal(new CellSignalStrengthGsm(), CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).build()));
		// (−70 + 140) / (−43 + 140) = 70 / 97.
		assertLines(lines, 70 / 97.0);
		// CDMA: the weaker of the dBm and Ec/Io levels, of 4
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
		// The other CDMA and EVDO fields are Integer.MAX_VALUE, the unavailable marker, so only
		// the -80 dBm and -120 Ec/Io readings count; the expected 0.5 means the weaker level is 2
		// of 4.
		telephony.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(-80, -120, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE),
				new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		assertLines(lines, 0.5);

		// Losing voice service drops the line to 0 even though the last CDMA strength is still
		// set.
		telephony.setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_OUT_OF_SERVICE).build());
		assertLines(lines, 0);
	}

	@Test
	public void wifiLineShowsTheConnectionLevelAndZeroWithoutConnectionOrPermission() {
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A connection counts only when it has a BSSID, so one is set here.
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		wifi.setConnectionInfo(info);
		// Makes the shadow's signal-level calculation return 66 percent of whatever scale the
		// sensor asks for.
		ShadowWifiManager.setSignalLevelInPercent(0.66f);
		// the message and call lines no longer read anything
		Map<Line.Type, Probe> lines = startLines(Line.Type.WIFI, Line.Type.MESSAGE, Line.Type.CALLS);
		assertLines(lines, 0.66, 0, 0);

		// polled every five seconds
		wifi.setAccessWifiStatePermission(false);
		// Six seconds reaches the next five-second poll, which now lacks the wifi-state permission
		// and must read 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertLines(lines, 0, 0, 0);
		wifi.setAccessWifiStatePermission(true);
		// Restores the permission but removes the BSSID. The five extra seconds reach the
		// following poll, which must read the missing connection as 0.
		shadowOf(info).setBSSID(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertLines(lines, 0, 0, 0);
	}
}
