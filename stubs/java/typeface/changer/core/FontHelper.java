// Stands in for the typeface-changer library's FontHelper: sets an asset typeface on the TextViews of an activity.
package typeface.changer.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

    private final Context context;

    public FontHelper(Context context) {
        this.context = context;
    }

    /**
     * Sets the typeface read from the asset at fontPath on the TextViews of the activity's views,
     * all the way down when recursive, else only those directly in its content view.
     */
    public void applyFont(Activity activity, String fontPath, boolean recursive) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        View root = recursive ? activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
        apply((ViewGroup) root, typeface, recursive);
    }

    private void apply(ViewGroup group, Typeface typeface, boolean recursive) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (recursive && child instanceof ViewGroup) {
                apply((ViewGroup) child, typeface, true);
            }
        }
    }
}
