// Stands in for the PDF viewer SDK's ViewerUtils: the user's viewer settings, kept in the default shared preferences.
package com.soldebex.pdf.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class ViewerUtils {

    public static boolean getCopyAnnotatedTextToNote(Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_copy_annotated_text_to_note", defaultValue);
    }

    public static boolean getStylusAsPen(Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_stylus_as_pen", defaultValue);
    }

    public static boolean getInkSmoothingEnabled(Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_ink_smoothing_enabled", defaultValue);
    }

    public static String getToolSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_tool_settings", null);
    }

    public static boolean getAutoSelectAnnotation(Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_auto_select_annotation", defaultValue);
    }
}
