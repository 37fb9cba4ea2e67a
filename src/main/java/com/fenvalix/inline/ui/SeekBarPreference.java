package com.fenvalix.inline.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Preference with a seek bar under its title. Its int value is stored under its key in the
 * preference's shared preferences. The XML gives the range with android:min (default 0) and
 * android:max (default 100, as for a SeekBar), and the initial value with android:defaultValue.
 * A move of the bar is offered to the OnPreferenceChangeListener as an Integer and stored only if
 * the listener accepts it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    // obtainStyledAttributes needs the attribute ids in ascending order.
    private static final int[] RANGE_ATTRS = {android.R.attr.max, android.R.attr.min};

    private final int min;
    private final int max;
    private int currentValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, RANGE_ATTRS);
        max = a.getInt(0, 100);
        min = a.getInt(1, 0);
        a.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, min);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        currentValue = restorePersistedValue ? getPersistedInt(currentValue) : (Integer) defaultValue;
    }

    /**
     * The framework's row (title and summary) with the seek bar below it.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setId(android.R.id.progress);
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * List rows are reused between seek bar preferences, so range, position and listener are set
     * on every bind.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(android.R.id.progress);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(max - min);
        seekBar.setProgress(currentValue - min);
        seekBar.setEnabled(isEnabled());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int value = progress + min;
            if (callChangeListener(value)) {
                store(value);
            } else {
                seekBar.setProgress(currentValue - min);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Stores the value and moves the shown bar to it, without asking the change listener.
     */
    public void setCurrentValue(int value) {
        store(value);
        notifyChanged();
    }

    /**
     * Sets the value as a user's move would: the change listener is asked first.
     */
    public void setCurrentValueAndInvokeListener(int value) {
        if (callChangeListener(value)) {
            setCurrentValue(value);
        }
    }

    // The bar is not rebound here, so a drag in progress is not interrupted.
    private void store(int value) {
        currentValue = value;
        persistInt(value);
    }
}
