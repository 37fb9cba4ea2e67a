/*
 * Color picker callback bound to one LineActivity and one color preference. A picked color is
 * saved under the activity's line key and the preference key, shown on the preference, and sent to
 * LineService; live changes are ignored.
 */
package com.fenvalix.inline;

import android.graphics.Color;
import android.preference.Preference;
import android.view.View;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.ui.color.OnColorChangedListener;

class ColorPickedListener implements OnColorChangedListener {

	final LineActivity activity;
	final Preference pref;

	public ColorPickedListener(LineActivity activity, Preference pref) {
		this.activity = activity;
		this.pref = pref;
	}

	@Override
	public void onColorPicked(View v, int color) {
		Logger.logInfo("Color " + Color.red(color) + " " + Color.green(color) + " " + Color.blue(color));
		AppContext.settings().saveColor(activity.getPreferenceName(), pref.getKey(), color);
		MainActivity.addColorToPref(activity, pref, color);
		Logger.logInfo("update service 5");
		LineService.startServiceUpdate(activity);
	}
	

	@Override
	public void onColorChanged(View v, int color) {
		
	}

}
