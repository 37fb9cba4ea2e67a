/*
 * Models one configurable indicator line as a mutable settings record: its kind, screen edge,
 * colors, thresholds, scale, alpha, thickness, offset, style, alignment and notch handling. The
 * nested Type enum holds per-kind defaults and looks up localized names, descriptions and unit
 * strings by resource. Style, Position, Alignment and NotchStrategy each pair a constant with a
 * settings key and parse stored names through a safeValueOf with a fallback. A Line reads its
 * scale and labels through its Type, so getBaseMax, getMaxString and getDesc need type set first,
 * as does getName unless a custom name is present. Setters store values as given; setCustomName is
 * the one that also trims.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.graphics.Color;

import com.fenvalix.common.util.ResourceUtil;
import com.fenvalix.inline.R;
import com.fenvalix.inline.context.Settings;

public class Line {
    /**
     * Hex color strings turned into packed color ints by Color.parseColor when the Type constants
     * are built; C_L_GREEN is an alias of C_LIME rather than a separate value.
     */
    private static final String C_L_BLUE = "#03A9F4";
    private static final String C_GRAY_1 = "#B0BEC5";
    private static final String C_GRAY_2 = "#78909C";
    private static final String C_GRAY_3 = "#546E7A";
    private static final String C_BLACK = "#000000";
    private static final String C_BLUE = "#2196F3";
    private static final String C_D_BLUE = "#3F51B5";
    private static final String C_PURPLE = "#9C27B0";
    private static final String C_YELLOW = "#FFEB3B";
    private static final String C_TEAL = "#009688";
    private static final String C_LIME = "#CDDC39";
    private static final String C_RED = "#e53935";
    private static final String C_ORANGE = "#FB8C00";
    private static final String C_L_GREEN = C_LIME;
    private static final String C_GREEN = "#4CAF50";

    /**
     * Set only through setKey, so it is null for every freshly constructed line.
     */
    private String key;
    private Type type;
    private Position position;
    /**
     * Packed color ints, the same form Color.parseColor produces for the Type defaults.
     */
    private int color;
    private int colorHigh;
    private int colorLow;
    /**
     * Threshold values kept as doubles; Type carries int defaults for them, for example
     * getDefaultLow 15 and getDefaultHight 100 for BATTERY.
     */
    private double high;
    private double low;
    /**
     * max multiplies the type's base max, as getMaxString shows, so 1 stands for the full base
     * max. min starts at 0 and only the fifteen-argument constructor changes it; no setter exists
     * for it.
     */
    private double max = 1;
    private double min = 0;
    private int alpha;
    private int offset;
    private int thick;
    private boolean active;
    private float maxWidth;
    private boolean removed;
    private boolean shadow;
    private Style style;
    private boolean invert;
    /**
     * Starts empty so getName falls through to the type's localized name; setCustomName keeps it
     * non-null and trimmed.
     */
    private String customName = "";
    private boolean neverHide;
    private int cornerRadius;

    /**
     * Null until setNotchStrategy is called, because no constructor assigns it.
     */
    private NotchStrategy notchStrategy;

    private float notchHorizontalOffset = 0f;

    /**
     * The constructors leave alignment at START and the notch offset at 0, and they leave
     * neverHide, shadow, invert, removed and cornerRadius at their zero values.
     */
    private Alignment alignment = Alignment.START;

    /**
     * Builds a line from explicit values and does not consult the type's defaults. min is not a
     * parameter, so it keeps its field default of 0.
     */
    public Line(boolean active, Type type, Position position, int color, int colorHigh, int colorLow, double high, double low, double max, int alpha, int thick, int offset, float maxWidth, Style style) {
        this.active = active;
        this.type = type;
        this.position = position;
        this.color = color;
        this.colorHigh = colorHigh;
        this.colorLow = colorLow;
        this.high = high;
        this.low = low;
        this.max = max;
        this.alpha = alpha;
        this.thick = thick;
        this.offset = offset;
        this.maxWidth = maxWidth;
        this.style = style;
    }

    /**
     * Same as the constructor above, plus an explicit minimum.
     */
    public Line(boolean active, Type type, Position position, int color, int colorHigh, int colorLow, double high, double low, double max, double min, int alpha, int thick, int offset, float maxWidth, Style style) {
        this.active = active;
        this.type = type;
        this.position = position;
        this.color = color;
        this.colorHigh = colorHigh;
        this.colorLow = colorLow;
        this.high = high;
        this.low = low;
        this.max = max;
        this.min = min;
        this.alpha = alpha;
        this.thick = thick;
        this.offset = offset;
        this.maxWidth = maxWidth;
        this.style = style;
    }

    /**
     * Leaves every field at its default, including a null type and position. Call setType before
     * getBaseMax, getMaxString or getDesc, which dereference the type and would throw
     * NullPointerException on null.
     */
    public Line() {
    }

    /**
     * Kinds of line. Each carries the defaults for a new line of that kind, plus an optional base
     * max, minimum and unit string resource that scale and label its value.
     */
    public enum Type {
        /**
         * Argument order: main, high and low colors, default low and high thresholds, position,
         * active flag, alpha, offset, thickness, alignment, never-hide flag and style, optionally
         * followed by base max, unit string resource and minimum.
         */
        BATTERY(Color.parseColor(C_L_BLUE), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 15, 100, Position.TOP, true, 220, 0, 3, Alignment.START, true, Style.PLAIN, 100f, R.string.unit_percentage),
        DISCHARGING_SPEED(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 30, 50, Position.TOP, true, 220, 3, 5, Alignment.END, true, Style.PLAIN, 1000f, R.string.unit_mA),
        CHARGING_SPEED(Color.parseColor(C_L_BLUE), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 15, 75, Position.TOP, true, 220, 3, 5, Alignment.START, true, Style.PLAIN, 4000f, R.string.unit_mA),
        /**
         * Built with the corner-radius constructor, so it gets default corner radius 10 but no
         * base max or unit, and hasConfigurableBaseMax returns false for it.
         */
        CORNER_RADIUS(Color.parseColor(C_BLACK), Color.parseColor(C_BLACK), Color.parseColor(C_BLACK), 0, 100, Position.TOP, false, 255, 0, 24, Alignment.CENTER, false, Style.PLAIN, true, 10),
        USE(Color.parseColor(C_TEAL), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 10, 75, Position.LEFT, true, 195, 0, 6, Alignment.END, true, Style.SEGMENTS, 60f, R.string.unit_minutes),
        STEP_COUNT(Color.parseColor(C_TEAL), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 10, 75, Position.LEFT, true, 195, 0, 6, Alignment.START, true, Style.SEGMENTS, 1000f, R.string.unit_steps),
        MOBILE_DATA(Color.parseColor(C_TEAL), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 10, 75, Position.TOP, false, 120, 0, 24, Alignment.START, true, Style.GRADIENT, 1000f, R.string.unit_data_mb),
        DAILY_MOBILE_DATA(Color.parseColor(C_TEAL), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 10, 75, Position.TOP, false, 120, 0, 24, Alignment.START, true, Style.GRADIENT, 100f, R.string.unit_data_mb),
        BEDTIME(Color.parseColor(C_TEAL), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 25, 75, Position.TOP, false, 120, 0, 24, Alignment.END, true, Style.GRADIENT, 60f, R.string.unit_minutes),
        ALARM(Color.parseColor(C_TEAL), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 10, 75, Position.TOP, false, 120, 0, 24, Alignment.END, true, Style.GRADIENT, 60f, R.string.unit_minutes),
        /**
         * Constants that end at the style use the thirteen-argument constructor, which passes -1
         * as base max. Their unit resource stays -1, so getUnitString yields an empty string for
         * them.
         */
        SIGNAL(Color.parseColor(C_L_BLUE), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 10, 75, Position.TOP, false, 120, 0, 24, Alignment.START, true, Style.GRADIENT),
        WIFI(Color.parseColor(C_LIME), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 10, 80, Position.TOP, false, 180, 23, 1, Alignment.CENTER, true, Style.PLAIN),
        /**
         * A trailing float on its own sets the base max, here 10, without a unit resource.
         */
        MESSAGE(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 20, 60, Position.BOTTOM, false, 180, 0, 4, Alignment.START, true, Style.PLAIN, 10f),
        CALLS(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 20, 60, Position.BOTTOM, false, 180, 0, 6, Alignment.END, true, Style.PLAIN, 10f),
        MEMORY(Color.parseColor(C_L_BLUE), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 10, 85, Position.TOP, false, 180, 21, 2, Alignment.START, true, Style.PLAIN),
        CPU(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 10, 90, Position.TOP, false, 180, 24, 2, Alignment.START, true, Style.GRADIENT),
        CPU_FREQ(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 10, 90, Position.TOP, false, 180, 22, 2, Alignment.START, true, Style.GRADIENT),
        STORAGE(Color.parseColor(C_L_BLUE), Color.parseColor(C_L_BLUE), Color.parseColor(C_RED), 10, 100, Position.LEFT, false, 180, 0, 3, Alignment.START, true, Style.PLAIN),
        EXTERNAL_STORAGE(Color.parseColor(C_PURPLE), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 10, 100, Position.RIGHT, false, 180, 0, 3, Alignment.END, true, Style.PLAIN),
        UPLOAD(Color.parseColor(C_GREEN), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 0, 85, Position.BOTTOM, false, 220, 0, 1, Alignment.START, true, Style.PLAIN),
        DOWNLOAD(Color.parseColor(C_PURPLE), Color.parseColor(C_RED), Color.parseColor(C_PURPLE), 0, 85, Position.BOTTOM, false, 220, 0, 1, Alignment.END, true, Style.PLAIN),
        /**
         * The only constant with a minimum: base max 1100, the pressure unit and min 800, set
         * through the sixteen-argument constructor.
         */
        BAROMETER(Color.parseColor(C_L_BLUE), Color.parseColor(C_RED), Color.parseColor(C_RED), 40, 80, Position.TOP, false, 220, 0, 24, Alignment.START, true, Style.PLAIN, 1100f, R.string.unit_pressure, 800),
        HUMIDITY(Color.parseColor(C_L_BLUE), Color.parseColor(C_RED), Color.parseColor(C_RED), 20, 50, Position.TOP, false, 220, 0, 24, Alignment.START, true, Style.PLAIN),
        COMPASS(Color.parseColor(C_L_BLUE), Color.parseColor(C_RED), Color.parseColor(C_RED), 5, 95, Position.TOP, false, 220, 0, 24, Alignment.START, true, Style.PLAIN),
        RINGER_VOLUME(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_RED), 10, 90, Position.BOTTOM, false, 180, 0, 4, Alignment.START, true, Style.PLAIN),
        MEDIA_VOLUME(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_RED), 10, 90, Position.BOTTOM, false, 180, 0, 4, Alignment.START, true, Style.PLAIN),
        NOTIFICATION_VOLUME(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_RED), 10, 90, Position.BOTTOM, false, 180, 0, 4, Alignment.START, true, Style.PLAIN),
        ALARM_VOLUME(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_RED), 10, 90, Position.BOTTOM, false, 180, 0, 4, Alignment.START, true, Style.PLAIN),
        CLOCK(Color.parseColor(C_L_BLUE), Color.parseColor(C_PURPLE), Color.parseColor(C_PURPLE), 25, 75, Position.BOTTOM, false, 120, 0, 10, Alignment.START, true, Style.GRADIENT),
        HOUR_CLOCK(Color.parseColor(C_L_BLUE), Color.parseColor(C_PURPLE), Color.parseColor(C_PURPLE), 25, 75, Position.BOTTOM, false, 120, 0, 10, Alignment.START, true, Style.GRADIENT),
        SECONDS(Color.parseColor(C_L_BLUE), Color.parseColor(C_TEAL), Color.parseColor(C_LIME), 25, 75, Position.TOP, false, 200, 0, 3, Alignment.START, true, Style.GRADIENT),
        WEEK_CLOCK(Color.parseColor(C_L_BLUE), Color.parseColor(C_LIME), Color.parseColor(C_RED), 28, 71, Position.BOTTOM, false, 120, 0, 10, Alignment.START, true, Style.SEGMENTS),
        BATTERYTEMP(Color.parseColor(C_L_BLUE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 5, 40, Position.RIGHT, false, 220, 0, 2, Alignment.START, true, Style.PLAIN, 100f, R.string.unit_temp),
        BATTERYTEMP_F(Color.parseColor(C_L_BLUE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 5, 40, Position.RIGHT, false, 220, 0, 2, Alignment.START, true, Style.PLAIN, 212f, R.string.unit_temp_f),
        TASKER(Color.parseColor(C_L_BLUE), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 15, 100, Position.TOP, true, 220, 0, 6, Alignment.START, true, Style.PLAIN),
        DECORATION(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_TEAL), 33, 66, Position.TOP, false, 160, 0, 24, Alignment.START, true, Style.SEGMENTS),
        MEDIA_PROGRESS(Color.parseColor(C_L_BLUE), Color.parseColor(C_L_BLUE), Color.parseColor(C_L_BLUE), 0, 100, Position.BOTTOM, false, 200, 0, 3, Alignment.START, true, Style.PLAIN, 100f, R.string.unit_percentage),
        DOWNLOAD_PROGRESS(Color.parseColor(C_PURPLE), Color.parseColor(C_PURPLE), Color.parseColor(C_PURPLE), 0, 100, Position.BOTTOM, false, 200, 0, 3, Alignment.START, true, Style.PLAIN, 100f, R.string.unit_percentage),
        /**
         * Base max 6 with no unit, while its default thresholds are 1 and 3.
         */
        THERMAL_STATE(Color.parseColor(C_TEAL), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 1, 3, Position.TOP, false, 200, 0, 3, Alignment.START, true, Style.SEGMENTS, 6f),
        BT_HEADPHONE_BATTERY(Color.parseColor(C_LIME), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 20, 80, Position.TOP, false, 200, 0, 3, Alignment.START, true, Style.PLAIN, 100f, R.string.unit_percentage),
        BT_BATTERY(Color.parseColor(C_BLUE), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 20, 80, Position.TOP, false, 200, 0, 3, Alignment.START, true, Style.PLAIN, 100f, R.string.unit_percentage),
        MOON_PHASE(Color.parseColor(C_TEAL), Color.parseColor(C_PURPLE), Color.parseColor(C_BLUE), 25, 75, Position.TOP, false, 200, 0, 3, Alignment.START, true, Style.GRADIENT, 100f, R.string.unit_percentage),
        DND_TIMEOUT(Color.parseColor(C_ORANGE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 15, 90, Position.TOP, false, 200, 0, 3, Alignment.START, true, Style.GRADIENT, 60f, R.string.unit_minutes),
        BATTERY_CYCLES(Color.parseColor(C_BLUE), Color.parseColor(C_RED), Color.parseColor(C_GREEN), 200, 800, Position.BOTTOM, false, 200, 0, 3, Alignment.START, true, Style.PLAIN, 1000f, R.string.unit_cycles),
        BATTERY_HEALTH(Color.parseColor(C_GREEN), Color.parseColor(C_GREEN), Color.parseColor(C_RED), 80, 95, Position.BOTTOM, false, 200, 0, 3, Alignment.START, true, Style.PLAIN, 100f, R.string.unit_percentage)
        ;

        private boolean defaultActive;
        private Position defaultPosition;
        private int defaultColor;
        private int defaultColorHigh;
        private int defaultColorlow;
        private int defaultLow;
        private int defaultHight;
        private int defaultAlpha;
        private int defaultThick;
        private int defaultOffset;
        private Alignment defaultAlignment;
        private boolean defaultNeverHide;
        private Style defaultStyle;
        private int defaultCornerRadius = 0;
        /**
         * -1 marks a type with no configurable base max; hasConfigurableBaseMax tests exactly this
         * value.
         */
        private float baseMax = -1;
        /**
         * Lower bound of the type's range. It is nonzero only for BAROMETER, whose int 800 is
         * widened to float here and widened again to double by getMin.
         */
        private float min = 0;
        /**
         * -1 means no unit. getUnitString treats any value that is not above 0 as no unit.
         */
        private int unitResource = -1;

        /**
         * Full form, used by BAROMETER alone: every default, plus base max, unit resource and
         * minimum.
         */
        Type(int defaultColor, int defaultColorHigh, int defaultColorlow, int defaultLow, int defaultHight, Position defaultPosition, boolean defaultActive, int defaultAlpha, int defaultOffset, int defaultThick, Alignment defaultAlignment, boolean defaultNeverHide, Style defaultStyle, float baseMax, int unitResource, int min) {
            this.defaultColor = defaultColor;
            this.defaultColorHigh = defaultColorHigh;
            this.defaultColorlow = defaultColorlow;
            this.defaultLow = defaultLow;
            this.defaultHight = defaultHight;
            this.defaultPosition = defaultPosition;
            this.defaultActive = defaultActive;
            this.defaultAlpha = defaultAlpha;
            this.defaultOffset = defaultOffset;
            this.defaultThick = defaultThick;
            this.defaultAlignment = defaultAlignment;
            this.defaultNeverHide = defaultNeverHide;
            this.defaultStyle = defaultStyle;
            this.baseMax = baseMax;
            this.unitResource = unitResource;
            this.min = min;
        }

        /**
         * For constants with a base max and a unit but no minimum; min and the corner radius keep
         * 0.
         */
        Type(int defaultColor, int defaultColorHigh, int defaultColorlow, int defaultLow, int defaultHight, Position defaultPosition, boolean defaultActive, int defaultAlpha, int defaultOffset, int defaultThick, Alignment defaultAlignment, boolean defaultNeverHide, Style defaultStyle, float baseMax, int unitResource) {
            this.defaultColor = defaultColor;
            this.defaultColorHigh = defaultColorHigh;
            this.defaultColorlow = defaultColorlow;
            this.defaultLow = defaultLow;
            this.defaultHight = defaultHight;
            this.defaultPosition = defaultPosition;
            this.defaultActive = defaultActive;
            this.defaultAlpha = defaultAlpha;
            this.defaultOffset = defaultOffset;
            this.defaultThick = defaultThick;
            this.defaultAlignment = defaultAlignment;
            this.defaultNeverHide = defaultNeverHide;
            this.defaultStyle = defaultStyle;
            this.baseMax = baseMax;
            this.unitResource = unitResource;
        }

        /**
         * Base max without a unit, so unitResource stays at its -1 initializer.
         */
        Type(int defaultColor, int defaultColorHigh, int defaultColorlow, int defaultLow, int defaultHight, Position defaultPosition, boolean defaultActive, int defaultAlpha, int defaultOffset, int defaultThick, Alignment defaultAlignment, boolean defaultNeverHide, Style defaultStyle, float baseMax) {
            this.defaultColor = defaultColor;
            this.defaultColorHigh = defaultColorHigh;
            this.defaultColorlow = defaultColorlow;
            this.defaultLow = defaultLow;
            this.defaultHight = defaultHight;
            this.defaultPosition = defaultPosition;
            this.defaultActive = defaultActive;
            this.defaultAlpha = defaultAlpha;
            this.defaultOffset = defaultOffset;
            this.defaultThick = defaultThick;
            this.defaultAlignment = defaultAlignment;
            this.defaultNeverHide = defaultNeverHide;
            this.defaultStyle = defaultStyle;
            this.baseMax = baseMax;
        }

        /**
         * Delegates with base max -1, so a type built this way has no configurable maximum and no
         * unit.
         */
        Type(int defaultColor, int defaultColorHigh, int defaultColorlow, int defaultLow, int defaultHight, Position defaultPosition, boolean defaultActive, int defaultAlpha, int defaultOffset, int defaultThick, Alignment defaultAlignment, boolean defaultNeverHide, Style defaultStyle) {
            this(defaultColor, defaultColorHigh, defaultColorlow, defaultLow, defaultHight, defaultPosition, defaultActive, defaultAlpha, defaultOffset, defaultThick, defaultAlignment, defaultNeverHide, defaultStyle, -1);
        }

        /**
         * Corner-radius form, used only by CORNER_RADIUS. baseMax and unitResource keep their -1
         * initializers, and min stays 0.
         */
        Type(int defaultColor, int defaultColorHigh, int defaultColorlow, int defaultLow, int defaultHight, Position defaultPosition, boolean defaultActive, int defaultAlpha, int defaultOffset, int defaultThick, Alignment defaultAlignment, boolean defaultNeverHide, Style defaultStyle, boolean withCornerRadius, int defaultCornerRadius) {
            this.defaultColor = defaultColor;
            this.defaultColorHigh = defaultColorHigh;
            this.defaultColorlow = defaultColorlow;
            this.defaultLow = defaultLow;
            this.defaultHight = defaultHight;
            this.defaultPosition = defaultPosition;
            this.defaultActive = defaultActive;
            this.defaultAlpha = defaultAlpha;
            this.defaultOffset = defaultOffset;
            this.defaultThick = defaultThick;
            this.defaultAlignment = defaultAlignment;
            this.defaultNeverHide = defaultNeverHide;
            this.defaultStyle = defaultStyle;
            this.defaultCornerRadius = defaultCornerRadius;
        }

        public int getDefaultColor() {
            return defaultColor;
        }
        public int getDefaultColorHigh() {
            return defaultColorHigh;
        }
        public int getDefaultColorlow() {
            return defaultColorlow;
        }
        public int getDefaultLow() {
            return defaultLow;
        }
        public int getDefaultHight() {
            return defaultHight;
        }
        public Position getDefaultPosition() {
            return defaultPosition;
        }
        public boolean isDefaultActive() {
            return defaultActive;
        }
        public int getDefaultAlpha() {
            return defaultAlpha;
        }
        public int getDefaultOffset() {
            return defaultOffset;
        }
        public int getDefaultThick() {
            return defaultThick;
        }
        public Alignment getDefaultAlignment() {
            return defaultAlignment;
        }
        public boolean isDefaultNeverHide() {
            return defaultNeverHide;
        }
        public Style getDefaultStyle() {
            return defaultStyle;
        }

        /**
         * Builds the resource name "settings_line_" plus the lowercased constant name, so
         * BATTERY_CYCLES looks up settings_line_battery_cycles. Any exception during lookup, such
         * as a missing resource, falls back to the lowercased name itself.
         */
        public String getName(Context context) {
            try {
                return context.getResources().getString(ResourceUtil.getResourceByName(R.string.class, "settings_line_"+this.toString().toLowerCase()));
            } catch (Exception e) {
                return this.name().toLowerCase();
            }
        }

        /**
         * Same lookup as getName with "_desc" appended; any failure returns an empty string, so
         * callers always get a non-null description.
         */
        public String getDesc(Context context) {
            try {
                return context.getResources().getString(ResourceUtil.getResourceByName(R.string.class, "settings_line_"+this.toString().toLowerCase()+"_desc"));
            } catch (Exception e) {
                return "";
            }
        }

        public int getDefaultCornerRadius() {
            return defaultCornerRadius;
        }

        /**
         * valueOf is case-sensitive, so only exact constant names match directly. A null or
         * unmatched name yields BATTERY, so stored settings never fail to parse into a type.
         */
        public static Type safeValueOf(String name) {
            if (name == null) return BATTERY;
            try {
                return Type.valueOf(name);

            } catch (IllegalArgumentException e) {
                // Map CPU_TEMP to the thermal state line.
                if ("CPU_TEMP".equalsIgnoreCase(name)) {
                    return Type.THERMAL_STATE;
                }
                return BATTERY;
            }
        }

        public float getBaseMax() {
            return baseMax;
        }

        /**
         * Static form used by Line.getBaseMax; passing null throws NullPointerException on the
         * field access.
         */
        public static float baseMaxOf(Type type) {
            return type.baseMax;
        }

        /**
         * False for every constant built without a trailing float, and for CORNER_RADIUS.
         */
        public boolean hasConfigurableBaseMax() {
            return baseMax != -1;
        }

        /**
         * Returned as double, widened from the float field; 0 for every type except BAROMETER.
         */
        public double getMin() {
            return min;
        }

        public int getUnitResource() {
            return unitResource;
        }

        /**
         * Returns false for exactly six kinds (DECORATION, BEDTIME, ALARM, CLOCK, CALLS and
         * MESSAGE) and true for all others.
         */
        public boolean isDataPointEnabled() {
            return this != Type.DECORATION && this != Type.BEDTIME && this != Type.ALARM && this != Type.CLOCK && this != Type.CALLS && this != Type.MESSAGE;
        }
    }

    /**
     * Drawing styles, each paired with a settings key constant and a fixed number.
     */
    public enum Style {
        PLAIN(0, Settings.KEY_SETTINGS_LINE_STYLE_PLAIN),
        GRADIENT(1, Settings.KEY_SETTINGS_LINE_STYLE_GRADIENT),
        SEGMENTS(2, Settings.KEY_SETTINGS_LINE_STYLE_SEGMENTS);

        private int value;
        private String key;

        Style(int value, String key) {
            this.value = value;
            this.key = key;
        }

        /**
         * Matches the exact constant name. A null or unknown name returns def instead of throwing,
         * so def decides the result for bad input.
         */
        public static Style safeValueOf(String name, Style def) {
            if (name == null) return def;
            try {
                return Style.valueOf(name);
            } catch (IllegalArgumentException e) {
                return def;
            }
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * The value numbers do not follow declaration order: TOP_NOTCH is declared third but has value
     * 4. As a result, ordinal() and value differ for TOP_NOTCH, RIGHT and BOTTOM.
     */
    public enum Position {
        LEFT(0, Settings.KEY_SETTINGS_LINE_LEFT),
        TOP(1, Settings.KEY_SETTINGS_LINE_TOP),
        TOP_NOTCH(4, Settings.KEY_SETTINGS_LINE_TOP_NOTCH),
        RIGHT(2, Settings.KEY_SETTINGS_LINE_RIGHT),
        BOTTOM(3, Settings.KEY_SETTINGS_LINE_BOTTOM);

        private int value;
        private String key;

        Position(int value, String key) {
            this.value = value;
            this.key = key;
        }

        /**
         * A null or unrecognized name returns def; matching is exact-case.
         */
        public static Position safeValueOf(String name, Position def) {
            if (name == null) return def;
            try {
                return Position.valueOf(name);
            } catch (IllegalArgumentException e) {
                return def;
            }
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Reuses the position keys: START shares KEY_SETTINGS_LINE_LEFT with Position.LEFT, CENTER
     * shares the TOP key and END the RIGHT key. getKey alone therefore doesn't tell an alignment
     * from a position.
     */
    public enum Alignment {
        START(0, Settings.KEY_SETTINGS_LINE_LEFT),
        CENTER(1, Settings.KEY_SETTINGS_LINE_TOP),
        END(2, Settings.KEY_SETTINGS_LINE_RIGHT);

        private int value;
        private String key;

        Alignment(int value, String key) {
            this.value = value;
            this.key = key;
        }

        /**
         * A null or unrecognized name returns def; matching is exact-case.
         */
        public static Alignment safeValueOf(String name, Alignment def) {
            if (name == null) return def;
            try {
                return Alignment.valueOf(name);
            } catch (IllegalArgumentException e) {
                return def;
            }
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Choices stored in a line's notchStrategy field, each paired with a settings key; a line
     * holds null here until one is set.
     */
    public enum NotchStrategy {

        AROUND(0, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY_AROUND),
        THROUGH(1, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY_THROUGH),
        PUNCH_HOLE_PIE(2, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY_PUNCH_HOLE_PIE);

        private int value;
        private String key;

        NotchStrategy(int value, String key) {
            this.value = value;
            this.key = key;
        }

        /**
         * A null or unrecognized name returns def; matching is exact-case.
         */
        public static NotchStrategy safeValueOf(String name, NotchStrategy def) {
            if (name == null) return def;
            try {
                return NotchStrategy.valueOf(name);
            } catch (IllegalArgumentException e) {
                return def;
            }
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Reads the unit from the line's type. Only a positive resource id is looked up, so the -1
     * default gives an empty string instead of a resource lookup failure.
     */
    public static String getUnitString(Context context, Line line) {
        if (line.getType().getUnitResource() > 0) {
            return context.getString(line.getType().getUnitResource());
        } else {
            return "";
        }
    }

    /**
     * Scales the line's max by its type's base max, rounds, and appends a space and the unit. For
     * DISCHARGING_SPEED with base max 1000 and max 0.5, this gives 500, a space, then the mA unit
     * string.
     */
    public static String getMaxString(Context context, Line line) {
        return Math.round(line.getMax() * line.getBaseMax()) + " " + getUnitString(context, line);
    }

    /**
     * Delegates to the type, so a line's scale always follows its current type; changing the type
     * with setType changes this value too.
     */
    public float getBaseMax() {
        return Type.baseMaxOf(type);
    }

    public String getDesc(Context context) {
        return getType().getDesc(context);
    }
    /**
     * A custom name that is non-blank after trimming wins; otherwise the type's localized name is
     * used. A blank custom name such as "  " counts as unset.
     */
    public String getName(Context context) {
        if (this.customName != null && !this.customName.trim().isEmpty()) {
            return this.customName.trim();
        }
        return getType().getName(context);
    }

    public int getAlpha() {
        return alpha;
    }

    public Type getType() {
        return type;
    }

    public Position getPosition() {
        return position;
    }

    public int getColor() {
        return color;
    }

    public int getColorHigh() {
        return colorHigh;
    }

    public int getColorLow() {
        return colorLow;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getMax() {
        return max;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorHigh(int colorHigh) {
        this.colorHigh = colorHigh;
    }

    public void setColorLow(int colorLow) {
        this.colorLow = colorLow;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getThick() {
        return thick;
    }

    public void setThick(int thick) {
        this.thick = thick;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isShadow() {
        return shadow;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Never returns null, because null is mapped to an empty string.
     */
    public String getCustomName() {
        return customName != null ? customName : "";
    }

    /**
     * Trims on the way in and stores null as an empty string, so getName's blank check sees the
     * same value getCustomName returns.
     */
    public void setCustomName(String customName) {
        this.customName = customName != null ? customName.trim() : "";
    }

    public boolean isNeverHide() {
        return neverHide;
    }

    public void setNeverHide(boolean neverHide) {
        this.neverHide = neverHide;
    }

    /**
     * Starts at 0; no constructor copies Type.getDefaultCornerRadius into it.
     */
    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public boolean isInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    /**
     * TOP_NOTCH counts as top, so code that branches on this treats notch lines like ordinary top
     * lines.
     */
    public boolean isPositionTop() {
        return position == Position.TOP || position == Position.TOP_NOTCH;
    }

    /**
     * False only for LEFT, RIGHT and a null position; a null position is also false for each
     * single-edge check here.
     */
    public boolean isPositionTopBottom() {
        return isPositionTop() || isPositionBottom();
    }
    public boolean isPositionBottom() {
        return position == Position.BOTTOM;
    }
    public boolean isPositionLeft() {
        return position == Position.LEFT;
    }
    public boolean isPositionRight() {
        return position == Position.RIGHT;
    }

    public void setNotchStrategy(NotchStrategy notchStrategy) {
        this.notchStrategy = notchStrategy;
    }

    public NotchStrategy getNotchStrategy() {
        return this.notchStrategy;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public float getNotchHorizontalOffset() {
        return notchHorizontalOffset;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setNotchHorizontalOffset(float notchOffset) {
        this.notchHorizontalOffset = notchOffset;
    }

    /**
     * Debug text with a subset of fields; min, offset, thick, maxWidth, alignment, custom name,
     * corner radius and the notch settings are not included.
     */
    @Override
    public String toString() {
        return "Line{" +
                "key=" + key +
                "removed=" + removed +
                ", active=" + active +
                ", type=" + type +
                ", position=" + position +
                ", color=" + color +
                ", colorHigh=" + colorHigh +
                ", colorLow=" + colorLow +
                ", high=" + high +
                ", low=" + low +
                ", max=" + max +
                ", alpha=" + alpha +
                ", style=" + style +
                '}';
    }
}
