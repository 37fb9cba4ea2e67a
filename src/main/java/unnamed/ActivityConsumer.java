/*
 * Adapts a FragmentActivity to the androidx Consumer interface. Each accepted value goes to one of
 * two static FragmentActivity methods, and kind picks which one.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

public final class ActivityConsumer implements Consumer {

    @Override
    public final void accept(Object t) {
        // kind 0 treats the value as a Configuration and every other kind treats it as an Intent,
        // so a value of the wrong type throws ClassCastException here.
        switch (this.kind) {
            case 0:
                FragmentActivity.e(activity, (Configuration) t);
                return;
            default:
                FragmentActivity.g(activity, (Intent) t);
        }
    }

    // Selects which handler accept() forwards to.
    public final int kind;
    public final FragmentActivity activity;

    public ActivityConsumer(FragmentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
