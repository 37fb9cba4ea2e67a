package com.fenvalix.inline.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * AndroidX fragment that shows a framework android.preference screen in a ListView, for
 * activities built on AppCompat. Preferences inflated in onCreate (after the shared preferences
 * name is set on getPreferenceManager()) are bound to the list as soon as it exists; the screen's
 * adapter follows later additions and removals, and a tap on a row is the preference's click.
 */
public class PreferenceFragment extends Fragment {

    // Request codes the preferences may use for their own activities start here, as in the
    // framework's fragment.
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /**
     * Inflates the XML into this fragment's screen, adding to what it already holds.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
        bindPreferences();
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public ListView getListView() {
        return listView;
    }

    private void bindPreferences() {
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }
}
