/*
 * Permission helpers that need no version branches at the call site: an overlay check, a
 * runtime-permission check through ContextCompat and a request for one permission.
 */
package com.fenvalix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionCompat {

	/**
	 * Before Android M the overlay permission is granted at install time.
	 */
	public static boolean canDrawOverlays(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	/**
	 * True only when the check returns PERMISSION_GRANTED.
	 */
	public static boolean isPermissionGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The answer arrives in the activity's onRequestPermissionsResult with the same requestCode.
	 */
	public static void requestPermission(Activity activity, String permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}
