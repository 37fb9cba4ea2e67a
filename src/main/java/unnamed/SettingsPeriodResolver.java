package unnamed;

import com.fenvalix.inline.context.Settings;

/**
 * Resolves a period label from kind: kinds 0 to 5 are the day-scoped step, daily mobile data and
 * use counters, and kinds 6 and 7 the billing-month mobile data counter.
 */
public final class SettingsPeriodResolver implements Settings.IPeriodResolver {
    public final int kind;
    public final Settings settings;

    public SettingsPeriodResolver(Settings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final String getPeriod() {
        Settings settings = this.settings;
        switch (kind) {
            case 0:
                return Settings.addStepPeriod(settings);
            case 1:
                return Settings.addDailyMobileDataUsePeriod(settings);
            case 2:
                return Settings.addUsePeriod(settings);
            case 3:
                return Settings.getDailyMobileDataUsePeriod(settings);
            case 4:
                return Settings.getStepPeriod(settings);
            case 5:
                return Settings.getUseAmountPeriod(settings);
            case 6:
                return Settings.addMobileDataUsePeriod(settings);
            // Any kind above 6, not just 7, resolves to the mobile data period.
            default:
                return Settings.getMobileDataUsePeriod(settings);
        }
    }
}
