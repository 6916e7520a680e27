/*
 * Exercises HomeActivity's home cards, its restart on resume, and the About dialog's links, email
 * button and WhatsApp buttons under Robolectric. Each test launches a fresh activity, clicks
 * views, and reads back the intents the activity started.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void launch() {
        // The flag is static and outlives a test, so it is cleared before setup resumes the
        // activity; otherwise the new activity could relaunch itself at once.
        HomeActivity.restartRequired = false;
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    /**
     * Takes the next intent from the shadow's queue, removing it, and gives null when none is
     * left.
     */
    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Clicking the About card must show a dialog, which is returned for further clicks.
     */
    private Dialog openAbout() {
        home.findViewById(R.id.card_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        return about;
    }

    @Test
    public void cardsOpenTheirScreensAndAboutOpensTheDialog() {
        // Cards and the screens they should open are paired by index.
        int[] cards = {R.id.card_books, R.id.card_tafreghat, R.id.card_brochures, R.id.card_articles, R.id.card_setting};
        Class<?>[] screens = {bookActivity.class, TafreghsActivity.class, BrochuresActivity.class, ArticlesActivity.class, SettingsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        openAbout();
        // About only opens a dialog and starts no activity.
        assertNull(nextStarted());
    }

    @Test
    public void restartRequiredRelaunchesHomeOnResume() {
        // The flag is set between pause and resume, so the resume is the first point that sees it.
        controller.pause();
        HomeActivity.restartRequired = true;
        controller.resume();
        // The resume must start a new HomeActivity, finish this one and clear the flag.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(HomeActivity.restartRequired);
    }

    @Test
    public void aboutLinksOpenTheirPagesAndCloseDismisses() {
        Dialog about = openAbout();
        // Links and the host suffix each one must open are paired by index; matching by suffix
        // also accepts subdomains.
        int[] links = {R.id.website, R.id.twitter, R.id.youtube, R.id.facebook, R.id.googleplus,
                R.id.flickr, R.id.blogger, R.id.tumblr, R.id.instagram, R.id.telegram};
        String[] pages = {"examplelibrary.example", "twitter.com", "youtube.com", "facebook.com", "plus.google.com",
                "flickr.com", "blogspot.com", "tumblr.com", "instagram.com", "telegram.me"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent page = nextStarted();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The full data string is used as the failure message.
            assertTrue(page.getDataString(), page.getData().getHost().endsWith(pages[i]));
        }
        about.findViewById(R.id.btn_close).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void emailOpensAChooserOrToastsWithoutAMailApp() {
        Dialog about = openAbout();
        about.findViewById(R.id.about_box_email).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a mailto intent addressed to the library's mailbox.
        assertEquals("mailto:info@examplelibrary.example", mail.getDataString());

        // With activity checking on, starting an intent that no app resolves fails. This second
        // click therefore runs as if no mail app were installed, and the activity must fall back
        // to a toast.
        shadowOf(home.getApplication()).checkActivities(true);
        about.findViewById(R.id.about_box_email).performClick();
        assertEquals(home.getString(R.string.about_box_no_email_clients_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappOpensOnlyWhereItResolves() throws Exception {
        Dialog about = openAbout();
        about.findViewById(R.id.about_box_whatsapp1).performClick();
        // Before any WhatsApp activity is registered, the first button starts nothing.
        assertNull(nextStarted());

        // Registers a WhatsApp activity that handles https VIEW links, so the button's intent can
        // resolve to it.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        ShadowPackageManager packageManager = shadowOf(home.getPackageManager());
        packageManager.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(whatsapp, filter);
        about.findViewById(R.id.about_box_whatsapp2).performClick();
        Intent chat = nextStarted();
        assertEquals("com.whatsapp", chat.getPackage());
        // The chat intent is bound to the WhatsApp package and opens an https send link with a
        // prefilled text parameter.
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=15550100002&text="));
    }
}
