package net.veltedor.bynoonaHSlibrary;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language chosen in the settings (en or ar) to a context.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "HS.Locale.Helper.Selected.Language";

    /**
     * Returns a context whose resources and layout direction follow the saved language; with none
     * saved, the context itself.
     */
    public static Context wrap(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, null);
        if (language == null) {
            return context;
        }
        Locale locale = new Locale(language);
        // This also changes the process-wide default locale, so formatting elsewhere in the
        // process follows the saved language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The given context is left unchanged; only the returned context uses the new locale.
        return context.createConfigurationContext(configuration);
    }
}
