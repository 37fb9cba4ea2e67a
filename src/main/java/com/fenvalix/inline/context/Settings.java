/*
 * Persists the app's configuration and counters in Android SharedPreferences: global flags and
 * values go in the default preferences file, and each line's display settings go in its own
 * private file, named by a slot key such as config_line_1. getLine builds a Line from a slot file
 * and setLine writes one back, and reordering and duplication copy whole line records between the
 * ten slot files. Period-scoped counters for steps, use and mobile data store an amount next to
 * the label of the period it belongs to. addAmount and getAmount zero that amount whenever an
 * IPeriodResolver returns a different label. A line's data points live as a string set inside that
 * line's file, and rating and promo prompts are gated by stored timestamps measured against the
 * install time and fixed waits.
 */
package com.fenvalix.inline.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.LineService;
import com.fenvalix.inline.domain.DataPoint;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.promo.PromoEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.SettingsPeriodResolver;

/**
 * Every read and write goes through the Context passed to the constructor. Each method uses either
 * the default preferences file or a private file named by a line key. Several key names, such as
 * KEY_SETTINGS_LINE_ALPHA, appear in both kinds of file and hold separate values there.
 */
public class Settings {

    /**
     * Animation codes are stored under the charging type key and reused for the playback type.
     * Code 0 means off, and both getters return it whenever the matching enable flag is false,
     * whatever type is stored.
     */
    public static final int CHARGING_ANIMATION_OFF = 0;
    public static final int CHARGING_ANIMATION_PULSE = 1;
    public static final int CHARGING_ANIMATION_HEARTBEAT = 2;
    public static final int CHARGING_ANIMATION_FILL = 3;
    public static final int CHARGING_ANIMATION_SWEEP = 4;
    public static final int CHARGING_ANIMATION_FLOW = 5;

    /**
     * Per-instance formatters behind getToday ("yyyyMMdd") and getMonth ("yyyyMM"). Period labels
     * built from them are compared with equals, so changing a pattern makes every stored label
     * differ once and zeroes each counter on its next access.
     */
    private SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");

    /**
     * Spans in milliseconds: a day is 86,400,000, and DATA_POINT_UPDATE_TIME is 300,000.
     * addDataPoint drops points older than 5 days (432,000,000) in the full app, or older than 4
     * hours (14,400,000) in trial mode.
     */
    public static final long DATA_POINT_DATA_RANGE_DAY = 24 * 60 * 60 * 1000L;
    public static final long DATA_POINT_UPDATE_TIME = 5 * 60 * 1000L;
    public static final long DATA_POINT_DATA_RANGE = 5 * DATA_POINT_DATA_RANGE_DAY;
    public static final long DATA_POINT_DATA_RANGE_TRIAL = 4 * 60 * 60 * 1000L;

    // Period accessors used by SettingsPeriodResolver
    public static String getStepPeriod(Settings settings) {
        return settings.getStepPeriod();
    }

    /**
     * Each static accessor forwards to a private period method so code outside the class can get
     * the current label. The get and add variants of one counter resolve to the same helper,
     * getToday or getMonth, so a label produced while adding always matches the label produced
     * while reading in the same period.
     */
    public static String getDailyMobileDataUsePeriod(Settings settings) {
        return settings.getDailyMobileDataPeriod();
    }

    public static String getMobileDataUsePeriod(Settings settings) {
        return settings.getMobileDataPeriod();
    }

    public static String addDailyMobileDataUsePeriod(Settings settings) {
        return settings.addDailyMobileDataPeriod();
    }

    public static String addStepPeriod(Settings settings) {
        return settings.addStepPeriod();
    }

    public static String addMobileDataUsePeriod(Settings settings) {
        return settings.addMobileDataPeriod();
    }

    public static String getUseAmountPeriod(Settings settings) {
        return settings.getUsePeriod();
    }

    /**
     * The day label uses the default time zone, so it changes at local midnight; that is when
     * day-scoped counters reset, on their next access.
     */
    private String getToday() {
        return simpleDateFormatDay.format(new Date());
    }

    public static String addUsePeriod(Settings settings) {
        return settings.addUsePeriod();
    }

    public static final String HORIZONTAL_OFFSET_MIGRATION_DONE = "horizontal_offset_migration";

    /**
     * Returns true exactly once for the lifetime of the preferences: the first call stores the
     * flag and returns true. Later calls, even in the same process, see true because apply updates
     * the in-memory preferences before the disk write. Clearing app data makes it return true
     * again.
     */
    public boolean doHorizontalOffsetMigration() {
        boolean prefBoolean = getPrefBoolean(HORIZONTAL_OFFSET_MIGRATION_DONE, false);
        Logger.logInfo("HOFF: " + prefBoolean);
        if (!prefBoolean) {
            save(HORIZONTAL_OFFSET_MIGRATION_DONE, true);
            Logger.logInfo("HOFF: SET true");
            return true;
        }
        return false;
    }

    /**
     * Supplies the label of the current accounting period. addAmount and getAmount compare it with
     * the stored label using equals, so an implementation must return the same string throughout
     * one period and a different one once the period ends.
     */
    public interface IPeriodResolver {
        String getPeriod();
    }

    /**
     * Counter keys in the default file come in pairs of an amount key and a period-label key.
     * KEY_DAY_USE is used only inside per-line files, where it holds data points.
     */
    public static String KEY_DATA_USE_DAY = "data_use_day";
    public static String KEY_DATA_STEP_AMOUNT = "data_step_amount";
    public static String KEY_DATA_STEP_DAY = "data_step_day";
    public static String KEY_DATA_DAILY_MOBILE_DATA_MONTH = "data_daily_mobile_data_month";
    public static String KEY_DATA_MOBILE_DATA_MONTH = "data_mobile_data_month";
    public static String KEY_DATA_DAILY_MOBILE_DATA_AMOUNT = "data_daily_mobile_data_amount";
    public static String KEY_DATA_MOBILE_DATA_BILLING_DAY = "data_mobile_data_billing_day";
    public static String KEY_DATA_USE_AMOUNT = "data_use_amount";
    public static String KEY_DATA_MOBILE_DATA_AMOUNT = "data_mobile_data_amount";
    public static String KEY_DAY_USE = "settings_day_use";
    public static String KEY_SERVICE_ENABLED = "settings_service_enabled";

    /**
     * A read-modify-write done under the instance lock, so concurrent add calls on one Settings
     * object cannot interleave between reading and writing the long. If the stored label differs
     * from the resolver's label, the amount is set to 0, the new label is stored and true is
     * returned; the delta of that call is not added. Otherwise the delta is added and false is
     * returned. Example: 1200 is stored for the current period and delta is 600, giving 1800 and
     * false.
     */
    public boolean addAmount(String keyAmount, String keyPeriod, long delta, IPeriodResolver periodResolver) {
        synchronized (this) {
            String period;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            period = periodResolver.getPeriod();
            // The fallback only needs to differ from every real label, so a counter whose period
            // was never written counts as a period change on its first call.
            String savedPeriod = sp.getString(keyPeriod, "bla");
            Logger.logInfo("USE: Adding amount " + savedPeriod + " ?= " + period);
            if (!period.equals(savedPeriod)) {
                Logger.logInfo("USE: reset amount " + delta);
                sp.edit().putLong(keyAmount, 0).putString(keyPeriod, period).apply();
                return true;
            } else {
                long savedAmount = sp.getLong(keyAmount, 0);
                Logger.logInfo("USE: Adding amount " + (savedAmount + delta) + " +" + delta);
                sp.edit().putLong(keyAmount, savedAmount + delta).apply();
                return false;
            }
        }
    }

    /**
     * Zero or negative deltas are ignored and reported as no rollover. The inner synchronized
     * block re-enters the same monitor that addAmount takes, which Java allows.
     */
    public boolean addDailyMobileDataUse(long delta) {
        synchronized (this) {
            if (delta >= 1) {
                return addAmount(KEY_DATA_DAILY_MOBILE_DATA_AMOUNT, KEY_DATA_DAILY_MOBILE_DATA_MONTH, delta, new SettingsPeriodResolver(this, 1));
            }
        }
        return false;
    }

    /**
     * Loads the line's points, drops those older than the current range (trial or full), and
     * records the newest timestamp among all points, dropped ones included. The new point is
     * appended and the set saved only if that newest point is at least 60,000 ms old. An empty
     * list leaves latestTime at -1, so the first point is always stored. When the new point is
     * rejected, the pruning is not saved either, because saveDataPoints runs only in the add
     * branch.
     */
    public void addDataPoint(Context context, String lineKey, DataPoint dp) {
        boolean trial = TrialFilter.getInstance().isTrial();
        List<DataPoint> dataPoints = getDataPoints(context, lineKey);
        long latestTime = -1;
        // An explicit Iterator is used so remove can be called during the loop. Removing through
        // the list inside a for-each would throw ConcurrentModificationException.
        for (Iterator<DataPoint> iterator = dataPoints.iterator(); iterator.hasNext(); ) {
            DataPoint next = iterator.next();
            if (System.currentTimeMillis() - next.time > (trial ? DATA_POINT_DATA_RANGE_TRIAL : DATA_POINT_DATA_RANGE)) {
                iterator.remove();
            }
            if (next.time > latestTime) latestTime = next.time;
        }
        // Example: if the newest point is 45 s old, 45,000 < 60,000 and dp is discarded; if it is
        // 2 minutes old, dp is appended and the list saved.
        if (System.currentTimeMillis() - latestTime >= 60 * 1000L) {
            dataPoints.add(dp);
            saveDataPoints(context, lineKey, dataPoints);
        }
        getDataPoints(context, lineKey);
    }


    /**
     * Uses the same filter as the daily variant but accumulates into KEY_DATA_MOBILE_DATA_AMOUNT
     * under KEY_DATA_MOBILE_DATA_MONTH, whose label comes from getMonth and so follows the billing
     * day.
     */
    public boolean addMobileDataUse(long delta) {
        synchronized (this) {
            if (delta >= 1) {
                return addAmount(KEY_DATA_MOBILE_DATA_AMOUNT, KEY_DATA_MOBILE_DATA_MONTH, delta, new SettingsPeriodResolver(this, 6));
            }
        }
        return false;
    }

    /**
     * Always adds exactly 1.
     */
    public boolean addStep() {
        synchronized (this) {
            return addAmount(KEY_DATA_STEP_AMOUNT, KEY_DATA_STEP_DAY, 1, new SettingsPeriodResolver(this, 0));
        }
    }

    /**
     * Deltas below 500 are dropped with a false result: 499 is ignored and 500 is added. The unit
     * of delta is whatever callers pass.
     */
    public boolean addUse(long delta) {
        synchronized (this) {
            if (delta >= 500) {
                return addAmount(KEY_DATA_USE_AMOUNT, KEY_DATA_USE_DAY, delta, new SettingsPeriodResolver(this, 2));
            }
        }
        return false;
    }


    /**
     * Moves the line one slot toward the higher position number, and bringToFront one slot toward
     * position 0; both swap it with its neighbour through moveToFrontBack.
     */
    public void bringToBack(String lineKey) {
        moveToFrontBack(lineKey, false);
    }

    public void bringToFront(String lineKey) {
        moveToFrontBack(lineKey, true);
    }

    /**
     * Scans positions 0 to 9 through AppContext.settings() and picks the first slot whose Line is
     * null or marked removed. An unwritten slot reads as removed because getLine defaults that
     * flag to true. The source line is then read and written under the free key, which copies
     * every field setLine stores. When all ten slots are in use, nothing is written and no error
     * is reported.
     */
    public void duplicate(String lineKey) {

        String newKey = null;
        for (int i = 0; i< 10; i++) {
            Line lineByPosition = AppContext.settings().getLine(AppContext.settings().getLineKeyForPosition(i));
            if (lineByPosition == null || lineByPosition.isRemoved()) {
                newKey = AppContext.settings().getLineKeyForPosition(i);
                break;
            }
        }
        if (newKey != null) {
            Line line = getLine(lineKey);
            line.setKey(newKey);
            setLine(line);
        }
    }

    /**
     * Overwrites every per-line entry in the file named by key with the defaults of type, and
     * marks the line active and not removed, so the slot counts as occupied afterwards. The custom
     * name and the data points in that file are left as they are. handleDefaults, by contrast,
     * keeps values already present.
     */
    public void forceDefaults(String key, Line.Type type) {
        Logger.logInfo("Force defaults " + key);
        SharedPreferences.Editor edit = getContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        edit.putString(Settings.KEY_SETTINGS_LINE_TYPE, type.toString());
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR, type.getDefaultColor());
        edit.putInt(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, type.getDefaultCornerRadius());
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR_HIGH, type.getDefaultColorHigh());
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR_LOW, type.getDefaultColorlow());
        edit.putInt(Settings.KEY_SETTINGS_LINE_LOW, type.getDefaultLow());
        edit.putInt(Settings.KEY_SETTINGS_LINE_HIGH, type.getDefaultHight());
        edit.putInt(Settings.KEY_SETTINGS_LINE_ALPHA, type.getDefaultAlpha());
        edit.putInt(Settings.KEY_SETTINGS_LINE_THICK, type.getDefaultThick());
        edit.putInt(Settings.KEY_SETTINGS_LINE_OFFSET, type.getDefaultOffset());
        edit.putInt(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, type.getDefaultCornerRadius());
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_INVERT, false);
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_FULLSCREEN, type.isDefaultNeverHide());
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_REMOVED, false);
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_ACTIVE, true);
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_SHADOW, false);
        edit.putString(Settings.KEY_SETTINGS_LINE_POSITION, type.getDefaultPosition().toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_ALIGNMENT, type.getDefaultAlignment().toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_STYLE, type.getDefaultStyle().toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, Line.NotchStrategy.THROUGH.name());
        // Max width and max are stored as text; getLine parses "1" as 1.0.
        edit.putString(Settings.KEY_SETTINGS_LINE_MAX_WIDTH, "1");
        edit.putString(Settings.KEY_SETTINGS_LINE_MAX, "1");
        edit.apply();

    }

    /**
     * Reads the default preferences file, not a line's own file, so per-line alpha written by
     * setLine never shows here. The fallback is 180, while getLine falls back to 200.
     */
    public int getAlpha() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getInt(KEY_SETTINGS_LINE_ALPHA, 180);
    }

    public static String KEY_THEME = "theme";

    /**
     * Install time is a long that stays -1 until setInstallTime first writes it; pause is a plain
     * boolean.
     */
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_PAUSE = "pause";

    public static String KEY_SETTINGS_ICON = "settings_icon";
    public static String KEY_SETTINGS_ACCESSIBILITY = "settings_accessibility";
    public static String KEY_SETTINGS_ENABLED = "settings_enabled";
    public static String KEY_SETTINGS_ON_BOOT = "settings_on_boot";
    public static String KEY_SETTINGS_NOTCH = "settings_notch";
    /**
     * X1, Y1, X2 and Y2 hold the left, top, right and bottom of the stored notch rectangle. X1
     * also serves as the presence marker in getNotch.
     */
    public static String KEY_SETTINGS_NOTCH_X1 = "settings_notch_x1";
    public static String KEY_SETTINGS_NOTCH_Y1 = "settings_notch_y1";
    public static String KEY_SETTINGS_NOTCH_X2 = "settings_notch_x2";
    public static String KEY_SETTINGS_NOTCH_Y2 = "settings_notch_y2";
    public static String KEY_SETTINGS_FULLSCREEN = "settings_fullscreen";

    /**
     * A slot file name is this prefix plus a 1-based number, config_line_1 to config_line_10 for
     * positions 0 to 9.
     */
    public static String KEY_SETTINGS_LINE_PREFIX = "config_line_";
    public static String KEY_SETTINGS_LINE_TYPE = "settings_line_type";

    public static String KEY_SETTINGS_LINE_COLOR = "settings_line_color";
    public static String KEY_SETTINGS_LINE_COLOR_LOW = "settings_line_color_low";
    public static String KEY_SETTINGS_LINE_COLOR_HIGH = "settings_line_color_high";
    public static String KEY_SETTINGS_LINE_LOW = "settings_line_low";
    public static String KEY_SETTINGS_LINE_HIGH = "settings_line_high";
    public static String KEY_SETTINGS_LINE_ALPHA = "settings_line_alpha";
    public static String KEY_SETTINGS_LINE_THICK = "settings_line_thick";
    public static String KEY_SETTINGS_LINE_OFFSET = "settings_line_offset";
    public static String KEY_SETTINGS_LINE_CORNER_RADIUS = "settings_line_corner_radius";
    public static String KEY_SETTINGS_LINE_ALIGNMENT = "settings_line_alignment";
    public static String KEY_SETTINGS_LINE_STYLE = "settings_line_look";
    public static String KEY_SETTINGS_LINE_NOTCH_STRATEGY = "settings_line_notch_strategy";
    public static String KEY_SETTINGS_LINE_NOTCH_SKEW = "settings_notch_skew";
    public static String KEY_SETTINGS_LINE_NOTCH_RADIUS = "settings_notch_radius";
    public static String KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET = "settings_notch_vertical_offset";
    public static String KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET = "settings_notch_horizontal_offset";

    /**
     * Both values are float text: setLine writes "" + float (1 becomes "1.0"), and getLine reads
     * them back with Float.parseFloat.
     */
    public static String KEY_SETTINGS_LINE_MAX_WIDTH = "settings_line_max_width";
    public static String KEY_SETTINGS_LINE_MAX = "settings_line_max_value";

    public static String KEY_SETTINGS_LINE_FULLSCREEN = "settings_line_fullscreen";
    public static String KEY_SETTINGS_LINE_INVERT = "settings_line_invert";
    public static String KEY_SETTINGS_LINE_REMOVED = "settings_line_removed";
    public static String KEY_SETTINGS_LINE_ACTIVE = "settings_line_active";
    public static String KEY_SETTINGS_LINE_POSITION = "settings_line_position";
    public static String KEY_SETTINGS_LINE_SHADOW = "settings_line_shadow";
    public static String KEY_SETTINGS_LINE_STYLE_PLAIN = "settings_line_style_plain";
    public static String KEY_SETTINGS_LINE_STYLE_GRADIENT = "settings_line_style_gradient";
    public static String KEY_SETTINGS_LINE_STYLE_SEGMENTS = "settings_line_style_segments";

    public static String KEY_SETTINGS_LINE_NOTCH_STRATEGY_IGNORE = "settings_line_notch_strategy_ignore";
    public static String KEY_SETTINGS_LINE_NOTCH_STRATEGY_AROUND = "settings_line_notch_strategy_around";
    public static String KEY_SETTINGS_LINE_NOTCH_STRATEGY_THROUGH = "settings_line_notch_strategy_through";
    public static String KEY_SETTINGS_LINE_NOTCH_STRATEGY_PUNCH_HOLE_PIE = "settings_line_notch_strategy_punch_hole_pie";

    public static String KEY_SETTINGS_LINE_NAME = "settings_line_name";

    public static String KEY_SETTINGS_LINE_PLAYBACK_ANIMATION = "settings_playback_animation";
    public static String KEY_SETTINGS_PLAYBACK_ANIMATION_TYPE = "settings_playback_animation_type";

    public static String KEY_SETTINGS_LINE_CHARGING_ANIMATION = "settings_charging_animation";
    public static String KEY_SETTINGS_CHARGING_ANIMATION_TYPE = "settings_charging_animation_type";

    public static String KEY_SETTINGS_LINE_DOWNLOAD_ANIMATION = "settings_download_animation";
    public static String KEY_SETTINGS_DOWNLOAD_ANIMATION_TYPE = "settings_download_animation_type";

    /**
     * Declared without static, these keys and the waits below are package-private instance fields,
     * set up again for each Settings object.
     */
    String KEY_RATE_NEVER = "rate_never_1";
    String KEY_RATE_DONE = "rate_done_1";
    String KEY_RATE_LATER = "rate_later";
    String KEY_RATE_LATER_PS = "rate_later_play_store";
    String KEY_RATE_DISLIKE = "rate_dislike";

    /**
     * 174 h is 626,400,000 ms, or 7.25 days. Cancel and dislike push the stored timestamp 10 and
     * 40 days into the future, and the sooner wait is half of 174 h, which is 87 h.
     */
    long TIME_TO_RATE_AGAIN = 174 * 60 * 60 * 1000L;
    long TIME_TO_RATE_AGAIN_WHEN_CANCEL = 10 * 24 * 60 * 60 * 1000L;
    long TIME_TO_RATE_AGAIN_WHEN_DISLIKE = 40 * 24 * 60 * 60 * 1000L;
    long TIME_TO_RATE_AGAIN_SOONER= TIME_TO_RATE_AGAIN / 2;

    public static String KEY_SETTINGS_LINE_LEFT = "settings_line_left";
    public static String KEY_SETTINGS_LINE_RIGHT = "settings_line_right";
    public static String KEY_SETTINGS_LINE_TOP = "settings_line_top";
    public static String KEY_SETTINGS_LINE_BOTTOM = "settings_line_bottom";
    public static String KEY_SETTINGS_LINE_TOP_NOTCH = "settings_line_top_notch";

    /**
     * First-use keys hold a marker string once a check has run, and only whether it is present is
     * tested. The next promo is text parsed by PromoEvent, and the attempt time is a long.
     */
    public static String KEY_FIRST_USE = "settings_first_use_string";
    String KEY_NEXT_PROMO = "key_next_promo";
    String KEY_NEXT_PROMO_ATTEMPT = "key_next_promo_attempt";
    public static String KEY_FIRST_USE_DATA_POINT = "settings_first_use_data_point";

    /**
     * Every preferences file is opened through this context, both the default file and the
     * per-line files.
     */
    private Context context;

    public Settings(Context context) {
        this.context = context;
    }

    /**
     * Case-insensitive exact match against Build.MANUFACTURER. A null argument or a null build
     * value gives false, and partial names never match.
     */
    public static boolean isManufacturer(String manufacturer) {
        if (manufacturer == null) {
            return false;
        }
        String buildManufacturer = Build.MANUFACTURER;
        return buildManufacturer != null && buildManufacturer.toLowerCase().equals(manufacturer.toLowerCase());
    }

    /**
     * Only the mobile-data period methods use getMonth; all the others use getToday, so the
     * billing day affects only KEY_DATA_MOBILE_DATA_AMOUNT.
     */
    private String addDailyMobileDataPeriod() {
        return getToday();
    }

    private String addMobileDataPeriod() {
        return getMonth();
    }

    private String addStepPeriod() {
        return getToday();
    }

    private String addUsePeriod() {
        return getToday();
    }

    private String getDailyMobileDataPeriod()
    {
        return getToday();
    }

    private String getMobileDataPeriod()
    {
        return getMonth();
    }

    private String getStepPeriod() {

        return getToday();
    }

    private String getUsePeriod() {

        return getToday();
    }

    /**
     * Stores a marker string under the given key; getFirstUse and isFirstUse test only that it is
     * not null.
     */
    private void setFirstUse(String key) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, "used");
        edit.apply();
    }


    /**
     * A read that can also write: if the label has changed, it zeroes the amount, stores the new
     * label and returns 0, so reading at the start of a new period resets the counter before any
     * add. Otherwise it returns the stored long, or 0 if none is stored. It locks the same monitor
     * as addAmount.
     */
    public synchronized long getAmount(String keyAmount, String keyPeriod, IPeriodResolver periodResolver) {
        long amount = 0;
        String period = periodResolver.getPeriod();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String savedPeriod = sp.getString(keyPeriod, "bla");
        if (!period.equals(savedPeriod)) {
            Logger.logInfo("USE: reset amount " + 0);
            sp.edit().putLong(keyAmount, 0).putString(keyPeriod, period).apply();
            return 0;
        }
        amount = sp.getLong(keyAmount, 0);
        return amount;
    }

    /**
     * The billing day is stored as text. An absent value reads as "-1", and any non-numeric text
     * also gives -1, which getMonth treats as plain calendar months.
     */
    public int getBillingDay() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        try {
            return Integer.parseInt(sp.getString(KEY_DATA_MOBILE_DATA_BILLING_DAY, "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The flag defaults to true and the type to FLOW (5), so with nothing stored the animation is
     * on with FLOW. A false flag gives OFF whatever type is stored.
     */
    public int getChargingAnimationType() {
        return
                !getPrefBoolean(KEY_SETTINGS_LINE_CHARGING_ANIMATION, true) ? CHARGING_ANIMATION_OFF : getPrefInt(KEY_SETTINGS_CHARGING_ANIMATION_TYPE, CHARGING_ANIMATION_FLOW);
    }

    /**
     * Reads an int entry, named by the second argument, from the private file named by the first
     * argument; getString does the same for text.
     */
    public int getColor(String key, String prefKey, int defaultColor) {
        final SharedPreferences sp = this.context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt(prefKey, defaultColor);
    }

    public Context getContext() {
        return context;
    }

    public int getCornerRadius() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getInt(KEY_SETTINGS_LINE_CORNER_RADIUS, 0);
    }

    public synchronized long getDailyMobileDataUseAmount() {
        return getAmount(Settings.KEY_DATA_DAILY_MOBILE_DATA_AMOUNT, Settings.KEY_DATA_DAILY_MOBILE_DATA_MONTH, new SettingsPeriodResolver(this, 3));
    }


    /**
     * Returns a new list built from the string set in the line's file, or an empty list if there
     * is none. Its order follows the set and carries no time order. Strings for which
     * DataPoint.fromString returns null are skipped.
     */
    public synchronized List<DataPoint> getDataPoints(Context context, String lineKey) {
        List<DataPoint> result = new ArrayList<>();
        final SharedPreferences sp = context.getSharedPreferences(lineKey, Context.MODE_PRIVATE);
        Set<String> stringSet = sp.getStringSet(KEY_DAY_USE, new HashSet<String>());
        for (String s : stringSet) {
            DataPoint dataPoint = DataPoint.fromString(s);
            if (dataPoint != null) result.add(dataPoint);
        }
        return result;
    }

    /**
     * Read-only counterpart of isFirstUse: returns true while no marker is stored, and stores none
     * itself.
     */
    public boolean getFirstUse(String key) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return (sp.getString(key, null) == null);
    }

    public long getInstallTime() {
        return getPrefLong(KEY_INSTALL_TIME, -1);
    }

    /**
     * Builds a Line from a slot file, reading the type first because most fallbacks come from it,
     * with BATTERY as the fallback type name. With nothing stored, the line is removed and
     * inactive. The key is not set here; callers must call setKey before setLine, which uses the
     * key as the file name. Max and max width are parsed from text, so a non-numeric stored value
     * throws NumberFormatException.
     */
    public Line getLine(String lineKey) {
        SharedPreferences sp = getContext().getSharedPreferences(lineKey, Context.MODE_PRIVATE);
        Line line = new Line();
        Line.Type type = Line.Type.safeValueOf(sp.getString(Settings.KEY_SETTINGS_LINE_TYPE, "BATTERY"));
        line.setColor(sp.getInt(Settings.KEY_SETTINGS_LINE_COLOR, type.getDefaultColor()));
        line.setColorHigh(sp.getInt(Settings.KEY_SETTINGS_LINE_COLOR_HIGH, type.getDefaultColorHigh()));
        line.setColorLow(sp.getInt(Settings.KEY_SETTINGS_LINE_COLOR_LOW, type.getDefaultColorlow()));
        line.setLow(sp.getInt(Settings.KEY_SETTINGS_LINE_LOW, type.getDefaultLow()));
        line.setHigh(sp.getInt(Settings.KEY_SETTINGS_LINE_HIGH, type.getDefaultHight()));
        line.setAlpha(sp.getInt(Settings.KEY_SETTINGS_LINE_ALPHA, 200));
        line.setThick(sp.getInt(Settings.KEY_SETTINGS_LINE_THICK, 2));
        line.setOffset(sp.getInt(Settings.KEY_SETTINGS_LINE_OFFSET, 0));
        line.setCornerRadius(sp.getInt(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, type.getDefaultCornerRadius()));
        line.setInvert(sp.getBoolean(Settings.KEY_SETTINGS_LINE_INVERT, false));
        line.setNeverHide(sp.getBoolean(Settings.KEY_SETTINGS_LINE_FULLSCREEN, type.isDefaultNeverHide()));
        line.setMax(Float.parseFloat(sp.getString(Settings.KEY_SETTINGS_LINE_MAX, "1")));
        // These fallbacks make a never-written slot read as a free slot, which duplicate relies on
        // when it looks for one.
        line.setRemoved(sp.getBoolean(Settings.KEY_SETTINGS_LINE_REMOVED, true));
        line.setActive(sp.getBoolean(Settings.KEY_SETTINGS_LINE_ACTIVE, false));
        line.setShadow(sp.getBoolean(Settings.KEY_SETTINGS_LINE_SHADOW, false));
        line.setPosition(Line.Position.safeValueOf(sp.getString(Settings.KEY_SETTINGS_LINE_POSITION, null), type.getDefaultPosition()));
        line.setAlignment(Line.Alignment.safeValueOf(sp.getString(Settings.KEY_SETTINGS_LINE_ALIGNMENT, null), type.getDefaultAlignment()));
        line.setMaxWidth(Float.parseFloat(sp.getString(Settings.KEY_SETTINGS_LINE_MAX_WIDTH, "1")));
        line.setStyle(Line.Style.safeValueOf(sp.getString(Settings.KEY_SETTINGS_LINE_STYLE, null), type.getDefaultStyle()));
        line.setNotchStrategy(Line.NotchStrategy.safeValueOf(sp.getString(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, null), Line.NotchStrategy.THROUGH));
        line.setCustomName(sp.getString(Settings.KEY_SETTINGS_LINE_NAME, ""));
        line.setType(type);
        return line;
    }

    /**
     * Maps a 0-based position to a 1-based file name: 0 gives config_line_1 and 9 gives
     * config_line_10. There is no range check.
     */
    public String getLineKeyForPosition(int position) {
        return KEY_SETTINGS_LINE_PREFIX + (position + 1);
    }

    public synchronized long getMobileDataUseAmount() {
        return getAmount(Settings.KEY_DATA_MOBILE_DATA_AMOUNT, Settings.KEY_DATA_MOBILE_DATA_MONTH, new SettingsPeriodResolver(this, 7));
    }

    /**
     * With a billing day set, days before it carry the previous month's label. With billing day
     * 15, the 10th gives last month's yyyyMM, and the 15th or later gives this month's.
     * Calendar.add rolls the year back when the current month is January. A billing day larger
     * than the month's length keeps every day of that month under the previous label, and -1 uses
     * the plain current month.
     */
    public String getMonth() {
        int billingDay = getBillingDay();
        Date date = new Date();
        if (billingDay >= 1) {
            Calendar instance = Calendar.getInstance();
            int currentDay = instance.get(Calendar.DAY_OF_MONTH);
            if (currentDay < billingDay) {
                instance.add(Calendar.MONTH, -1);
            }
            date = instance.getTime();
        }
        return this.simpleDateFormat.format(date);
    }

    /**
     * With no stored promo, PromoEvent.fromString receives null.
     */
    public PromoEvent getNextPromo() {
        return PromoEvent.fromString(getPrefString(KEY_NEXT_PROMO, null));
    }

    /**
     * X1 reads as -1 only when nothing is stored, so -1 means no notch. setNotch(Rect) writes all
     * four coordinates in one edit, and the others fall back to 0 here.
     */
    public Rect getNotch() {
        if (getPrefInt(KEY_SETTINGS_NOTCH_X1, -1) != -1) {
            return new Rect(getPrefInt(KEY_SETTINGS_NOTCH_X1, 0), getPrefInt(KEY_SETTINGS_NOTCH_Y1, 0),
                    getPrefInt(KEY_SETTINGS_NOTCH_X2, 0), getPrefInt(KEY_SETTINGS_NOTCH_Y2, 0));
        }
        return null;
    }

    /**
     * The notch getters read the default file, with fallbacks of 14 for the radius, 4 for the skew
     * and 0 for both offsets.
     */
    public int getNotchRadius() {
        return getPrefInt(KEY_SETTINGS_LINE_NOTCH_RADIUS, 14);
    }

    public int getNotchSkew() {
        return getPrefInt(KEY_SETTINGS_LINE_NOTCH_SKEW, 4);
    }

    public int getNotchVerticalOffset() {
        return getPrefInt(KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET, 0);
    }

    public int getNotchHorizontalOffset() {
        return getPrefInt(KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET, 0);
    }

    public int getOffset() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getInt(KEY_SETTINGS_LINE_OFFSET, 0);
    }

    /**
     * Same scheme as the charging animation, using the playback keys and reusing the
     * CHARGING_ANIMATION_* codes.
     */
    public int getPlaybackAnimationType() {
        return
                !getPrefBoolean(KEY_SETTINGS_LINE_PLAYBACK_ANIMATION, true) ? CHARGING_ANIMATION_OFF : getPrefInt(KEY_SETTINGS_PLAYBACK_ANIMATION_TYPE, CHARGING_ANIMATION_FLOW);
    }

    /**
     * Same scheme again, with the download keys.
     */
    public int getDownloadAnimationType() {
        return
                !getPrefBoolean(KEY_SETTINGS_LINE_DOWNLOAD_ANIMATION, true) ? CHARGING_ANIMATION_OFF : getPrefInt(KEY_SETTINGS_DOWNLOAD_ANIMATION_TYPE, CHARGING_ANIMATION_FLOW);
    }


    /**
     * Inverse of getLineKeyForPosition: config_line_3 gives 2. Null or a key without the prefix
     * gives -1, and a prefixed key with a non-numeric suffix throws NumberFormatException.
     */
    public int getPositionFromLineKey(String key) {
        Logger.logInfo("Pos " + key);
        if (key != null && key.startsWith(KEY_SETTINGS_LINE_PREFIX)) {
            int pos = Integer.parseInt(key.substring(KEY_SETTINGS_LINE_PREFIX.length()));
            Logger.logInfo("Pos " + pos);
            return pos - 1;
        }
        return -1;
    }

    /**
     * The generic getters read the default file. If the entry was stored with another type,
     * SharedPreferences throws ClassCastException instead of returning the fallback.
     */
    public boolean getPrefBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Reads the value as text. An absent key falls back to the default rendered as text, which
     * parses back to itself (2.5 becomes "2.5" and then 2.5). Malformed text is logged and the
     * default returned.
     */
    public double getPrefDouble(String key, double defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String string = sp.getString(key, "" + defaultValue);
        try {
            return Double.parseDouble(string);
        } catch (NumberFormatException e) {
            Logger.logSevere("Cannot convert property " + key + " to number, value: " + string);
            return defaultValue;
        }
    }

    public float getPrefFloat(String key, float defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String string = sp.getString(key, "" + defaultValue);
        try {
            return Float.parseFloat(string);
        } catch (NumberFormatException e) {
            Logger.logSevere("Cannot convert property " + key + " to number, value: " + string);
            return defaultValue;
        }
    }

    public int getPrefInt(String key, int defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getInt(key, defaultValue);
    }

    public long getPrefLong(String key, long defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getLong(key, defaultValue);
    }

    public String getPrefString(String key, String defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getString(key, defaultValue);
    }

    /**
     * Example: stored "12" returns 12, while stored "12.5" fails Integer.parseInt, is logged, and
     * the default is returned.
     */
    public int getPrefStringAsInt(String key, int defaultValue) {
        String ds = "" + defaultValue;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String string = sp.getString(key, ds);
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            Logger.logSevere("Cannot convert property " + key + " to number, value: " + string);
            return defaultValue;
        }
    }

    public long getPrefStringLong(String key, long defaultValue) {
        String ds = "" + defaultValue;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String string = sp.getString(key, ds);
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            Logger.logSevere("Cannot convert property " + key + " to number, value: " + string);
            return defaultValue;
        }
    }

    public long getPromoAttemptTime() {
        return getPrefLong(KEY_NEXT_PROMO_ATTEMPT, -1L);
    }

    /**
     * -1 means the rating prompt was never deferred; the timestamp can lie in the future after a
     * cancel or dislike.
     */
    public long getRateLater() {
        return getPrefLong(KEY_RATE_LATER, -1L);
    }

    public long getRateLaterPlayStore() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(KEY_RATE_LATER_PS, -1);
    }

    public synchronized long getStepAmount() {
        return getAmount(Settings.KEY_DATA_STEP_AMOUNT, Settings.KEY_DATA_STEP_DAY, new SettingsPeriodResolver(this, 4));
    }

    public String getString(String key, String prefKey, String defaultValue) {
        final SharedPreferences sp = this.context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getString(prefKey, defaultValue);
    }

    public int getTheme() {
        return getPrefInt(KEY_THEME, -1);
    }

    public int getThick() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getInt(KEY_SETTINGS_LINE_THICK, 2);
    }

    public synchronized long getUseAmount() {
        return getAmount(Settings.KEY_DATA_USE_AMOUNT, Settings.KEY_DATA_USE_DAY, new SettingsPeriodResolver(this, 5));
    }

    /**
     * Fills a slot for type while keeping values already in the file. Colours, low and high,
     * alpha, thickness, offset, corner radius, position, alignment, style, notch strategy and max
     * width survive, and the enum entries are rewritten in normalised form through safeValueOf.
     * The type, invert, never-hide flag, max, removed, active and shadow are always reset, which
     * leaves the line active and not removed. Alpha and thickness fall back to the type's defaults
     * here, not to getLine's fixed 200 and 2.
     */
    public void handleDefaults(String key, Line.Type type) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(Settings.KEY_SETTINGS_LINE_TYPE, type.toString());
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_COLOR, type.getDefaultColor()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR_HIGH, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_COLOR_HIGH, type.getDefaultColorHigh()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR_LOW, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_COLOR_LOW, type.getDefaultColorlow()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_LOW, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_LOW, type.getDefaultLow()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_HIGH, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_HIGH, type.getDefaultHight()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_ALPHA, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_ALPHA, type.getDefaultAlpha()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_THICK, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_THICK, type.getDefaultThick()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_OFFSET, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_OFFSET, type.getDefaultOffset()));
        edit.putInt(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, sharedPreferences.getInt(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, type.getDefaultCornerRadius()));
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_INVERT, false);
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_FULLSCREEN, type.isDefaultNeverHide());
        edit.putString(Settings.KEY_SETTINGS_LINE_MAX, "1");
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_REMOVED, false);
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_ACTIVE, true);
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_SHADOW, false);
        edit.putString(Settings.KEY_SETTINGS_LINE_POSITION, Line.Position.safeValueOf(sharedPreferences.getString(Settings.KEY_SETTINGS_LINE_POSITION, null), type.getDefaultPosition()).toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_ALIGNMENT, Line.Alignment.safeValueOf(sharedPreferences.getString(Settings.KEY_SETTINGS_LINE_ALIGNMENT, null), type.getDefaultAlignment()).toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_STYLE, Line.Style.safeValueOf(sharedPreferences.getString(Settings.KEY_SETTINGS_LINE_STYLE, null), type.getDefaultStyle()).toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, Line.NotchStrategy.safeValueOf(sharedPreferences.getString(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, null), Line.NotchStrategy.THROUGH).name());
        edit.putString(Settings.KEY_SETTINGS_LINE_MAX_WIDTH, sharedPreferences.getString(Settings.KEY_SETTINGS_LINE_MAX_WIDTH, "1"));
        edit.apply();
    }


    /**
     * True when the build manufacturer matches any of six fixed names; shouldAskForRatingPlayStore
     * multiplies its install-age wait by 4 for them.
     */
    public boolean isAssholeManufacturer() {
        return (
                isManufacturer("oneplus") || isManufacturer("huawei") || isManufacturer("oppo") || isManufacturer("meizu") || isManufacturer("wiko") || isManufacturer("xiaomi")
        );
    }

    public boolean isChargingAnimation() {
        return getChargingAnimationType() != CHARGING_ANIMATION_OFF;
    }

    public boolean isFirstUse() {
        return isFirstUse(KEY_FIRST_USE);
    }

    /**
     * Has a side effect: the first call for a key returns true and stores the marker, and every
     * later call returns false. shouldAskForRating requires the KEY_FIRST_USE marker to exist.
     */
    public boolean isFirstUse(String key) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getString(key, null) == null) {
            Logger.logInfo("First use Settings");
            setFirstUse(key);
            return true;
        }
        return false;
    }

    /**
     * Always false; isFullscreen is likewise always true, and neither reads preferences.
     */
    public boolean isHideIcon() {
        return false;
    }

    /**
     * True only when strictly more than the given number of days has passed since the install
     * time, and false while it is -1. Example: with 3 days, more than 259,200,000 ms must have
     * elapsed.
     */
    public boolean isInstallTime(int days) {
        long installTime = getInstallTime();
        if (installTime == -1) return false;

        return System.currentTimeMillis() - installTime > TimeUnit.DAYS.toMillis(days);
    }

    public boolean isNotch() {
        return getPrefBoolean(KEY_SETTINGS_NOTCH, false);
    }

    public boolean isPaused() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean pause = sp.getBoolean(KEY_PAUSE, false);
        Logger.logInfo("Is paused " + pause);
        return pause;
    }

    public boolean isPlaybackAnimation() {
        return getPlaybackAnimationType() != CHARGING_ANIMATION_OFF;
    }

    public boolean isRateDislike() {
        return getPrefBoolean(KEY_RATE_DISLIKE, false);
    }

    public boolean isRateDone() {
        return getPrefBoolean(KEY_RATE_DONE, false);
    }

    public boolean isRateNever() {
        return getPrefBoolean(KEY_RATE_NEVER, false);
    }

    /**
     * Defaults to true, so a slot file that was never written counts as removed, which matches
     * getLine.
     */
    public boolean isRemoved(String lineKey) {
        return getContext().getSharedPreferences(lineKey, Context.MODE_PRIVATE).getBoolean(KEY_SETTINGS_LINE_REMOVED, true);
    }

    public boolean isServiceEnabled() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(KEY_SERVICE_ENABLED, true);
    }

    /**
     * The entry is named "show_" + key and defaults to true. The first call stores false and
     * returns true, and later calls return false, so a key such as "tip" is shown once through the
     * entry show_tip.
     */
    public boolean isShowOnce(String key) {
        String showKey = "show_" + key;
        if (getPrefBoolean(showKey, true)) {
            save(showKey, false);
            return true;
        }
        return false;
    }

    public static final String KEY_TILE_ADDED = "settings_tile_added";
    public boolean isTileAdded() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(KEY_TILE_ADDED, false);
    }

    /**
     * Elapsed time is measured from the stored timestamp, which setRateLaterCancel and
     * setRateLaterDislike place in the future. After a cancel the real wait is 10 days plus 174 h;
     * after a dislike it is 40 days plus 174 h, about 47.25 days.
     */
    public boolean isTimeToRateAgain() {
        return getRateLater() == -1 || System.currentTimeMillis() - getRateLater() > TIME_TO_RATE_AGAIN;
    }

    /**
     * An unset store timestamp means the prompt may show now. Otherwise it waits 174 h, or 522 h
     * (three times as long) once the never flag is set.
     */
    public boolean isTimeToRateAgainPlayStore() {

        if (getRateLaterPlayStore() == -1) return true;

        long elapsed = System.currentTimeMillis() - getRateLaterPlayStore();
        long timeToWait = isRateNever() ? TIME_TO_RATE_AGAIN * 3 : TIME_TO_RATE_AGAIN;

        return elapsed > timeToWait;
    }

    /**
     * Same rule as isTimeToRateAgain with the 87 h wait, so it passes earlier and is also
     * satisfied whenever the longer check is.
     */
    public boolean isTimeToRateAgainSooner() {
        return getRateLater() == -1 || System.currentTimeMillis() - getRateLater() > TIME_TO_RATE_AGAIN_SOONER;
    }

    public boolean isTimeToRateAgainSoonerPlayStore() {
        return getRateLaterPlayStore() == -1
           || System.currentTimeMillis() - getRateLaterPlayStore() > TIME_TO_RATE_AGAIN_SOONER;
    }

    /**
     * Swaps the line with its neighbour: front moves it to the lower position (config_line_3 to
     * config_line_2), and back moves it to the higher one. Both lines are read before either is
     * written, so neither record is lost, and each is saved under the other's key. Position 0
     * cannot move to the front and 9 cannot move back. Only the entries setLine writes are
     * swapped; other entries, such as data points under KEY_DAY_USE, stay with the slot file.
     */
    public void moveToFrontBack(String key, boolean front) {
        int pos = getPositionFromLineKey(key);
        if (pos == 0 && front) {
            Logger.logInfo("Order: Doing nothing, already at front");
            return;
        }
        if (pos == 9 && !front) {
            Logger.logInfo("Order: Doing nothing, already at back");
            return;
        }
        String keyNew = getLineKeyForPosition(pos + (front ? -1 : 1));
        Logger.logInfo("bring to front "+front+" " + key + " -> " + keyNew);

        Line lineFrom = getLine(key);
        Line lineTo = getLine(keyNew);

        lineFrom.setKey(keyNew);
        lineTo.setKey(key);

        Logger.logInfo("bring to front "+front+" " + lineFrom + " -> " + lineTo);

        setLine(lineFrom);
        setLine(lineTo);
    }

    /**
     * Each save overload opens its own editor and applies it asynchronously. Consecutive saves are
     * separate commits, but readers in the same process see each value right away.
     */
    public void save(String key, int value) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * saveColor and saveInt both put an int into the private file named by the first argument,
     * under the entry named by the second.
     */
    public void saveColor(String lineKey, String prefKey, int value) {
        final SharedPreferences sp = this.context.getSharedPreferences(lineKey, Context.MODE_PRIVATE);
        sp.edit().putInt(prefKey, value).apply();
    }

    /**
     * Replaces the whole stored set with a new HashSet of the points' string forms. Points with
     * equal strings collapse into one entry, and an empty list stores an empty set.
     */
    public synchronized void saveDataPoints(Context context, String lineKey, List<DataPoint> dp) {
        final SharedPreferences sp = context.getSharedPreferences(lineKey, Context.MODE_PRIVATE);
        Set<String> set = new HashSet<>();
        for (DataPoint dataPoint : dp) {
            set.add(dataPoint.toString());
        }
        sp.edit().putStringSet(KEY_DAY_USE, set).apply();
    }

    public void saveInt(String lineKey, String prefKey, int value) {
        final SharedPreferences sp = this.context.getSharedPreferences(lineKey, Context.MODE_PRIVATE);
        sp.edit().putInt(prefKey, value).apply();
    }

    public void saveNextPromo(PromoEvent promoEvent) {
        // A null promo passes null to putString, which removes the entry in SharedPreferences, so
        // getNextPromo then reads null.
        save(KEY_NEXT_PROMO, promoEvent == null ? null : promoEvent.toString());
    }

    public void saveString(String lineKey, String prefKey, String value) {
        final SharedPreferences sp = this.context.getSharedPreferences(lineKey, Context.MODE_PRIVATE);
        sp.edit().putString(prefKey, value).apply();
    }

    public void setActive(String lineKey, boolean active) {
        getContext().getSharedPreferences(lineKey, Context.MODE_PRIVATE).edit().putBoolean(KEY_SETTINGS_LINE_ACTIVE, active).apply();
    }

    /**
     * Stored as text and parsed by getBillingDay, for example "15". A new value can change
     * getMonth's label, which zeroes the mobile-data amount on its next access.
     */
    public void setBillingDay(String day) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(KEY_DATA_MOBILE_DATA_BILLING_DAY, day);
        edit.apply();
    }

    /**
     * Enabling when the stored type is absent or OFF also stores FLOW, so getChargingAnimationType
     * never reports OFF right after enabling. Disabling keeps the stored type for when the
     * animation is turned back on.
     */
    public void setChargingAnimation(boolean enabled) {
        save(KEY_SETTINGS_LINE_CHARGING_ANIMATION, enabled);
        if (enabled && getPrefInt(KEY_SETTINGS_CHARGING_ANIMATION_TYPE, CHARGING_ANIMATION_OFF) == CHARGING_ANIMATION_OFF) {
            save(KEY_SETTINGS_CHARGING_ANIMATION_TYPE, CHARGING_ANIMATION_FLOW);
        }
    }

    /**
     * Keeps the flag consistent with the type: code 0 turns the flag off, and any other code turns
     * it on.
     */
    public void setChargingAnimationType(int type) {
        save(KEY_SETTINGS_LINE_CHARGING_ANIMATION, type != CHARGING_ANIMATION_OFF);
        save(KEY_SETTINGS_CHARGING_ANIMATION_TYPE, type);
    }

    /**
     * Written only once: after the first non-default write, later calls leave the value unchanged.
     */
    public void setInstallTime(long installTime) {
        if (getInstallTime() == -1) {
            save(KEY_INSTALL_TIME, installTime);
        }
    }

    /**
     * Writes every field of the Line into the file named by its key, so setKey must be called
     * first. Low and high are cast to int, dropping any fraction. Max and max width are stored as
     * float text, so 1 becomes "1.0". Entries it does not name, such as data points, stay in the
     * file.
     */
    public void setLine(Line lineTo) {
        SharedPreferences.Editor edit = getContext().getSharedPreferences(lineTo.getKey(), Context.MODE_PRIVATE).edit();
        edit.putString(Settings.KEY_SETTINGS_LINE_TYPE, lineTo.getType().toString());
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR, lineTo.getColor());
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR_HIGH, lineTo.getColorHigh());
        edit.putInt(Settings.KEY_SETTINGS_LINE_COLOR_LOW, lineTo.getColorLow());
        edit.putInt(Settings.KEY_SETTINGS_LINE_LOW, (int) lineTo.getLow());
        edit.putInt(Settings.KEY_SETTINGS_LINE_HIGH, (int) lineTo.getHigh());
        edit.putInt(Settings.KEY_SETTINGS_LINE_ALPHA, lineTo.getAlpha());
        edit.putInt(Settings.KEY_SETTINGS_LINE_THICK, lineTo.getThick());
        edit.putInt(Settings.KEY_SETTINGS_LINE_OFFSET, lineTo.getOffset());
        edit.putInt(Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, lineTo.getCornerRadius());
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_INVERT, lineTo.isInvert());
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_FULLSCREEN, lineTo.isNeverHide());
        edit.putString(Settings.KEY_SETTINGS_LINE_MAX, "" + lineTo.getMax());
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_REMOVED, lineTo.isRemoved());
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_ACTIVE, lineTo.isActive());
        edit.putString(Settings.KEY_SETTINGS_LINE_POSITION, lineTo.getPosition().toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_ALIGNMENT, lineTo.getAlignment().toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_MAX_WIDTH, "" + lineTo.getMaxWidth());
        edit.putString(Settings.KEY_SETTINGS_LINE_STYLE, lineTo.getStyle().toString());
        edit.putString(Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, lineTo.getNotchStrategy().name());
        edit.putBoolean(Settings.KEY_SETTINGS_LINE_SHADOW, lineTo.isShadow());
        edit.putString(Settings.KEY_SETTINGS_LINE_NAME, lineTo.getCustomName());
        edit.apply();
    }

    /**
     * A null rectangle stores nothing and leaves any earlier notch in place.
     */
    public void setNotch(Rect notch) {
        if (notch == null) return;
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(KEY_SETTINGS_NOTCH_X1, notch.left);
        edit.putInt(KEY_SETTINGS_NOTCH_X2, notch.right);
        edit.putInt(KEY_SETTINGS_NOTCH_Y1, notch.top);
        edit.putInt(KEY_SETTINGS_NOTCH_Y2, notch.bottom);
        edit.apply();
    }

    public void setNotch(boolean enabled) {
        save(KEY_SETTINGS_NOTCH, enabled);
    }

    /**
     * Each notch setter stores its int in the default file under its own key.
     */
    public void setNotchRadius(int radius) {
        save(KEY_SETTINGS_LINE_NOTCH_RADIUS, radius);
    }

    public void setNotchSkew(int skew) {
        save(KEY_SETTINGS_LINE_NOTCH_SKEW, skew);
    }

    public void setNotchVerticalOffset(int offset) {
        save(KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET, offset);
    }

    public void setNotchHorizontalOffset(int offset) {
        save(KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET, offset);
    }

    public void setPaused(boolean paused) {
        Logger.logInfo("Set paused " + paused);
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (edit != null) {
            edit.putBoolean(KEY_PAUSE, paused);
            edit.apply();
        }
    }

    /**
     * Same rule as setChargingAnimation, applied to the playback flag and type.
     */
    public void setPlaybackAnimation(boolean enabled) {
        save(KEY_SETTINGS_LINE_PLAYBACK_ANIMATION, enabled);
        if (enabled && getPrefInt(KEY_SETTINGS_PLAYBACK_ANIMATION_TYPE, CHARGING_ANIMATION_OFF) == CHARGING_ANIMATION_OFF) {
            save(KEY_SETTINGS_PLAYBACK_ANIMATION_TYPE, CHARGING_ANIMATION_FLOW);
        }
    }

    public void setPlaybackAnimationType(int type) {
        save(KEY_SETTINGS_LINE_PLAYBACK_ANIMATION, type != CHARGING_ANIMATION_OFF);
        save(KEY_SETTINGS_PLAYBACK_ANIMATION_TYPE, type);
    }

    public void setPromoAttemptTime(long value) {
        save(KEY_NEXT_PROMO_ATTEMPT, value);
    }

    public void setRateDislike(boolean disliked) {
        save(KEY_RATE_DISLIKE, disliked);
    }

    public void setRateDone() {
        save(KEY_RATE_DONE, true);
    }

    /**
     * Stores the current time; the cancel and dislike variants store a time in the future, which
     * lengthens the wait before the next prompt.
     */
    public void setRateLater() {
        setRateLater(System.currentTimeMillis());
    }

    public void setRateLaterCancel() {
        setRateLater(System.currentTimeMillis() + TIME_TO_RATE_AGAIN_WHEN_CANCEL);
    }

    /**
     * Also sets the dislike flag, and shouldAskForRatingPlayStore returns false for as long as
     * that flag is set.
     */
    public void setRateLaterDislike() {
        setRateLater(System.currentTimeMillis() + TIME_TO_RATE_AGAIN_WHEN_DISLIKE);
        setRateDislike(true);
    }

    public void setRateLaterPlayStore()
    {
        setRateLaterPlayStore(System.currentTimeMillis());
    }

    /**
     * Blocks shouldAskForRating entirely, and triples the wait in isTimeToRateAgainPlayStore.
     */
    public void setRateNever() {
        save(KEY_RATE_NEVER, true);
    }

    public void setRemoved(String lineKey, boolean removed) {
        getContext().getSharedPreferences(lineKey, Context.MODE_PRIVATE).edit().putBoolean(KEY_SETTINGS_LINE_REMOVED, removed).putBoolean(KEY_SETTINGS_LINE_ACTIVE, !removed).apply();
    }

    public void setServiceEnabled(boolean enabled) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(KEY_SERVICE_ENABLED, enabled);
        edit.apply();
    }

    public void setTheme(int theme) {
        save(KEY_THEME, theme);
    }

    public void setTileAdded(boolean tileAdded) {
        save(KEY_TILE_ADDED, tileAdded);
    }

    /**
     * Every condition must hold: the KEY_FIRST_USE marker exists, installation is more than 9 days
     * old in trial (3 days otherwise), the later-wait has passed, neither never nor done is set,
     * and LineService.canDrawOverlays is true for this context. Evaluation stops at the first
     * false condition.
     */
    public boolean shouldAskForRating() {
        return getPrefString(KEY_FIRST_USE, null) != null
                && isInstallTime(TrialFilter.getInstance().isTrial() ? 9 : 3)
                && isTimeToRateAgain()
                && !isRateNever()
                && !isRateDone()
                && LineService.canDrawOverlays(this.context);
    }

    /**
     * The install-age threshold is 25 days, or 60 in trial. For manufacturers matched by
     * isAssholeManufacturer it is multiplied by 4, giving 100 or 240 days. The method also needs
     * the store wait and the 87 h wait measured from KEY_RATE_LATER to have passed, and no
     * recorded dislike.
     */
    public boolean shouldAskForRatingPlayStore() {
        int period = TrialFilter.getInstance().isTrial() ? 60 : 25;

        if (isAssholeManufacturer()) {
            period = 4 * period;
        }

        return isTimeToRateAgainPlayStore()
                && isTimeToRateAgainSooner()
                && !isRateDislike()
                && isInstallTime(period);
    }

    /**
     * Stores the raw timestamp as given; the cancel and dislike variants pass a time in the
     * future.
     */
    public void setRateLater(long time) {
        save(KEY_RATE_LATER, time);
    }

    public void setRateLaterPlayStore(long time) {
        save(KEY_RATE_LATER_PS, time);
    }


    public void save(String key, long value) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public void save(String key, String value) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public void save(String key, boolean value) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Always true, with nothing read from preferences.
     */
    public boolean isFullscreen() {
        return true;
    }
}
