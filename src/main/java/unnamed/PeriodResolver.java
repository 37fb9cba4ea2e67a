package unnamed;

import com.fenvalix.inline.context.Settings;

/**
 * Resolves a period from kind. Kinds 0 to 3 are the current day, week, month and year, and kinds 4
 * to 7 are the previous ones.
 */
public final class PeriodResolver implements Settings.IPeriodResolver {
    public final int kind;
    public final Settings settings;

    public PeriodResolver(Settings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final String getPeriod() {
        int kind = this.kind;
        Settings settings = this.settings;
        switch (kind) {
            case 0:
                return Settings.currentDayPeriod(settings);
            case 1:
                return Settings.currentWeekPeriod(settings);
            case 2:
                return Settings.currentMonthPeriod(settings);
            case 3:
                return Settings.currentYearPeriod(settings);
            case 4:
                return Settings.previousDayPeriod(settings);
            case 5:
                return Settings.previousWeekPeriod(settings);
            case 6:
                return Settings.previousMonthPeriod(settings);
            // Any kind above 6, not just 7, resolves to the previous year.
            default:
                return Settings.previousYearPeriod(settings);
        }
    }
}
