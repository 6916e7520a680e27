/*
 * A single JUnit method does the whole run. It waits on the splash, builds HomeActivity from any
 * intent the splash started, draws that screen's decor view into a bitmap, and walks the view tree
 * for text.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (start.sh): runs the app in its Robolectric host from splashActivity against the catalogue
 * at -Dcatalogue=URL, through the catalogue load to the screen it reaches, saves a screenshot of that screen and
 * prints what it shows. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dcatalogue the value is null, and putString with null removes the setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("catalogue_base_url", System.getProperty("catalogue")).commit();
        splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
        // 3000 passes of 10 ms allow about 30 s for the catalogue load.
        for (int i = 0; i < 3000 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity screen = splash;
        if (next != null) {
            // The started intent builds HomeActivity. If the splash started nothing, the splash
            // itself is captured.
            screen = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (screenshot " + png.getAbsolutePath() + ")");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty TextViews print, which includes subclasses such as buttons.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
