/*
 * Base activity that hosts a PrefsFragment declared in its content layout under R.id.fragment and
 * forwards the fragment's preference accessors. Subclasses supply the layout, the preference XML,
 * an optional shared-preferences file name and onCreatePreference. The fragment calls
 * onCreatePreference once the activity exists, passing the bundle the activity stored in onCreate.
 * The accessors work only after setContentView has inflated the fragment.
 */
package com.fenvalix.inline;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.ui.PreferenceFragment;

public abstract class PreferenceActivity extends AppCompatActivity {
	
	private PrefsFragment getFragment() {
		// The fragment in the layout must be a PrefsFragment, or this cast throws.
		return (PrefsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	public static Bundle getSavedState(PreferenceActivity prefsActivity) {
		return prefsActivity.savedState;
	}

	abstract public int getPreferenceResource();

	abstract public int getContentLayout();
	
	/**
	 * Returning null keeps the default shared preferences file.
	 */
	public String getPreferenceName() {
		return null;
	}

	public static class PrefsFragment extends PreferenceFragment {

		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			PreferenceActivity activity = ((PreferenceActivity)getActivity());
			// Runs after this fragment's onCreate has inflated the preferences, so findPreference
			// works inside onCreatePreference.
			activity.onCreatePreference(PreferenceActivity.getSavedState(activity));
		}

		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Logger.logInfo("fragment onCreate");
			
			PreferenceActivity activity = ((PreferenceActivity)getActivity());
			Logger.logInfo("pref name "+activity.getPreferenceName());
			// The file name and mode must be set before addPreferencesFromResource so the inflated
			// preferences bind to that file.
			if (activity.getPreferenceName() != null) {
				PreferenceManager manager = getPreferenceManager();
				manager.setSharedPreferencesName(activity.getPreferenceName());
				manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
			}
			addPreferencesFromResource(activity.getPreferenceResource());
		}
		
	}
		
	private Bundle savedState;
	
	public Preference findPreference(CharSequence key) {
		return getFragment().findPreference(key);
	}
	
	public ListView getListView() {
		return getFragment().getListView();
	}
	
	public PreferenceManager getPreferenceManager() {
		return getFragment().getPreferenceManager();
	}
	
	public PreferenceScreen getPreferenceScreen() {
		return getFragment().getPreferenceScreen();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before setContentView because the fragment inflated there reads it later through
		// getSavedState.
		this.savedState = savedInstanceState;
		Logger.logInfo("Before setContentView");
		setContentView(getContentLayout());
		Logger.logInfo("After setContentView");
	}

	public abstract void onCreatePreference(Bundle savedInstanceState);
	
}
