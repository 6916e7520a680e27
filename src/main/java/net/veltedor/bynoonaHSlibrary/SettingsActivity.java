/*
 * Settings screen: shows a toolbar with an up arrow and places the language settings fragment into
 * its container.
 */
package net.veltedor.bynoonaHSlibrary;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * The settings screen: hosts LanguageSettingsFragment.
 */
public class SettingsActivity extends HSAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new LanguageSettingsFragment())
                    .commit();
        }
    }
}
