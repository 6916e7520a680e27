/*
 * Checks that choosing Arabic in the language preference finishes SettingsActivity and marks
 * HomeActivity for a restart. It also checks that the screen rebuilt from the restart intent shows
 * Arabic text laid out right to left.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Finds the preference fragment in the settings container, then the language ListPreference by
     * its key.
     */
    private static ListPreference languagePreference(SettingsActivity activity) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
        return (ListPreference) fragment.findPreference("HS.Locale.Helper.Selected.Language");
    }

    @After
    public void resetHome() {
        // The flag is static, so clearing it keeps later tests from starting with a restart
        // pending.
        HomeActivity.restartRequired = false;
    }

    @Test
    public void choosingArabicRecreatesTheScreenInArabicRightToLeft() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen starts in English.
        assertEquals("Settings", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        // Changes the value directly, as a pick from the list would.
        languagePreference(activity).setValue("ar");

        assertTrue(activity.isFinishing());
        assertTrue(HomeActivity.restartRequired);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The new activity is built from the restart intent, as the system would launch it.
        SettingsActivity recreated = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("الإعدادات", ((Toolbar) recreated.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("العربية", languagePreference(recreated).getSummary().toString());
        // The decor view must be right to left, so more than the strings has to change.
        assertEquals(View.LAYOUT_DIRECTION_RTL, recreated.getWindow().getDecorView().getLayoutDirection());
    }
}
