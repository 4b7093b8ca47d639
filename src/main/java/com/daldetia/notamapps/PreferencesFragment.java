/*
 * Shows the settings screen from the preferences XML and keeps each list preference's summary
 * showing the label of the chosen entry. onCreatePreferences sets both summaries from the stored
 * values, and while the fragment is resumed a listener updates them whenever either value changes.
 * The stored values are indexes, kept as strings, into the colour_opts and text_opts arrays.
 */
package com.daldetia.notamapps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * findPreference looks the list preferences up by these strings, so they must match the keys
     * in the XML.
     */
    public static final String PREF_KEY_TEXT_SIZE_LIST = "pref_key_text_size_list";
    public static final String PREF_KEY_COLOUR_MODE_LIST = "pref_key_colour_mode_list";

    public static PreferencesFragment newInstance() {
        return new PreferencesFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Sets the activity's theme before the preferences are inflated.
        getActivity().setTheme( R.style.MyPreferenceTheme );
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        // "0" and "2" are the defaults when nothing is stored. For example, a stored "1" shows
        // colourModes[1] as the summary. Each value must parse as an int that falls inside its
        // array.
        String colorsPref = prefs.getString(PreferencesFragment.PREF_KEY_COLOUR_MODE_LIST, "0");
        String textsPref = prefs.getString(PreferencesFragment.PREF_KEY_TEXT_SIZE_LIST, "2");

        Preference preference = findPreference(PREF_KEY_COLOUR_MODE_LIST);
        String[] colourModes = getResources().getStringArray(R.array.colour_opts);
        preference.setSummary(colourModes[Integer.parseInt(colorsPref)]);

        preference = findPreference(PREF_KEY_TEXT_SIZE_LIST);
        String[] textModes = getResources().getStringArray(R.array.text_opts);
        preference.setSummary(textModes[Integer.parseInt(textsPref)]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listen for preference changes while visible
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only these two keys change a summary, and changes to any other key are ignored. The two
        // checks are independent of each other.
        if (key.equals(PREF_KEY_COLOUR_MODE_LIST)) {
            Preference preference = findPreference(key);
            String[] colourModes = getResources().getStringArray(R.array.colour_opts);
            int result = Integer.parseInt(sharedPreferences.getString(key, "0"));
            preference.setSummary(colourModes[result]);
        }

        if (key.equals(PREF_KEY_TEXT_SIZE_LIST)) {
            Preference preference = findPreference(key);
            String[] textModes = getResources().getStringArray(R.array.text_opts);
            // "2" is used if the value has been removed, matching the default in
            // onCreatePreferences.
            int result = Integer.parseInt(sharedPreferences.getString(key, "2"));
            preference.setSummary(textModes[result]);
        }
    }
}
