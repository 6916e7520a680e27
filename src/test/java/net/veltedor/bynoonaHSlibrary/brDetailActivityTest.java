/*
 * Runs a brochure detail screen through its whole flow under Robolectric, and offers that flow as
 * a static helper that other detail-screen tests reuse. The test stores one brochure whose
 * auxiliary record is a favourite but not downloaded. It then passes checkDetailScreen the
 * expected texts, a reader for the favourite flag and a download callback, both bound to
 * BookAuxiliaryRepository. checkDetailScreen clicks the buttons in a fixed order, and each step
 * depends on the ones before it: share, open and delete work only on the file that the simulated
 * finished download recorded.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.MutableExtras;

import io.realm.RealmList;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.veltedor.bynoonaHSlibrary.data.BookAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.Brochure;
import net.veltedor.bynoonaHSlibrary.data.BrochureRepository;
import net.veltedor.bynoonaHSlibrary.data.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class brDetailActivityTest {

    @Test
    public void brochureDetailsFollowFavouriteAndDownload() throws Exception {
        // The auxiliary record is embedded in the brochure below, so it travels with the brochure
        // into the store. The activity reads the brochure's favourite and download state from this
        // record.
        BookAuxiliary state = new BookAuxiliary("br1");
        // Starting as a favourite means the first star check expects the filled icon, and the
        // first click expects a removal toast.
        state.setFavorite(true);
        BrochureRepository store = new BrochureRepository();
        store.open();
        // The size 2048 is paired with the expected text "2 KB" at the call below (2048 / 1024 =
        // 2). The pdf URL is the one the download intent must carry.
        store.saveBrochure(new Brochure("br1", "type", "Brochure one", "Scholar A", sections(), new Date(), new Date(),
                "http://127.0.0.1:9/br1.jpg", "http://127.0.0.1:9/br1.pdf", 2048, state));
        // A second repository over the same auxiliary records. The favourite check and the
        // download callback therefore see what the screen wrote.
        BookAuxiliaryRepository states = new BookAuxiliaryRepository();
        states.open();

        checkDetailScreen(brDetailActivity.class, "br1", "Brochure one", "2 KB", "http://127.0.0.1:9/br1.pdf",
                () -> states.findById("br1").isFavorite(), states::upsertFromDownload);
    }

    /**
     * One section is enough to check the section line, which the screen shows as "Fiqh\n".
     * tDetailActivityTest uses the same list.
     */
    static RealmList<Section> sections() {
        RealmList<Section> sections = new RealmList<>();
        sections.add(new Section(3, "Fiqh", "", 0));
        return sections;
    }

    /**
     * One detail screen's whole flow on an item that is a favourite but not downloaded (so a mix-up of the two flags
     * shows): its texts, the favourite toggle, the download request, a finished download reaching the buttons through
     * the store listener, then share, open and delete on the downloaded file. A null size skips the size line
     * (articles have none).
     */
    static void checkDetailScreen(Class<? extends Activity> screen, String id, String shownTitle, String size,
                                  String url, BooleanSupplier favorite, Consumer<Download> finishDownload) throws Exception {
        // Robolectric creates manifest providers only on first use; Picasso.get() needs its provider's context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The title extra ("Title br1") differs from the stored title ("Brochure one"). The title
        // line must come from the store, while the toast must come from this extra.
        Intent start = new Intent().putExtra("bookId", id).putExtra("bookTitle", "Title " + id);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the first assertion.
        Activity activity = Robolectric.buildActivity(screen, start).setup().get();
        // The shadow records started services, started activities and permission requests, which
        // the later steps read back in order.
        ShadowActivity shadow = shadowOf(activity);

        assertEquals(shownTitle, text(activity, R.id.bdetail_txt_title));
        assertEquals("Scholar A", text(activity, R.id.bdetail_txt_author));
        assertEquals("Fiqh\n", text(activity, R.id.bdetail_txt_section));
        if (size != null) {
            assertEquals(size, text(activity, R.id.bdetail_txt_filesize));
        }
        // Before any download, the download button must be shown and share and delete hidden.
        assertButtons(activity, false);
        assertEquals(R.drawable.ic_star2, star(activity));

        // The click must clear the stored flag, swap the icon to the empty star and toast "<title
        // extra>: <message>".
        activity.findViewById(R.id.bdetail_btn_favorite).performClick();
        assertFalse(favorite.getAsBoolean());
        assertEquals(R.drawable.ic_star_border2, star(activity));
        assertEquals("Title " + id + ": " + activity.getString(R.string.remove_from_favorites_msg), ShadowToast.getTextOfLatestToast());

        // The download click asks for a permission, and Robolectric shows no dialog. The test
        // therefore answers the recorded request itself, granting every permission asked for with
        // the same request code.
        activity.findViewById(R.id.bdetail_btn_download).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted request must start DownloadService with the item's id under "ID" and the
        // stored pdf URL under "URL".
        Intent download = shadow.getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("net.veltedor.bynoonaHSlibrary.action.download.startforground", download.getAction());
        assertEquals(id, download.getStringExtra("ID"));
        assertEquals(url, download.getStringExtra("URL"));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // As on a device, Downloads lies inside the external storage that xml/file_paths shares.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // FileProvider keeps the roots it read in a static cache, which outlives the test that filled it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection has to lift the access check before the
        // map can be read and cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // An empty file is enough: share and open only need a file at the recorded path.
        File pdf = new File(downloads, id + ".pdf");
        pdf.getParentFile().mkdirs();
        new FileOutputStream(pdf).close();
        // Calls the store callback directly, as DownloadService would on completion. The screen
        // updates only through its store listener, and no click is involved.
        finishDownload.accept(finished(id, pdf));
        assertButtons(activity, true);
        // The star must stay empty after the download. A screen that read the downloaded flag as
        // the favourite flag would show the filled star here.
        assertEquals(R.drawable.ic_star_border2, star(activity));

        // Registers an activity that accepts ACTION_SEND of application/pdf in the default
        // category. Robolectric's package manager then has a receiver for the share intent.
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.ShareActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(reader);
        IntentFilter sendPdf = new IntentFilter(Intent.ACTION_SEND, "application/pdf");
        sendPdf.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(reader, sendPdf);
        activity.findViewById(R.id.bdetail_btn_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT. The file travels as EXTRA_STREAM, and
        // its authority shows it is a FileProvider content URI, not a file URI.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("net.veltedor.bynoonaHSlibrary.provider", shared.getAuthority());

        activity.findViewById(R.id.bdetail_btn_open).performClick();
        // Unlike share, open hands the viewer a plain file URI of the same pdf.
        assertEquals(Uri.fromFile(pdf), shadow.getNextStartedActivity().getData());

        activity.findViewById(R.id.bdetail_btn_delete).performClick();
        // Delete only asks first. The remove service starts after the OK button in the latest
        // dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_box_btn_ok).performClick();
        Intent remove = shadow.getNextStartedService();
        assertEquals("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground", remove.getAction());
        assertEquals(id, remove.getStringExtra("ID"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int star(Activity activity) {
        TextView button = activity.findViewById(R.id.bdetail_btn_favorite);
        // Compound drawables come as left, top, right, bottom, so index 1 is the icon above the
        // text. The shadow reports the drawable resource it was built from.
        return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * downloaded true expects download GONE and share and delete VISIBLE; false expects the
     * opposite. The open button is not checked here.
     */
    private static void assertButtons(Activity activity, boolean downloaded) {
        assertEquals(downloaded, activity.findViewById(R.id.bdetail_btn_download).getVisibility() == View.GONE);
        assertEquals(downloaded, activity.findViewById(R.id.bdetail_btn_share).getVisibility() == View.VISIBLE);
        assertEquals(downloaded, activity.findViewById(R.id.bdetail_btn_delete).getVisibility() == View.VISIBLE);
    }

    /** The download as Fetch hands it to DownloadService when it completes. */
    private static Download finished(String id, final File file) {
        // The item id travels in the extras under "ID", the same key the start intent used.
        // Downloaded equals total (1 of 1) and the status is COMPLETED, so the download looks
        // finished.
        final MutableExtras extras = new MutableExtras();
        extras.putString("ID", id);
        return new Download() {
            public int getId() { return 7; }
            public Extras getExtras() { return extras; }
            public String getFile() { return file.getPath(); }
            public long getDownloaded() { return 1; }
            public long getTotal() { return 1; }
            public Status getStatus() { return Status.COMPLETED; }
        };
    }
}
