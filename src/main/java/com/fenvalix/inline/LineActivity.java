/*
 * Edits the settings of one indicator line, chosen by the key passed in the launching intent,
 * through a preference screen whose preference name is that key. onCreate reads the key before
 * calling super.onCreate. onCreatePreference then loads the Line from AppContext settings, resets
 * it to a new type if the intent carries one, and trims the screen to the options that the type
 * and the device notch allow. onPreferenceChange writes notch values to the shared settings, shows
 * or hides the dependent notch preferences, and schedules one LineService update a second after
 * the last change. A single Handler also refreshes the title and current-value summary every two
 * seconds between onStart and onStop. The startServiceOnResume flag carries a pending service
 * start across a trip to the accessibility settings.
 */
package com.fenvalix.inline;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.PermissionCompat;
import com.fenvalix.common.util.ResourceUtil;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.ISensor;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.SensorManager;
import com.fenvalix.inline.ui.SeekBarPreference;
import com.fenvalix.inline.ui.color.HoloColorPickerDialog;
import com.fenvalix.inline.ui.color.OnColorChangedListener;
import com.fenvalix.inline.util.ToolbarUtil;

public class LineActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Line key from the intent's KEY_SETTINGS_LINE_PREFIX extra. It is returned as the preference
     * name and passed as the first argument to every per-line settings read and write in this
     * class.
     */
    private String key;

    /**
     * Notch and corner preferences are cached when first found. Once removed from the screen,
     * findPreference can no longer find them, so these fields are the only way to add them back
     * later.
     */
    private Preference notchStrategyPref;
    private Preference notchRadiusPref;
    private Preference notchSkewPref;
    private Preference notchHorizontalOffsetPref;
    private Preference notchVerticalOffsetPref;
    private Preference cornerRadiusPref;

    /**
     * Kept from onCreateOptionsMenu; the item is hidden for every type except BATTERY and
     * MEDIA_PROGRESS.
     */
    private MenuItem chargingAnimationMenu;
    private Line line;

    /**
     * Set when the user is sent to the accessibility settings from the checkbox dialog. onResume
     * starts the service once and then clears it. It is saved in onSaveInstanceState and restored
     * in onCreate, so it survives the activity being recreated while the user is away.
     */
    private boolean startServiceOnResume = false;

    @Override
    public int getContentLayout() {
        return R.layout.activity_line;
    }

    @Override
    public int getPreferenceResource() {
        return R.xml.settings_line;
    }

    /**
     * Returns null until onCreate has assigned key, so it depends on onCreate setting key before
     * super.onCreate runs.
     */
    @Override
    public String getPreferenceName() {
        return key;
    }



    /**
     * Acts only for MEDIA_PROGRESS lines that lack notification access. OK opens the system
     * notification listener settings through the literal intent action. If no activity can be
     * started, the exception is logged and the dialog simply closes.
     */
    private void checkNotificationListenerIfRequired() {
        if (line.getType() == Line.Type.MEDIA_PROGRESS) {
            if (!LineNotificationListenerService.Companion.isNotificationAccessGranted(this)) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setTitle(R.string.notification_access_title);
                builder.setMessage(R.string.notification_access_justification);
                builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    try {
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    } catch (Exception e) {
                        Logger.logSevere(e);
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.show();
            }
        }
    }

    /**
     * Only direct children of the screen get this activity as change listener, so a preference
     * removed earlier in onCreatePreference is never registered. Each of the three color
     * preferences gets a picker seeded with the line's current color.
     */
    private void preparePreferences() {
        int count = getPreferenceScreen().getPreferenceCount();
        for (int i = 0; i < count; i++) {
            registerPref(getPreferenceScreen().getPreference(i));
        }

        colorPreference(findPreference(Settings.KEY_SETTINGS_LINE_COLOR), line.getColor());
        colorPreference(findPreference(Settings.KEY_SETTINGS_LINE_COLOR_HIGH), line.getColorHigh());
        colorPreference(findPreference(Settings.KEY_SETTINGS_LINE_COLOR_LOW), line.getColorLow());

        // Can be null because onCreatePreference removes this preference for every type except
        // BATTERY and MEDIA_PROGRESS before this method runs.
        ListPreference chargingAnimationPref = (ListPreference) findPreference(Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE);
        if (chargingAnimationPref != null) {
            // The same list preference stands for the playback animation on media lines and the
            // charging animation on all others, so both its title and its stored value come from
            // the matching global setting.
            if (line.getType() == Line.Type.MEDIA_PROGRESS) {
                chargingAnimationPref.setTitle(R.string.playback_animation);
                chargingAnimationPref.setDialogTitle(R.string.playback_animation);
                chargingAnimationPref.setValue(String.valueOf(AppContext.settings().getPlaybackAnimationType()));
            } else {
                chargingAnimationPref.setTitle(R.string.charging_animation);
                chargingAnimationPref.setDialogTitle(R.string.charging_animation);
                chargingAnimationPref.setValue(String.valueOf(AppContext.settings().getChargingAnimationType()));
            }
            
            // ListPreference uses its summary as a format pattern, so each percent sign is doubled
            // to show up literally: an entry "50%" is stored as "50%%" and displays as "50%".
            if (chargingAnimationPref.getEntry() != null) {
                chargingAnimationPref.setSummary(chargingAnimationPref.getEntry().toString().replace("%", "%%"));
            }
        }
        
        updateTitle();
    }


    /**
     * Offers the same choices as the animation list preference, from the options menu. A stored
     * type outside the entries array preselects index 0: a stored 7 with five entries marks the
     * first one. A choice is saved to the playback or charging setting, copied into the list
     * preference if it is still on screen, and then pushed to the service.
     */
    private void showChargingAnimationDialog() {
        // line is checked for null here even though the menu that opens this dialog is built from
        // line, so the dialog falls back to the charging variant when line is missing.
        boolean isPlayback = line != null && line.getType() == Line.Type.MEDIA_PROGRESS;
        int currentType = isPlayback ? AppContext.settings().getPlaybackAnimationType() : AppContext.settings().getChargingAnimationType();
        
        String[] entries = getResources().getStringArray(R.array.charging_animation_entries);
        int selectedIndex = currentType >= 0 && currentType < entries.length ? currentType : 0;

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(isPlayback ? R.string.playback_animation : R.string.charging_animation)
                .setSingleChoiceItems(entries, selectedIndex, (dialog, which) -> {
                    if (isPlayback) {
                        AppContext.settings().setPlaybackAnimationType(which);
                    } else {
                        AppContext.settings().setChargingAnimationType(which);
                    }
                    // Update preference summary and value if accessible in this screen
                    ListPreference pref = (ListPreference) findPreference(Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE);
                    if (pref != null) {
                        pref.setValue(String.valueOf(which));
                        if (pref.getEntry() != null) {
                            pref.setSummary(pref.getEntry().toString().replace("%", "%%"));
                        }
                    }
                    // The service is told directly here because this dialog bypasses
                    // onPreferenceChange and its one-second update.
                    LineService.startServiceUpdate(getApplicationContext());
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The field is prefilled with the current custom name, and the type's default name shows as
     * the hint while the field is empty.
     */
    private void showRenameDialog() {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(line.getCustomName());
        input.setHint(line.getType().getName(this));
        input.setSelection(input.getText().length());

        // Converts 16dp to pixels using the screen density; at density 2.75 this gives a 44-pixel
        // margin on each side of the text field.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        final FrameLayout container = new FrameLayout(this);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        input.setLayoutParams(params);
        container.addView(input);

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.settings_line_rename);
        builder.setView(container);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            // The name is trimmed, so " Work " is saved as "Work". It goes into both the in-memory
            // Line and the per-line settings, and then the title and the running service are
            // refreshed.
            String name = input.getText() != null ? input.getText().toString().trim() : "";
            line.setCustomName(name);
            AppContext.settings().saveString(key, Settings.KEY_SETTINGS_LINE_NAME, name);
            updateTitle();
            LineService.startServiceUpdate(getApplicationContext());
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    /**
     * pref must not be null because it is dereferenced straight away. The picker starts from the
     * color stored under this line and preference key, or defaultColor when none is stored.
     */
    private void colorPreference(final Preference pref, final int defaultColor) {
        MainActivity.addColorToPref(LineActivity.this, pref, defaultColor);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                HoloColorPickerDialog dialog = new HoloColorPickerDialog(new OnColorChangedListener() {
                    @Override
                    public void onColorPicked(View view, int color) {
                        // Only a picked color is stored and sent to the service; intermediate
                        // values reported through onColorChanged are ignored.
                        AppContext.settings().saveColor(key, pref.getKey(), color);
                        MainActivity.addColorToPref(LineActivity.this, pref, color);
                        Logger.logInfo("update service 4");
                        LineService.startServiceUpdate(LineActivity.this);
                    }

                    @Override
                    public void onColorChanged(View view, int color) {
                    }

                }, AppContext.settings().getColor(key, pref.getKey(), defaultColor));

                dialog.createDialog(LineActivity.this).show();

                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Hides or restores notch and corner options to match the stored position. Corner radius is
     * removed for positions other than TOP and BOTTOM, and the notch options for positions other
     * than TOP; CORNER_RADIUS lines are exempt from both. Otherwise the cached preferences are
     * re-added: corner radius unless the strategy is PUNCH_HOLE_PIE, the strategy when a notch is
     * known, radius and skew for AROUND, horizontal offset for AROUND or PUNCH_HOLE_PIE, and
     * vertical offset for PUNCH_HOLE_PIE. It runs on every onResume and after a position change.
     */
    private void updatePrefState() {


        final ListPreference positionPref = (ListPreference) findPreference(Settings.KEY_SETTINGS_LINE_POSITION);

        if (!Line.Position.TOP.name().equals(positionPref.getValue())
                && !Line.Position.BOTTOM.name().equals(positionPref.getValue())
                && line.getType() != Line.Type.CORNER_RADIUS) {
            // findPreference is tested before assigning, so once the preference is off screen the
            // cached field keeps its old reference instead of being overwritten with null.
            if (findPreference(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS) != null) {
                cornerRadiusPref = findPreference(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS);
                if (cornerRadiusPref != null) {
                    getPreferenceScreen().removePreference(cornerRadiusPref);
                }
            }
        }

        if (!Line.Position.TOP.name().equals(positionPref.getValue()) && line.getType() != Line.Type.CORNER_RADIUS) {
            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY) != null) {
                notchStrategyPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY);
                if (notchStrategyPref != null) {
                    getPreferenceScreen().removePreference(notchStrategyPref);
                }
            }
            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS) != null) {
                notchRadiusPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS);

                if (notchRadiusPref != null) {
                    getPreferenceScreen().removePreference(notchRadiusPref);
                }
            }

            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET) != null) {
                notchHorizontalOffsetPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET);
                if (notchHorizontalOffsetPref != null) {
                    getPreferenceScreen().removePreference(notchHorizontalOffsetPref);
                }
            }

            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET) != null) {
                notchVerticalOffsetPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET);
                if (notchVerticalOffsetPref != null) {
                    getPreferenceScreen().removePreference(notchVerticalOffsetPref);
                }
            }


            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_SKEW) != null) {
                notchSkewPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_SKEW);
                if (notchSkewPref != null) {
                    getPreferenceScreen().removePreference(notchSkewPref);
                }
            }

        } else {

            // addPreference is called with cached objects, so restoring depends on the fields
            // captured in onCreatePreference or in an earlier pass.
            if (cornerRadiusPref != null && line.getNotchStrategy() != Line.NotchStrategy.PUNCH_HOLE_PIE) {
                getPreferenceScreen().addPreference(cornerRadiusPref);
            }


            if (AppContext.settings().getNotch() != null) {
                if (notchStrategyPref != null) {
                    getPreferenceScreen().addPreference(notchStrategyPref);
                }
                if (line.getNotchStrategy() == Line.NotchStrategy.AROUND) {
                    if (notchRadiusPref != null) {
                        getPreferenceScreen().addPreference(notchRadiusPref);
                    }
                    if (notchSkewPref != null) {
                        getPreferenceScreen().addPreference(notchSkewPref);
                    }

                }

                if (line.getNotchStrategy() == Line.NotchStrategy.AROUND || line.getNotchStrategy() == Line.NotchStrategy.PUNCH_HOLE_PIE) {
                    if (notchHorizontalOffsetPref != null) {
                        getPreferenceScreen().addPreference(notchHorizontalOffsetPref);
                    }
                }
                if (line.getNotchStrategy() == Line.NotchStrategy.PUNCH_HOLE_PIE) {
                    if (notchVerticalOffsetPref != null) {
                        getPreferenceScreen().addPreference(notchVerticalOffsetPref);
                    }
                }
            }


        }

        ((BaseAdapter) getListView().getAdapter()).notifyDataSetInvalidated();

        // The checkbox reflects whether a LineAccessibilityService instance currently exists, and
        // it is recomputed on every resume.
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(Settings.KEY_SETTINGS_ACCESSIBILITY);
        if (pref != null) {
            pref.setChecked(LineAccessibilityService.getInstance() != null);
            // The listener returns false, so tapping never toggles the box itself. On OK the line
            // service is stopped and the accessibility settings are opened. startServiceOnResume
            // is set only if that activity started, so a failed launch leaves the service stopped.
            pref.setOnPreferenceChangeListener((preference, o) -> {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(LineActivity.this);
                builder.setTitle(R.string.accessibility_title);
                builder.setMessage(R.string.accessibility_justification);
                builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    LineService.stopService(this);
                    com.fenvalix.common.logging.Logger.logInfo("LineActivity: start Accessibility");
                    try {
                        startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                        startServiceOnResume = true;
                    } catch (Exception e) {
                        com.fenvalix.common.logging.Logger.logSevere(e);
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                });

                builder.show();
                return false;
            });
        }
    }

    /**
     * Sets the line name on both the action bar and the collapsing toolbar, then writes the
     * current reading and a type description into the "summary" preference. Any exception, such as
     * a missing "summary" preference, ends the update without any message.
     */
    private void updateTitle() {
        try {


            String title = line.getName(LineActivity.this);


            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }

            CollapsingToolbarLayout appBarLayout = findViewById(R.id.ctoolbar);
            if (appBarLayout != null) {
                appBarLayout.setTitle(title);
            }




            // p stays -1 when there is no sensor manager or no sensor for the type. The percentage
            // branch then shows "-100%", from Math.round(-1 * 100).
            double p = -1;
            SensorManager sensorManager = AppContext.getInstance().getSensorManager();
            if (sensorManager != null) {
                ISensor sensor = sensorManager.getSensor(line.getType());
                if (sensor != null) {
                    // The sensor is updated before getValue so the summary shows a fresh reading;
                    // p is used as a fraction, as the percentage branch shows.
                    sensor.update();
                    p = sensor.getValue();
                }
            }

            Preference summaryPref = findPreference("summary");
            if (summaryPref != null) {
                if (line.getType().hasConfigurableBaseMax()) {
                    float baseMax = line.getType().getBaseMax();
                    double maxValue = line.getMax();
                    double minValue = line.getType().getMin();
                    String unit = Line.getUnitString(getApplicationContext(), line);
                    Logger.logInfo("Current value " + p + " max " + maxValue + " baseMax " + baseMax);
                    // Scales the fraction back to units: (max * baseMax - min) * p + min. With max
                    // 2, baseMax 100, min 0 and p 0.25, that is (200 - 0) * 0.25 + 0 = 50, shown
                    // as "50 <unit> / <max string>".
                    summaryPref.setSummary(Math.round((maxValue * baseMax - minValue) * p + minValue) + " " + unit + " / " + Line.getMaxString(getApplicationContext(), line));
                } else {
                    summaryPref.setSummary(Math.round(p * 100) + "%");
                }
            }


            // Looks up an optional string resource named settings_line_ followed by the lowercased
            // type toString and then _desc. A non-positive result means no description exists, and
            // the summary is left as it is.
            int resourceByName = ResourceUtil.getResourceByName(R.string.class, "settings_line_" + line.getType().toString().toLowerCase() + "_desc");
            if (resourceByName > 0) {
                String desc = getResources().getString(resourceByName);
                // CORNER_RADIUS and DECORATION lines show only the description. Other types append
                // it after the value text written above.
                if (line.getType() == Line.Type.CORNER_RADIUS || line.getType() == Line.Type.DECORATION) {
                    findPreference("summary").setSummary(desc);
                } else {
                    findPreference("summary").setSummary(findPreference("summary").getSummary() + " " + desc);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * A single shared instance lets onPreferenceChange cancel the pending update before posting a
     * new one.
     */
    private Runnable updateServiceRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.logInfo("update service 1");
            LineService.startServiceUpdate(LineActivity.this);
        }
    };

    /**
     * Public, so other classes can register a preference too. List preferences get their current
     * entry as summary, with percent signs doubled; the regex "\\%" matches a literal percent
     * sign. A failure while building the summary is logged, and the listener is still attached.
     */
    public void registerPref(Preference pref) {
        if (pref != null) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                try {
                    if (listPref.getEntry() != null && listPref.getEntry().length() > 0) {
                        String s = listPref.getEntry().toString().replaceAll("\\%", "%%");
                        Logger.logInfo(s);
                        listPref.setSummary(s);
                    }
                } catch (Exception e) {
                    Logger.logSevere(e);
                }
            }
            Logger.logInfo("Register pref " + pref.getKey());
            pref.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Reports every click as handled and does nothing else.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    /**
     * Returns true in every case, so the preference framework stores each new value. The value is
     * stored only after this method returns, which is why work that reads stored values is posted
     * to the handler instead of run inline.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference != null) {

            Logger.logInfo("Pref change '" + preference.getKey() + "' = '" + Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS + "'");

            // The notch values go to the shared settings with no line key, so they apply to every
            // line. These preferences must deliver Integer values, or the cast throws.
            if (Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS.equals(preference.getKey())) {
                AppContext.settings().setNotchRadius((Integer) newValue);
            }

            if (Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET.equals(preference.getKey())) {
                AppContext.settings().setNotchHorizontalOffset((Integer) newValue);
            }
            if (Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET.equals(preference.getKey())) {
                AppContext.settings().setNotchVerticalOffset((Integer) newValue);
            }

            if (Settings.KEY_SETTINGS_LINE_NOTCH_SKEW.equals(preference.getKey())) {
                AppContext.settings().setNotchSkew((Integer) newValue);
            }

            // newValue is compared with the enum names. AROUND shows radius, corner radius, skew
            // and horizontal offset. PUNCH_HOLE_PIE hides corner radius, radius and skew, shows
            // both offsets, and resets offset and thickness. Any other strategy hides all notch
            // details and shows corner radius.
            if (Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY.equals(preference.getKey())) {
                // updatePrefState reads the strategy from line when the position changes later.
                line.setNotchStrategy(Line.NotchStrategy.safeValueOf((String) newValue, line.getNotchStrategy()));
                if (Line.NotchStrategy.AROUND.name().equals(newValue)) {
                    if (notchRadiusPref != null) {
                        getPreferenceScreen().addPreference(notchRadiusPref);
                    }
                    if (cornerRadiusPref != null) {
                        getPreferenceScreen().addPreference(cornerRadiusPref);
                    }
                    if (notchSkewPref != null) {
                        getPreferenceScreen().addPreference(notchSkewPref);
                    }
                    if (notchHorizontalOffsetPref != null) {
                        getPreferenceScreen().addPreference(notchHorizontalOffsetPref);
                    }

                } else if (Line.NotchStrategy.PUNCH_HOLE_PIE.name().equals(newValue)) {

                    if (cornerRadiusPref != null) {
                        getPreferenceScreen().removePreference(cornerRadiusPref);
                    }
                    if (notchRadiusPref != null) {
                        getPreferenceScreen().removePreference(notchRadiusPref);
                    }
                    if (notchSkewPref != null) {
                        getPreferenceScreen().removePreference(notchSkewPref);
                    }
                    if (notchHorizontalOffsetPref != null) {
                        getPreferenceScreen().addPreference(notchHorizontalOffsetPref);

                    }
                    if (notchVerticalOffsetPref != null) {
                        getPreferenceScreen().addPreference(notchVerticalOffsetPref);
                    }

                    // Both the in-memory Line and the thickness and offset seek bars are set to
                    // the same values, 10 and 0, so the screen matches the line. A seek bar that
                    // is not on screen is skipped.
                    line.setOffset(0);
                    line.setThick(10);

                    SeekBarPreference thickPref = (SeekBarPreference) findPreference(Settings.KEY_SETTINGS_LINE_THICK);
                    if (thickPref != null) {
                        thickPref.setCurrentValueAndInvokeListener(10);
                    }
                    SeekBarPreference offsetPref = (SeekBarPreference) findPreference(Settings.KEY_SETTINGS_LINE_OFFSET);
                    if (offsetPref != null) {
                        offsetPref.setCurrentValueAndInvokeListener(0);
                    }

                } else {

                    if (notchRadiusPref != null) {
                        getPreferenceScreen().removePreference(notchRadiusPref);
                    }
                    if (cornerRadiusPref != null) {
                        getPreferenceScreen().addPreference(cornerRadiusPref);
                    }
                    if (notchSkewPref != null) {
                        getPreferenceScreen().removePreference(notchSkewPref);
                    }
                    if (notchHorizontalOffsetPref != null) {
                        getPreferenceScreen().removePreference(notchHorizontalOffsetPref);
                    }
                    if (notchVerticalOffsetPref != null) {
                        getPreferenceScreen().removePreference(notchVerticalOffsetPref);
                    }
                }
            }


            // Posted so that refreshPrefState reads the position after the framework has stored
            // the new value; run inline, it would still see the old position.
            if (preference.getKey().equals(Settings.KEY_SETTINGS_LINE_POSITION)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPrefState();
                    }
                });
            }

            if (preference instanceof  ListPreference) {
                ListPreference listPref = (ListPreference) preference;

                // findIndexOfValue returns -1 for a value that is not among the entry values. The
                // summary is only replaced when the index falls inside a non-null entries array
                // and points at a non-empty entry.
                int idx = listPref.findIndexOfValue((String) newValue);
                Logger.logInfo("Pref changed " + preference.getKey() +  " " + newValue + " idx " + idx);
                if (idx > -1 && listPref.getEntries() != null && listPref.getEntries().length > idx && listPref.getEntries()[idx] != null && listPref.getEntries()[idx].length() > 0) {
                    String s = listPref.getEntries()[idx].toString().replaceAll("\\%", "%%");
                    listPref.setSummary(s);
                    Logger.logInfo("Pref summary " + s);
                }


                if (preference.getKey().equals(Settings.KEY_SETTINGS_LINE_TYPE)) {
                    line.setType(Line.Type.safeValueOf((String) newValue));
                    refreshTitle();
                }

                // The summary text is cleared and the new max is parsed. For example, "2" becomes
                // 2.0, and a non-numeric value makes Double.parseDouble throw. The title and value
                // summary are rebuilt three seconds later.
                if (Settings.KEY_SETTINGS_LINE_MAX.equals(preference.getKey())) {
                    findPreference("summary").setSummary("");
                    line.setMax(Double.parseDouble(newValue.toString()));
                    preference.setSummary(Line.getMaxString(getApplicationContext(), line));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshTitle();
                        }
                    }, 3000);
                }
                // The billing day is kept in the shared settings as the raw string value.
                if (Settings.KEY_DATA_MOBILE_DATA_BILLING_DAY.equals(preference.getKey())) {
                    AppContext.settings().setBillingDay(newValue.toString());
                }

                // The stored value is the entry index as a string. It goes to the playback or
                // charging setting according to the line type, and a parse failure is logged
                // without changing either setting.
                if (Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE.equals(preference.getKey())) {
                    try {
                        int type = Integer.parseInt(newValue.toString());
                        if (line.getType() == Line.Type.MEDIA_PROGRESS) {
                            AppContext.settings().setPlaybackAnimationType(type);
                        } else {
                            AppContext.settings().setChargingAnimationType(type);
                        }
                    } catch (Exception e) {
                        Logger.logSevere(e);
                    }
                }
            }



            // Debounce: removing the pending runnable first means that three changes made 200 ms
            // apart cause one service update, 1000 ms after the last change.
            handler.removeCallbacks(updateServiceRunnable);
            handler.postDelayed(updateServiceRunnable, 1000);



        }
        return true;
    }

    private void refreshTitle() {
        updateTitle();
    }

    private void refreshPrefState() {
        updatePrefState();
    }

    /**
     * Created in onCreatePreference, and used for every delayed task here. onStart posts to it, so
     * it must exist before onStart runs.
     */
    private Handler handler;
    /**
     * Reschedules itself every two seconds so the live value summary keeps updating. onStart
     * starts the loop and onStop removes the pending run, which ends it.
     */
    private Runnable updateTitle = new Runnable() {
        @Override
        public void run() {
            updateTitle();
             handler.postDelayed(updateTitle, 2000);
        }
    };


    /**
     * key is assigned before super.onCreate so getPreferenceName already has it while the base
     * class sets up. The accessibility flag is restored from a saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.key = getIntent().getStringExtra(Settings.KEY_SETTINGS_LINE_PREFIX);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            startServiceOnResume = savedInstanceState.getBoolean("startServiceOnResume");
        }

        if (AppContext.settings().isFirstUse(Settings.KEY_FIRST_USE_DATA_POINT)) {
            // The hint runs one second later, on a new Handler, and checks line itself. It shows
            // only when line is set and its type supports data points. Trial users see an extra
            // pro note in the hint text.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (line == null || !line.getType().isDataPointEnabled()) {
                                return;
                            }

                            try {
                                TapTargetView.showFor(LineActivity.this,
                                        TapTarget.forToolbarMenuItem(
                                                (Toolbar) findViewById(R.id.toolbar),
                                                R.id.menu_chart,
                                                getResources().getString(R.string.data_point),
                                                getResources().getString(R.string.data_point_summary) + (TrialFilter.getInstance().isTrial() ? "\n" + getResources().getString(R.string.data_point_pro) : "")).dimColor(R.color.transparent_black).outerCircleColor(R.color.t2a).targetCircleColor(R.color.bar)
                                                .cancelable(true)
                                                .tintTarget(false).textColor(R.color.white),
                                        new TapTargetView.Listener() {
                                            @Override
                                            public void onTargetCancel(TapTargetView view) {
                                                super.onTargetCancel(view);
                                            }

                                            @Override
                                            public void onTargetClick(TapTargetView view) {
                                                super.onTargetClick(view);
                                            }
                                        });

                            } catch (Exception e) {
                                // A failure to show the hint, for example when the chart item is
                                // not in the inflated menu, is logged and ignored.
                                Logger.logSevere(e);
                            }

                        }
                    }, 1000);

        }

    }


    /**
     * Data point types get the menu with the chart entry. The animation item stays visible only
     * for BATTERY and MEDIA_PROGRESS, and is retitled to playback animation for media lines.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(line.getType().isDataPointEnabled() ? R.menu.menu_line_data : R.menu.menu_line, menu);
        
        chargingAnimationMenu = menu.findItem(R.id.menu_charging_animation);
        if (chargingAnimationMenu != null) {
            if (line.getType() == Line.Type.BATTERY || line.getType() == Line.Type.MEDIA_PROGRESS) {
                if (line.getType() == Line.Type.MEDIA_PROGRESS) {
                    chargingAnimationMenu.setTitle(R.string.playback_animation);
                }
            } else {
                chargingAnimationMenu.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Every item, handled or not, is reported as consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Removal asks for confirmation, marks the line removed in settings, tells the service
            // and closes the screen; cancel does nothing.
            case R.id.menu_remove:
                MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
                builder.setTitle(R.string.button_remove);
                builder.setMessage(getString(R.string.dialog_remove_indicator, line.getName(this)))
                        .setPositiveButton(R.string.button_remove, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AppContext.settings().setRemoved(key, true);
                                Logger.logInfo("update service 2");
                                LineService.startServiceUpdate(LineActivity.this);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.menu_bring_to_front:
                // Moves this line to the front in settings, updates the service and closes the
                // screen.
                AppContext.settings().bringToFront(key);
                LineService.startServiceUpdate(getApplicationContext());
                finish();
                break;

            case R.id.menu_chart:
                Intent intent = new Intent(getApplicationContext(), ChartActivity.class);
                // The chart screen gets the same line key under the same extra name this activity
                // read it from.
                intent.putExtra(Settings.KEY_SETTINGS_LINE_PREFIX, key);
                startActivity(intent);

                break;

            case R.id.menu_charging_animation:
                showChargingAnimationDialog();
                break;

            case R.id.menu_rename:
                showRenameDialog();
                break;

            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
    /**
     * Order matters here. Settings are created if missing before any AppContext.settings() call.
     * The line is loaded, and preferences unrelated to its type are removed before
     * preparePreferences, so removed preferences never receive the change listener. The notch
     * preferences are cached before any of them is removed.
     */
    @Override
    public void onCreatePreference(Bundle savedInstanceState) {

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ToolbarUtil.apply(this);

        handler = new Handler();
        getListView().setNestedScrollingEnabled(true);

        TrialFilter.getInstance().reevaluate(this);

        if (AppContext.getInstance().getSettings() == null) {
            Settings settings = new Settings(this);
            AppContext.getInstance().setSettings(settings);
        }

        // When the intent names a type, the per-line settings are reset to that type's defaults
        // and the type is saved both to settings and to the Line. Without the extra, the stored
        // type is kept.
        String type = getIntent().getStringExtra(Settings.KEY_SETTINGS_LINE_TYPE);
        this.line = AppContext.settings().getLine(key);

        Logger.logInfo("Line: FULLSCREEN " + line.isNeverHide());

        if (type == null) {
            line.getType();
        } else {
            Line.Type lineType = Line.Type.safeValueOf(type);
            AppContext.settings().forceDefaults(key, lineType);
            AppContext.settings().saveString(key, Settings.KEY_SETTINGS_LINE_TYPE, type);
            line.setType(lineType);
        }

        // Hide charging animation type options if NOT a battery line and NOT media progress
        if (line.getType() != Line.Type.BATTERY && line.getType() != Line.Type.MEDIA_PROGRESS) {
            Preference chargingAnimationPref = findPreference(Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE);
            if (chargingAnimationPref != null) {
                getPreferenceScreen().removePreference(chargingAnimationPref);
            }
        }

        // Hide billing day if NOT a mobile data line
        if (line.getType() != Line.Type.MOBILE_DATA) {
            Preference billingDayPref = findPreference(Settings.KEY_DATA_MOBILE_DATA_BILLING_DAY);
            if (billingDayPref != null) {
                getPreferenceScreen().removePreference(billingDayPref);
            }
        }

        showMessageAndCallWarningIfRequired();

        handler = new Handler();
        preparePreferences();

        // remove configurable max if the type has none
        {
            // The max preference is removed when the type has no configurable base max.
            Preference maxPref = findPreference(Settings.KEY_SETTINGS_LINE_MAX);
            if (maxPref != null) {
                if (!line.getType().hasConfigurableBaseMax()) {
                    getPreferenceScreen().removePreference(maxPref);
                }
            }
        }
        // add or remove notch settings
        {
            // These lookups fill the cache fields that updatePrefState and onPreferenceChange
            // later use to restore hidden preferences.
            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY) != null) {
                notchStrategyPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY);
            }
            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS) != null) {
                notchRadiusPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS);
            }

            if (findPreference(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS) != null) {
                cornerRadiusPref = findPreference(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS);
            }
            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET) != null) {
                notchHorizontalOffsetPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET);
                // The offset seek bars start from the shared notch offsets, which take no line
                // key.
                if (notchHorizontalOffsetPref != null) {
                    ((SeekBarPreference) notchHorizontalOffsetPref).setCurrentValue(AppContext.settings().getNotchHorizontalOffset());
                }

            }
            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET) != null) {
                notchVerticalOffsetPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET);
                if (notchVerticalOffsetPref != null) {
                    ((SeekBarPreference) notchVerticalOffsetPref).setCurrentValue(AppContext.settings().getNotchVerticalOffset());
                }

            }

            if (findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_SKEW) != null) {
                notchSkewPref = findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_SKEW);
            }


            // With no notch known, only corner radius is shown. Otherwise the strategy is always
            // shown, and the stored strategy decides the rest in the same way as
            // onPreferenceChange.
            if (AppContext.settings().getNotch() == null) {
                getPreferenceScreen().addPreference(cornerRadiusPref);
                getPreferenceScreen().removePreference(notchStrategyPref);
                getPreferenceScreen().removePreference(notchRadiusPref);
                getPreferenceScreen().removePreference(notchSkewPref);
                getPreferenceScreen().removePreference(notchHorizontalOffsetPref);
                getPreferenceScreen().removePreference(notchVerticalOffsetPref);
            } else {
                getPreferenceScreen().addPreference(notchStrategyPref);

                if (line.getNotchStrategy() == Line.NotchStrategy.AROUND) {
                    getPreferenceScreen().addPreference(cornerRadiusPref);
                    getPreferenceScreen().addPreference(notchRadiusPref);
                    getPreferenceScreen().addPreference(notchSkewPref);
                    getPreferenceScreen().addPreference(notchHorizontalOffsetPref);

                } else if (line.getNotchStrategy() == Line.NotchStrategy.PUNCH_HOLE_PIE) {
                    getPreferenceScreen().addPreference(notchHorizontalOffsetPref);
                    getPreferenceScreen().addPreference(notchVerticalOffsetPref);

                    getPreferenceScreen().removePreference(notchRadiusPref);
                    getPreferenceScreen().removePreference(notchSkewPref);
                    if (cornerRadiusPref != null) {
                        getPreferenceScreen().removePreference(cornerRadiusPref);
                    }

                } else {
                    getPreferenceScreen().removePreference(notchHorizontalOffsetPref);
                    getPreferenceScreen().removePreference(notchVerticalOffsetPref);
                    getPreferenceScreen().removePreference(notchRadiusPref);
                    getPreferenceScreen().removePreference(notchSkewPref);
                    getPreferenceScreen().addPreference(cornerRadiusPref);
                }
            }

        }

        // request permission if required
        SensorManager sensorManager = new SensorManager(this);
        // A new SensorManager is built here rather than the one from AppContext. getSensor must
        // return a sensor for the type. Each permission not yet granted is requested separately
        // with request code 0.
        String[] permissions = sensorManager.getSensor(line.getType()).requiresPermissions();
        Logger.logInfo("Required permission: " + permissions + " " + sensorManager.getSensor(line.getType()));
        if (permissions != null) {
            for (String p : permissions) {
                Logger.logInfo("Required permission: " + p + " granted " + PermissionCompat.isPermissionGranted(this, p));
                if (!PermissionCompat.isPermissionGranted(this, p)) {
                    PermissionCompat.requestPermission(this, p, 0);
                }
            }
        }

        // Runs last, so the notification access dialog appears after the permission requests.
        checkNotificationListenerIfRequired();

    }
    /**
     * Applies only to MESSAGE and CALLS lines. OK just closes the dialog; the remove button marks
     * the line removed, updates the service and closes the screen.
     */
    public void showMessageAndCallWarningIfRequired() {
        if (line.getType() == Line.Type.MESSAGE || line.getType() == Line.Type.CALLS) {
            MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.no_more_messages_and_calls).setPositiveButton(R.string.button_ok, null)
                    .setNegativeButton(R.string.button_remove, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AppContext.settings().setRemoved(key, true);
                            Logger.logInfo("update service 2");
                            LineService.startServiceUpdate(LineActivity.this);
                            finish();
                        }
                    });
            builder.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Completes the accessibility trip: the service stopped before opening the settings is
        // started again once, and the flag is cleared so later resumes do not repeat it.
        if (startServiceOnResume) {
            LineService.startService(this, "AccessibilityEnable");
            startServiceOnResume = false;
        }
        // Re-run on every resume so the notch and accessibility preferences match the current
        // position and service state.
        updatePrefState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps a pending service start if the system recreates the activity while the user is in
        // the accessibility settings.
        outState.putBoolean("startServiceOnResume", startServiceOnResume);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The max summary is rebuilt on each start, since the max text may depend on state that
        // changed while the screen was away.
        Preference pref = findPreference(Settings.KEY_SETTINGS_LINE_MAX);
        if (pref != null) {
            pref.setSummary(Line.getMaxString(getApplicationContext(), line));
        }

        // Starts the two-second title loop; onStop removes it.
        handler.postDelayed(updateTitle, 2000);
    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            // Tells the Android backup service that app data changed, so settings edits can be
            // included in the next backup. Any failure is logged.
            BackupManager backupManager = new BackupManager(getApplicationContext());
            backupManager.dataChanged();
        } catch (Exception e) {
            com.fenvalix.common.logging.Logger.logSevere(e);
        }

        handler.removeCallbacks(updateTitle);
    }
}
