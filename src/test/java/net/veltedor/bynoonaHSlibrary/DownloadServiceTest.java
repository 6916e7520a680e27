/*
 * Drives DownloadService under Robolectric against a local HttpServer that serves a small PDF
 * body, and checks where each kind of item is saved, what its stored record says, and what its
 * notification shows. Each item and its record holder are stored first, then a download intent is
 * sent. The tests poll the store or the notification manager, running main-looper tasks between
 * checks, until the expected state appears. One path answers at once or with a 404. A gated path
 * holds back the headers and the rest of the body on two latches, so each notification stage can
 * be seen.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import io.realm.RealmList;
import io.realm.RealmObject;
import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.ArticleManager;
import net.veltedor.bynoonaHSlibrary.data.Attachment;
import net.veltedor.bynoonaHSlibrary.data.AttachmentManager;
import net.veltedor.bynoonaHSlibrary.data.Book;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.BookManager;
import net.veltedor.bynoonaHSlibrary.data.BookRepository;
import net.veltedor.bynoonaHSlibrary.data.Brochure;
import net.veltedor.bynoonaHSlibrary.data.BrochureRepository;
import net.veltedor.bynoonaHSlibrary.data.Issue;
import net.veltedor.bynoonaHSlibrary.data.Tafregh;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.TafreghRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The body for every successful request; the gated handler sends its first 8 bytes on their
     * own.
     */
    private static final byte[] PDF = "%PDF-1.4 test body".getBytes();
    /**
     * Opened by the test to let the gated handler send its headers.
     */
    private final CountDownLatch headersGate = new CountDownLatch(1);
    /**
     * Opened by the test to let the gated handler send the remaining bytes.
     */
    private final CountDownLatch restGate = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    /**
     * Built on the first send and reused; when null, the next send builds a new service.
     */
    private ServiceController<DownloadService> service;
    /**
     * Start id of the last command; each send uses the next value, starting at 1.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below; backlog 0
        // selects the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool lets a gated request block on its latches without holding up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/files/", exchange -> {
            // Any path containing "missing" gets a 404 with no body (-1), which the second test
            // uses for a failed download.
            if (exchange.getRequestURI().getPath().contains("missing")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The declared length matches the bytes written, so the client sees a complete
                // body.
                exchange.sendResponseHeaders(200, PDF.length);
                exchange.getResponseBody().write(PDF);
            }
            exchange.close();
        });
        // Holds the answer until the test has seen each stage: before the headers, and after the first half.
        server.createContext("/gated/", exchange -> {
            try {
                headersGate.await();
                exchange.sendResponseHeaders(200, PDF.length);
                OutputStream body = exchange.getResponseBody();
                body.write(PDF, 0, 8);
                // Flushing pushes the first 8 bytes to the client while the rest waits on
                // restGate.
                body.flush();
                restGate.await();
                body.write(PDF, 8, PDF.length - 8);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // The service is destroyed first. The latches are then opened so any handler still blocked
        // can return before the server stops without delay.
        if (service != null) service.destroy();
        headersGate.countDown();
        restGate.countDown();
        server.stop(0);
    }

    /** The intent the shelves and detail screens send; the kind travels as "NType". */
    private Intent downloadIntent(String kind, String id, String url) {
        Intent intent = new Intent(context(), DownloadService.class);
        intent.putExtra("ID", id);
        intent.putExtra("NType", kind);
        intent.putExtra("URL", url);
        intent.putExtra("title", "T-" + id);
        intent.setAction("net.veltedor.bynoonaHSlibrary.action.download.startforground");
        return intent;
    }

    private void send(Intent intent) {
        // The controller is built and created only once, from the first intent; later sends only
        // deliver a new start command.
        if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @Test
    public void eachKindLandsInItsFolderIsRecordedAndTheDeleteDialogRemovesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String downloads = DownloadUtils.getDownloadDirectory(context());
        // Each row holds the kind, the id and the expected file path under the download directory;
        // the article path has no .pdf extension.
        String[][] kinds = {
                {"ebook", "e1", StoragePaths.booksDir + "e1.pdf"},
                {"article", "a1", StoragePaths.articlesDir + "article_a1"},
                {"tafregh", "t1", StoragePaths.tafreeghatDir + "t1.pdf"},
                {"brochure", "b1", StoragePaths.brochuresDir + "b1.pdf"}};
        for (String[] kind : kinds) {
            // Served under /files/, so the body comes back at once.
            String url = base + "/files/" + kind[1] + ".pdf";
            // The item and its record holder must exist before the intent is sent, because the
            // test reads the result back from that record.
            save(kind[0], kind[1], url);
            send(downloadIntent(kind[0], kind[1], url));
            // Polls until the record's downloaded flag turns true.
            waitFor(() -> downloaded(find(kind[0], kind[1])));

            File file = new File(downloads + kind[2]);
            // The kind is the assertion message, so a failure names its row.
            assertArrayEquals(kind[0], PDF, Files.readAllBytes(file.toPath()));
            Object[] record = record(find(kind[0], kind[1]));
            assertEquals(kind[0], file.getPath(), record[1]);
            // The record's third field is used as the notification id.
            Notification notification = shadowOf(notifications()).getNotification((int) record[2]);
            assertEquals(kind[0], string(R.string.download_notif_text_completed), text(notification));
            // An app restart: the service and what Fetch and the store hold in memory go; the remove still works.
            service.destroy();
            // Clearing the field makes the next send build and create a fresh service.
            service = null;
            ((LibraryApp) context()).onCreate();

            // The item is looked up again after the restart, so the dialog works from the stored
            // record alone.
            DownloadUtils.showDeleteDialog(activity, find(kind[0], kind[1]));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // OK must close the dialog and start a remove command through the activity.
            dialog.findViewById(R.id.delete_box_btn_ok).performClick();
            assertFalse(dialog.isShowing());
            Intent remove = shadowOf(activity).getNextStartedService();
            assertEquals("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground", remove.getAction());
            // The remove intent goes to the fresh service, and idling the main looper then runs
            // any work it posted.
            send(remove);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(kind[0], file.exists());
            // With the file back, only a cleared record keeps the item from showing as downloaded.
            Files.write(file.toPath(), PDF);
            assertFalse(kind[0], downloaded(find(kind[0], kind[1])));
        }
    }

    @Test
    public void notificationTextFollowsTheStatus() throws Exception {
        // The gated server has not answered yet, so the notification should first show the queued
        // text.
        send(downloadIntent("ebook", "g1", base + "/gated/g1.pdf"));
        waitFor(() -> string(R.string.download_notif_text_queued).equals(textOf("T-g1")));
        // Releasing the headers lets the download start, and the body is held after its first 8
        // bytes.
        headersGate.countDown();
        // The && makes progressOf run only once a notification with this title exists, since
        // progressOf does not check for null.
        waitFor(() -> string(R.string.download_notif_text).equals(textOf("T-g1"))
                && progressOf("T-g1") == 8);
        // Releasing the rest of the body lets the download finish.
        restGate.countDown();
        waitFor(() -> string(R.string.download_notif_text_completed).equals(textOf("T-g1")));

        // A 404 path, so this download must end with the failed text.
        send(downloadIntent("ebook", "m1", base + "/files/missing.pdf"));
        waitFor(() -> string(R.string.download_notif_text_failed).equals(textOf("T-m1")));
        // The batch before it had ended the foreground; the new download brought the service back to it.
        assertTrue(String.valueOf(shadowOf(service.get()).getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TITLE)).endsWith(": T-m1"));
        // A failed download leaves no file at the ebook location.
        assertFalse(new File(DownloadUtils.getDownloadDirectory(context()) + StoragePaths.booksDir + "missing.pdf").exists());
    }

    private static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static String string(int id) {
        return context().getString(id);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * String.valueOf turns a missing text into "null" instead of throwing.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Returns the first notification whose title ends with ": " followed by the given title, or
     * null if none matches.
     */
    private static Notification notificationOf(String title) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith(": " + title)) return n;
        }
        return null;
    }

    private static String textOf(String title) {
        Notification n = notificationOf(title);
        // Null while no notification exists yet; the equals checks inside waitFor treat that as
        // not done.
        return n == null ? null : text(n);
    }

    private static int progressOf(String title) {
        return notificationOf(title).extras.getInt(Notification.EXTRA_PROGRESS);
    }

    /**
     * Tries up to 500 times, running queued main-looper tasks and sleeping 10 ms before each
     * recheck, so it waits a little over 5 seconds at most. The final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stores the item and its download record as splashActivity does. */
    private static void save(String kind, String id, String url) {
        Date now = new Date();
        // For each kind, the record holder is saved first and the item is then built with the URL
        // and linked to that holder, looked up by id. Any kind other than the first three is
        // treated as a brochure.
        switch (kind) {
            case "ebook":
                AttachmentManager attachments = new AttachmentManager();
                attachments.openRealm();
                attachments.insertAttachment(new Attachment(id));
                BookRepository issues = new BookRepository();
                issues.open();
                issues.saveBook(new Issue(id, kind, "T-" + id, "S", new RealmList<>(), now, now, "", url, 1,
                        attachments.findAttachment(id)));
                break;
            case "article":
                BookManager books = new BookManager();
                books.openRealm();
                books.insertBook(new Book(id));
                ArticleManager articles = new ArticleManager();
                articles.openRealm();
                articles.insertArticle(new Article(id, kind, "T-" + id, "S", new RealmList<>(), now, now, url,
                        books.findBook(id)));
                break;
            case "tafregh":
                TafreghAuxiliaryRepository tafreghAux = new TafreghAuxiliaryRepository();
                tafreghAux.open();
                tafreghAux.saveTafreghAuxiliary(new TafreghAuxiliary(id));
                TafreghRepository tafreghs = new TafreghRepository();
                tafreghs.open();
                tafreghs.saveTafregh(new Tafregh(id, kind, "T-" + id, "S", new RealmList<>(), now, now, "", url, 1,
                        tafreghAux.findById(id)));
                break;
            default:
                BookAuxiliaryRepository brochureAux = new BookAuxiliaryRepository();
                brochureAux.open();
                brochureAux.saveBookAuxiliary(new BookAuxiliary(id));
                BrochureRepository brochures = new BrochureRepository();
                brochures.open();
                brochures.saveBrochure(new Brochure(id, kind, "T-" + id, "S", new RealmList<>(), now, now, "", url, 1,
                        brochureAux.findById(id)));
        }
    }

    /**
     * Opens the matching repository and looks the item up by id; as in save, any other kind falls
     * through to brochures.
     */
    private static RealmObject find(String kind, String id) {
        switch (kind) {
            case "ebook":
                BookRepository issues = new BookRepository();
                issues.open();
                return issues.findBook(id);
            case "article":
                ArticleManager articles = new ArticleManager();
                articles.openRealm();
                return articles.findArticle(id);
            case "tafregh":
                TafreghRepository tafreghs = new TafreghRepository();
                tafreghs.open();
                return tafreghs.findTafregh(id);
            default:
                BrochureRepository brochures = new BrochureRepository();
                brochures.open();
                return brochures.findBrochure(id);
        }
    }

    /** The item's download record as {downloaded and on disk, path, download id}. */
    private static Object[] record(RealmObject item) {
        // Each item type keeps its record on a different linked object with its own getter names,
        // and these branches map them all to one array shape.
        if (item instanceof Issue) {
            Attachment a = ((Issue) item).getIssueAttachment();
            return new Object[]{a.isAvailable(), a.getFilePathOrEmpty(), a.getProgressCount()};
        } else if (item instanceof Article) {
            Book b = ((Article) item).getBookRef();
            return new Object[]{b.isAvailable(), b.getFilePathOrEmpty(), b.getProgressCount()};
        } else if (item instanceof Tafregh) {
            TafreghAuxiliary t = ((Tafregh) item).getTafreghAuxiliary();
            return new Object[]{t.isDownloaded(), t.getPathOrEmpty(), t.getPosition()};
        }
        BookAuxiliary b = ((Brochure) item).getBrochureAuxiliary();
        return new Object[]{b.isDownloaded(), b.getPathOrEmpty(), b.getPosition()};
    }

    private static boolean downloaded(RealmObject item) {
        // Reads the first record field, the downloaded flag.
        return (boolean) record(item)[0];
    }
}
