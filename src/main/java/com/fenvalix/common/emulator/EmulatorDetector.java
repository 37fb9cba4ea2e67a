/*
 * Flags an emulator by testing device identifiers against fixed values; the public query returns
 * only the stored static flag.
 */
package com.fenvalix.common.emulator;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class EmulatorDetector {
	
	private static Boolean isEmulator = false;

	/**
	 * The context argument is not read; the answer comes from the static field.
	 */
	public static boolean isEmulator(final Context context) {
		return isEmulator;
	}

	@SuppressWarnings("all")
	private static boolean isEmulatorIMEI(final Context context) {
		// Without a telephony service or a device id, the check yields false.
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telephonyManager == null) {
			return false;
		}

		final String deviceId = telephonyManager.getDeviceId();
		
		if (deviceId == null) {
            return false;
        }

		return deviceId.equals("000000000000000");
	}
	
	/**
	 * Runs the device id check when ANDROID_ID is empty or matches the fixed value regardless of
	 * case; any other ID gives false.
	 */
	private static boolean isEmulatorResolve(final Context context) {
		final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(android_id)) {
			return isEmulatorIMEI(context);
		}		
		return android_id.toUpperCase().equals("9774D56D682E549C") ? isEmulatorIMEI(context) : false;
	}
}
