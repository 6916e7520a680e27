/*
 * Seeds one catalogue of five items in each of four kinds, with item 3 marked downloaded and
 * backed by an empty file on disk, then drives each shelf activity through Robolectric by clicking
 * inside its rows. Helpers find rows by their title text, click a button inside a row, and take
 * the next started activity or service from the shadow. Taking an intent removes it from the
 * queue, so each check sees only the starts that came after the previous one. assertFilterChain
 * narrows the list step by step and leaves only item 1 listed and favourited, which is why later
 * steps in each test act on TITLES[0].
 */
package net.veltedor.bynoonaHSlibrary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.ArticleManager;
import net.veltedor.bynoonaHSlibrary.data.Attachment;
import net.veltedor.bynoonaHSlibrary.data.Book;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.BookRepository;
import net.veltedor.bynoonaHSlibrary.data.Brochure;
import net.veltedor.bynoonaHSlibrary.data.BrochureRepository;
import net.veltedor.bynoonaHSlibrary.data.Issue;
import net.veltedor.bynoonaHSlibrary.data.Section;
import net.veltedor.bynoonaHSlibrary.data.SectionRepository;
import net.veltedor.bynoonaHSlibrary.data.Tafregh;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.TafreghRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.realm.RealmList;

/**
 * The four shelves on the same catalogue: five items of each kind, item 3 downloaded. The shared
 * flow is tested on Brochures; the other shelves test their own query, extras and branches.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    // Newest first: items 1, 2, 3, 5, 4. Scholar A drops 5, section Fiqh drops 4, "prayer" drops 3.
    private static final String[] TITLES = {"prayer guide", "prayer times", "fasting rules", "prayer night", "prayer call"};
    private static final String[] SCHOLARS = {"Sheikh A", "Sheikh A", "Sheikh A", "Sheikh A", "Sheikh B"};
    /**
     * Days before now for items 1 to 5. The gaps set both the newest-first order and which rows
     * carry the new marker: one day old does, forty days old doesn't.
     */
    private static final int[] DAYS_AGO = {1, 3, 5, 40, 20};
    /**
     * Base of every seeded file URL: item n's file is FILES + n + ".pdf", which the download and
     * open checks rebuild from the id.
     */
    private static final String FILES = "http://127.0.0.1:9/files/";
    /**
     * Literal action and extra names that the sent intents are checked against: START on
     * downloads, REMOVE on confirmed deletes, and CONFIG for the viewer settings.
     */
    private static final String START = "net.veltedor.bynoonaHSlibrary.action.download.startforground";
    private static final String REMOVE = "net.veltedor.bynoonaHSlibrary.action.download.remove.startforground";
    private static final String CONFIG = "net.veltedor.bynoonaHSlibrary.extra.viewer.config";

    /**
     * Path of the one file on disk. All four kinds point their item 3 at it, and the open and
     * share checks expect it.
     */
    private String localFile;

    /**
     * Runs before each test. It prepares the provider and storage that opening and sharing need,
     * creates item 3's file, then writes two sections and five items of each kind through the
     * app's own repositories.
     */
    @Before
    public void seedCatalogue() throws Exception {
        // Android creates the manifest's providers at start; Robolectric leaves Picasso's to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "net.veltedor.bynoonaHSlibrary.com.squareup.picasso");
        // As on a device, Downloads lies under the external storage root that the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider keeps the roots of the first test that used it in a static cache; each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so setAccessible opens it and get(null) reads the
        // class-level map.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The file goes in the brochures folder under the app's download directory. mkdirs creates
        // any missing parents, and the tests only need the file to exist, so it stays empty.
        File file = new File(DownloadUtils.getDownloadDirectory(RuntimeEnvironment.getApplication()) + StoragePaths.brochuresDir + "3.pdf");
        file.getParentFile().mkdirs();
        file.createNewFile();
        localFile = file.getPath();

        SectionRepository sections = new SectionRepository();
        BookRepository books = new BookRepository();
        ArticleManager articles = new ArticleManager();
        BrochureRepository brochures = new BrochureRepository();
        TafreghRepository tafreghs = new TafreghRepository();
        sections.open();
        books.open();
        articles.openRealm();
        brochures.open();
        tafreghs.open();
        // Item 4 alone is filed under Aqeedah and every other item under Fiqh, which lets the
        // section filter drop exactly item 4.
        Section fiqh = new Section(1, "Fiqh", "", 0);
        Section aqeedah = new Section(2, "Aqeedah", "", 1);
        sections.saveSection(fiqh);
        sections.saveSection(aqeedah);

        for (int i = 0; i < 5; i++) {
            String id = String.valueOf(i + 1);
            // Only index 2, item 3, is downloaded. The others get a null path, so their covers
            // open the remote URL and sharing them starts nothing.
            boolean downloaded = i == 2;
            RealmList<Section> in = new RealmList<>();
            in.add(i == 3 ? aqeedah : fiqh);
            // The product is taken in long. Item 4's 40 days is 40 × 86,400,000 = 3,456,000,000
            // ms, which is above int's maximum of 2,147,483,647.
            Date date = new Date(System.currentTimeMillis() - DAYS_AGO[i] * 86400000L);
            String cover = "http://127.0.0.1:9/covers/" + id + ".jpg";
            // Every kind gets the same URL, so one set of download and open checks fits all four
            // shelves.
            String url = FILES + id + ".pdf";

            // Each kind keeps its downloaded flag, file path and favourite mark in a companion
            // record keyed by the item id. The blocks differ only in those types and in the size
            // (10, 20 or 30 plus the index), which the download checks read back as progressMax.
            Attachment attachment = new Attachment(id);
            attachment.setDownloaded(downloaded);
            attachment.setFilePath(downloaded ? localFile : null);
            books.saveBook(new Issue(id, "ebook", TITLES[i], SCHOLARS[i], in, date, date, cover, url, 10 + i, attachment));

            Book book = new Book(id);
            book.setDownloaded(downloaded);
            book.setFilePath(downloaded ? localFile : null);
            articles.insertArticle(new Article(id, "article", TITLES[i], SCHOLARS[i], in, date, date, url, book));

            BookAuxiliary bookAux = new BookAuxiliary(id);
            bookAux.setDownloaded(downloaded);
            bookAux.setPath(downloaded ? localFile : null);
            brochures.saveBrochure(new Brochure(id, "brochure", TITLES[i], SCHOLARS[i], in, date, date, cover, url, 20 + i, bookAux));

            TafreghAuxiliary tafreghAux = new TafreghAuxiliary(id);
            tafreghAux.setDownloaded(downloaded);
            tafreghAux.setPath(downloaded ? localFile : null);
            tafreghs.saveTafregh(new Tafregh(id, "tafregh", TITLES[i], SCHOLARS[i], in, date, date, cover, url, 30 + i, tafreghAux));
        }
    }

    /**
     * Runs the filter chain on brochures, then recreates the activity and checks that the list and
     * every filter come back as they were left.
     */
    @Test
    public void brochuresFiltersCombineAndSurviveRecreation() {
        ActivityController<BrochuresActivity> controller = launch(BrochuresActivity.class);
        Activity activity = controller.get();
        // Item 1 is one day old and shows the new marker; item 4 is forty days old and doesn't.
        assertEquals(View.VISIBLE, row(activity, TITLES[0]).findViewById(R.id.shelfview_new).getVisibility());
        assertEquals(View.GONE, row(activity, TITLES[3]).findViewById(R.id.shelfview_new).getVisibility());
        assertFilterChain(activity);

        // recreate() destroys and rebuilds the activity as a configuration change does, handing
        // the new instance the old one's saved state.
        controller.recreate();
        idle();
        BrochuresActivity recreated = controller.get();
        // Only item 1 remains, the result of Sheikh A, Fiqh, Prayer and favourites-only all being
        // restored.
        assertEquals(asList(TITLES[0]), titles(recreated));
        // The expanded search hides the toolbar's spinners from the view tree; the activity keeps them.
        assertEquals(1, recreated.shaikhSpinner.getSelectedItemPosition());
        assertEquals(1, recreated.sectionSpinner.getSelectedItemPosition());
        assertEquals("Prayer", searchView(recreated).getQuery().toString());
        assertTrue(toolbar(recreated).getMenu().findItem(R.id.action_hs_favorite).isChecked());
    }

    /**
     * Toggling twice checks both directions against the stored record, not just the button, and
     * checks that each toast names the item.
     */
    @Test
    public void brochuresFavouriteTogglesTheStoredMark() {
        Activity activity = launch(BrochuresActivity.class).get();
        // A separate repository reads the store that the shelf writes to, so these asserts see
        // what was persisted.
        BookAuxiliaryRepository store = new BookAuxiliaryRepository();
        store.open();

        click(activity, TITLES[1], R.id.btn_favorite);
        assertTrue(store.findById("2").isFavorite());
        assertEquals(TITLES[1] + ": Added to favourites", ShadowToast.getTextOfLatestToast());

        click(activity, TITLES[1], R.id.btn_favorite);
        assertFalse(store.findById("2").isFavorite());
        assertEquals(TITLES[1] + ": Removed from favourites", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers the row actions that leave the shelf. Download starts the service, delete asks first,
     * share sends a content URI for a downloaded item only, and the cover opens a local or remote
     * file with different viewer configs.
     */
    @Test
    public void brochuresDownloadDeleteShareAndOpen() {
        Activity activity = launch(BrochuresActivity.class).get();
        LibraryApp app = (LibraryApp) activity.getApplication();

        Intent download = download(activity, TITLES[0]);
        assertDownloadExtras(download, "1", "brochure", 20);

        // Delete asks for confirmation: nothing starts until the dialog's OK is pressed, and then
        // the remove intent carries id "3".
        click(activity, TITLES[2], R.id.btn_delete);
        assertNull(shadowOf(activity).getNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_box_btn_ok).performClick();
        Intent remove = shadowOf(activity).getNextStartedService();
        assertEquals(REMOVE, remove.getAction());
        assertEquals("3", remove.getStringExtra("ID"));

        // Registers one activity that answers ACTION_SEND for PDFs, so sharing a downloaded item
        // has a target to offer in the chooser.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, mail);
        // Item 1 has no local file, so sharing it starts nothing.
        click(activity, TITLES[0], R.id.btn_share);
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, TITLES[2], R.id.btn_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent. Its stream is a content URI from the app's
        // FileProvider authority, not a file URI.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("net.veltedor.bynoonaHSlibrary.provider", shared.getAuthority());

        // A downloaded item opens its file URI with viewerConfig; a remote item opens its URL with
        // onlineViewerConfig.
        click(activity, TITLES[2], R.id.book_cover);
        assertOpened(activity, Uri.fromFile(new File(localFile)), app.viewerConfig);
        click(activity, TITLES[0], R.id.book_cover);
        assertOpened(activity, Uri.parse(FILES + "1.pdf"), app.onlineViewerConfig);
    }

    /**
     * Like brochures, but opening a remote cover on the books shelf goes through a confirmation
     * dialog whose checkbox is remembered.
     */
    @Test
    public void booksShelfQueryExtrasInfoAndOpenInfoDialog() {
        Activity activity = launch(bookActivity.class).get();
        LibraryApp app = (LibraryApp) activity.getApplication();
        // Item 3 is opened first because the chain below ends with only item 1 listed.
        click(activity, TITLES[2], R.id.book_cover);
        assertOpened(activity, Uri.fromFile(new File(localFile)), app.viewerConfig);
        assertFilterChain(activity);
        assertDownloadExtras(download(activity, TITLES[0]), "1", "ebook", 10);
        assertInfo(activity, bDetailActivity.class);

        // On this shelf a remote cover shows a dialog and starts nothing until OK is pressed.
        click(activity, TITLES[0], R.id.book_cover);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((CheckBox) dialog.findViewById(R.id.open_box_checkbox)).setChecked(true);
        dialog.findViewById(R.id.open_box_btn_ok).performClick();
        // Books open the remote URL with offlineViewerConfig, not the onlineViewerConfig used by
        // the brochures shelf.
        assertOpened(activity, Uri.parse(FILES + "1.pdf"), app.offlineViewerConfig);

        // "Don't show again" is remembered: the next remote cover opens at once.
        click(activity, TITLES[0], R.id.book_cover);
        // The latest dialog is still the same instance, so the second click built no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertOpened(activity, Uri.parse(FILES + "1.pdf"), app.offlineViewerConfig);
    }

    @Test
    public void articlesShelfQueryExtrasInfoAndRemoteCover() {
        Activity activity = launch(ArticlesActivity.class).get();
        assertFilterChain(activity);
        // Articles carry no size in the seed, and the shelf is expected to send progressMax 100.
        assertDownloadExtras(download(activity, TITLES[0]), "1", "article", 100);
        assertInfo(activity, aDetailActivity.class);
        // Articles show no dialog: the remote cover opens at once, with offlineViewerConfig.
        click(activity, TITLES[0], R.id.book_cover);
        assertOpened(activity, Uri.parse(FILES + "1.pdf"), ((LibraryApp) activity.getApplication()).offlineViewerConfig);
    }

    @Test
    public void tafreghatShelfQueryExtrasAndInfo() {
        Activity activity = launch(TafreghsActivity.class).get();
        assertFilterChain(activity);
        // Tafregh sizes are 30 plus the index, so item 1 sends progressMax 30.
        assertDownloadExtras(download(activity, TITLES[0]), "1", "tafregh", 30);
        assertInfo(activity, tDetailActivity.class);
    }

    // All rows newest first, then scholar, section, search text and favourites each narrow them.
    private void assertFilterChain(Activity activity) {
        assertEquals(asList(TITLES[0], TITLES[1], TITLES[2], TITLES[4], TITLES[3]), titles(activity));
        // Spinner positions index the adapter's entries; here position 1 is expected to pick
        // Sheikh A and then Fiqh.
        select(activity, R.id.hs_shaikh_spinner, 1);
        assertEquals(asList(TITLES[0], TITLES[1], TITLES[2], TITLES[3]), titles(activity));
        select(activity, R.id.hs_section_spinner, 1);
        assertEquals(asList(TITLES[0], TITLES[1], TITLES[2]), titles(activity));
        // The query has a capital P while the titles are lower case, so this step expects the
        // search to ignore case. Passing false means the query is not submitted, so only the text
        // change drives the filter.
        searchView(activity).setQuery("Prayer", false);
        idle();
        assertEquals(asList(TITLES[0], TITLES[1]), titles(activity));
        // Favourites the only row that will survive, then turns on the favourites menu item so
        // that the list keeps just that row.
        click(activity, TITLES[0], R.id.btn_favorite);
        toolbar(activity).getMenu().performIdentifierAction(R.id.action_hs_favorite, 0);
        idle();
        assertEquals(asList(TITLES[0]), titles(activity));
    }

    // Clicks download, checks the permission is asked first, grants it and returns the service intent.
    private static Intent download(Activity activity, String title) {
        click(activity, title, R.id.btn_download);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(request.requestedPermissions));
        // No service starts while the permission request is pending.
        assertNull(shadowOf(activity).getNextStartedService());
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow only records the request, so the test grants the permission and delivers the
        // result itself, as the system would after the user answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Drops any activity starts queued so far, so the caller's next getNextStartedActivity
        // sees only what happens afterwards.
        shadowOf(activity).clearNextStartedActivities();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(START, service.getAction());
        return service;
    }

    /**
     * Checks every extra on the download intent. The expected title is looked up from the id, so
     * id "1" maps to TITLES[0].
     */
    private static void assertDownloadExtras(Intent service, String id, String type, int progressMax) {
        assertEquals(id, service.getStringExtra("ID"));
        assertEquals(type, service.getStringExtra("NType"));
        assertEquals(progressMax, service.getIntExtra("progressMax", -1));
        assertEquals(FILES + id + ".pdf", service.getStringExtra("URL"));
        assertEquals(id + ".pdf", service.getStringExtra("fileName"));
        // dirPath is the download root alone, not the per-kind folder the seeded file sits in.
        assertEquals(DownloadUtils.getDownloadDirectory(RuntimeEnvironment.getApplication()), service.getStringExtra("dirPath"));
        assertEquals(TITLES[Integer.parseInt(id) - 1], service.getStringExtra("title"));
    }

    /**
     * Clicks item 1's info button and checks that the given detail activity starts with item 1's
     * id and title, so item 1 must still be listed.
     */
    private static void assertInfo(Activity activity, Class<?> detail) {
        click(activity, TITLES[0], R.id.btn_info);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("bookId"));
        assertEquals(TITLES[0], intent.getStringExtra("bookTitle"));
    }

    /**
     * assertSame compares identity: the shelf must pass the app's own config object, not an equal
     * copy.
     */
    private static void assertOpened(Activity activity, Uri uri, Object config) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HsDocumentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getData());
        assertSame(config, intent.getParcelableExtra(CONFIG));
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Idling afterwards runs
     * what it posted to the main looper before the first check.
     */
    private static <T extends Activity> ActivityController<T> launch(Class<T> shelf) {
        ActivityController<T> controller = Robolectric.buildActivity(shelf).setup();
        idle();
        return controller;
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates are in place before a check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.hsToolbar);
    }

    private static SearchView searchView(Activity activity) {
        // The search box is the action view of the toolbar's search menu item, found through the
        // menu rather than by view id.
        return (SearchView) toolbar(activity).getMenu().findItem(R.id.action_hs_search).getActionView();
    }

    private static AdapterView<?> spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void select(Activity activity, int spinnerId, int position) {
        spinner(activity, spinnerId).setSelection(position);
        idle();
    }

    private static ViewGroup rows(Activity activity) {
        // The shelf view's first child holds one child per listed row, in display order.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.shelfView)).getChildAt(0);
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(activity).getChildCount(); i++) {
            // rows() is looked up again on each pass, so the count and the child always come from
            // the current list.
            titles.add(((TextView) rows(activity).getChildAt(i).findViewById(R.id.shelfview_title)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity activity, String title) {
        // A title that isn't listed gives index -1. getChildAt(-1) returns null, so the caller
        // then fails with a NullPointerException rather than an assertion message.
        return rows(activity).getChildAt(titles(activity).indexOf(title));
    }

    private static void click(Activity activity, String title, int buttonId) {
        // Clicks one button inside that row, then idles so the click's effects settle before the
        // caller checks.
        row(activity, title).findViewById(buttonId).performClick();
        idle();
    }
}
