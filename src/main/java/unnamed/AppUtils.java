/*
 * Static helpers that wrap single framework or library calls (arithmetic, billing result building,
 * string joining, resource closing) and set up a shared keyboard-hiding focus listener for a group
 * of text fields. Each method stands alone and keeps no state between calls.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzfx;
import com.fenvalix.inline.LineTileService;

import java.util.concurrent.ExecutorService;

public abstract class AppUtils {
    /**
     * The first argument goes through zzfx.zzy before the plain int additions, and the sum wraps
     * on overflow like any Java int.
     */
    public static int sumOfThree(int a, int b, int c) {
        return zzfx.zzy(a) + b + c;
    }

    /**
     * Same as sumOfThree with one more addend; only the first argument is passed through zzfx.zzy.
     */
    public static int sumOfFour(int a, int b, int c, int d) {
        return zzfx.zzy(a) + b + c + d;
    }

    public static Context contextOf(LineTileService service) {
        return service.getApplicationContext();
    }

    /**
     * Builds a BillingResult that carries the given response code and debug message.
     */
    public static BillingResult buildBillingResult(int responseCode, String debugMessage) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(responseCode);
        builder.setDebugMessage(debugMessage);
        return builder.build();
    }

    /**
     * Evaluates value.getClass() before building the exception, so a null value throws
     * NullPointerException instead.
     */
    public static ClassCastException newClassCastException(Object value) {
        value.getClass();
        return new ClassCastException();
    }

    /**
     * The text comes first and the number second, so ("n", 5) gives "n5".
     */
    public static String concatIntAndString(int number, String text) {
        return new StringBuilder(text).append(number).toString();
    }

    /**
     * The caller's builder is changed in place: the label stays appended after the call, and its
     * full contents are returned.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(recyclerView.exceptionLabel());
        return builder.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Changes the given builder, then returns all of its contents, including anything it held
     * before the call.
     */
    public static String appendBoth(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    /**
     * A non-null argument is released through close(); null matches none of the instanceof checks
     * and ends in IllegalArgumentException.
     */
    public static void closeResource(AutoCloseable autoCloseable) throws Exception {
        if (autoCloseable instanceof AutoCloseable) {
            autoCloseable.close();
        } else if (autoCloseable instanceof ExecutorService) {
            TimeUtils.shutdownAndAwaitTermination((ExecutorService) autoCloseable);
        } else if (autoCloseable instanceof TypedArray) {
            ((TypedArray) autoCloseable).recycle();
        } else if (autoCloseable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) autoCloseable).release();
        } else if (autoCloseable instanceof MediaDrm) {
            ((MediaDrm) autoCloseable).release();
        } else if (autoCloseable instanceof DrmManagerClient) {
            ((DrmManagerClient) autoCloseable).release();
        } else {
            if (!(autoCloseable instanceof ContentProviderClient)) {
                throw new IllegalArgumentException();
            }
            ((ContentProviderClient) autoCloseable).release();
        }
    }

    /**
     * Every field shares one FocusClearListener, so the keyboard is hidden only when focus leaves
     * the whole group, not when it moves between fields. The early return on an empty array also
     * keeps the code from reading index 0.
     */
    public static void setupFocusHideKeyboard(EditText... editTexts) {
        if (editTexts.length == 0) {
            return;
        }
        FocusClearListener focusListener = new FocusClearListener(editTexts);
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener(focusListener);
        }

        // A RunnableAdapter of kind 5, targeting the first field, is posted to that field's queue
        // with a 100 ms delay.
        View firstEditText = editTexts[0];
        //noinspection MagicNumber
        firstEditText.postDelayed(new RunnableAdapter(firstEditText, 5), 100L);
    }
}
