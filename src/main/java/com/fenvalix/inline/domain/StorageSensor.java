/*
 * Reports free space as a fraction of total space, either for the app's internal files directory
 * or, with external set, for its external files directories. Start and stop do nothing; each
 * pullValue runs StatFs on the directories.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageSensor extends AbstractSensor {

	private boolean external = false;
	
	public StorageSensor(Context context) {
		super(context);
	}

	public StorageSensor(Context context, boolean external) {
		super(context);
		this.external = external;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public void doStart() {
	}
	
	@Override
	public void doStop() {
	}

	private double resolveValue() {
		double total = 0;
		double free = 0;
		try {
			File[] dirs = external ? ContextCompat.getExternalFilesDirs(getContext(), null) : new File[]{ getContext().getFilesDir() };
			// Returns 0 at once when there is no list or the primary entry is null.
			if (dirs == null || dirs[0] == null) return 0;
			for (File dir : dirs) {
				// An unavailable volume has a null entry.
				if (dir == null) continue;
				StatFs stats = new StatFs(dir.getPath());

				double freeDir = stats.getFreeBytes();
				double totalDir = stats.getTotalBytes();

				// with several volumes, only count the non-emulated external ones
				if (dirs.length == 1 || (external && !dir.getPath().contains("emulated"))) {
					free += freeDir;
					total += totalDir;
				}
			}
		} catch (Exception e) {
			// Ignore
		}

		// Double division: 32 GB free of 128 GB gives 0.25. If nothing was counted, or the first
		// StatFs threw, both totals are 0 and the result is NaN rather than an exception.
		return free / total;
	}

	@Override
	public int getAutoUpdatingTimeout() {
		// One minute in milliseconds.
		return 60 * 1000;
	}

	@Override
	public double pullValue() {
		return resolveValue();
	}

	@Override
	public String[] requiresPermissions() {
		// READ_EXTERNAL_STORAGE is requested only below Android 13 (TIRAMISU), and no permission
		// is needed from then on.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE} : null;
	}

}
