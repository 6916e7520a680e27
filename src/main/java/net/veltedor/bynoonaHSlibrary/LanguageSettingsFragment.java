/*
 * Shows the app's preference screen in a custom font and watches the language setting. While the
 * fragment is resumed, a change to that key sets HomeActivity's restart flag and relaunches the
 * host activity. onResume also shows the display name of the current language as that preference's
 * summary.
 */
package net.veltedor.bynoonaHSlibrary;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import typeface.changer.core.FontHelper;

public class LanguageSettingsFragment extends PreferenceFragment {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		FontHelper afh = new FontHelper(getActivity());
		afh.applyFont(getActivity(), "fonts/JFFlatregular.ttf", true);
		// Created here, then registered only between onResume and onPause, so a change made while
		// the fragment is paused is never seen.
		languageListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals("HS.Locale.Helper.Selected.Language")) {
					HomeActivity.restartRequired = true;
					// Starting the host's own intent and then finishing it rebuilds the screen;
					// restartRequired stays set for HomeActivity to read.
					startActivity(getActivity().getIntent());
					getActivity().finish();
				}
			}
		};
	}

	private SharedPreferences.OnSharedPreferenceChangeListener languageListener;

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(languageListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(languageListener);
		// The summary is refreshed on each resume, so it matches the value saved before the
		// relaunch.
		Preference languagePreference = findPreference("HS.Locale.Helper.Selected.Language");
		String currentLanguage = getPreferenceScreen().getSharedPreferences().getString("HS.Locale.Helper.Selected.Language", "");
		String summaryTxt = "";
		switch (currentLanguage) {
		case "en":
			summaryTxt = "English";
			break;
		case "ar":
			summaryTxt = "العربية";
			break;
		// Any other stored value, including the empty default, returns here and leaves the summary
		// unchanged.
		default:
			return;
		}
		languagePreference.setSummary(summaryTxt);
	}
}
