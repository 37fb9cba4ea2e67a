/*
 * Decides whether paid features stay locked, unlocking them when a key package shares this app's
 * signing certificate or a pro purchase exists. One shared instance caches the result; init must
 * supply a Context before isLocked or reevaluate runs.
 */
package com.fenvalix.inline.license;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvalix.inline.billing.BillingManager;

public class License {

    private static final License INSTANCE = new License();

    public static final String KEY_PACKAGE = "com.fenvalix.inline.full.key";


    private boolean isLocked = true;

    private Context context;
    private boolean init = false;

    static public License getInstance() {
        return INSTANCE;
    }
    public void init(Context context) {
        this.context = context;

    }

    public boolean isLocked() {

        // Only the first call checks; later calls return the cached flag until reevaluate runs
        // again.
        if (!init) {
            reevaluate();
        }
        return isLocked;

    }

    public void reevaluate() {

        // A key package that is not installed yields a non-match, so it counts as absent.
        boolean yes = context.getPackageManager().checkSignatures(context.getPackageName(), KEY_PACKAGE) == PackageManager.SIGNATURE_MATCH;
        boolean withKey = yes;
        boolean inAppPro = BillingManager.getInstance(context).isProPurchased();
        isLocked = !(withKey || inAppPro);
        init = true;

    }
}
