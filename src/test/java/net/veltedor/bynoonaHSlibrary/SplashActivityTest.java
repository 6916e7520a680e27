/*
 * Runs the splash against a local HTTP server and checks what it leaves behind: the activity it
 * starts, the toasts it shows and what reached the repositories. Each test serves one of three
 * things: the JSON lists in DATA, a temporary copy with lists left out or edited, or a JDK
 * HttpServer that answers everything with 401. runSplash stores the catalogue address in the
 * default preferences before building the splash, then polls the main looper until the splash
 * finishes.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.veltedor.bynoonaHSlibrary.data.ArticleManager;
import net.veltedor.bynoonaHSlibrary.data.BookRepository;
import net.veltedor.bynoonaHSlibrary.data.BrochureRepository;
import net.veltedor.bynoonaHSlibrary.data.Issue;
import net.veltedor.bynoonaHSlibrary.data.Section;
import net.veltedor.bynoonaHSlibrary.data.SectionRepository;
import net.veltedor.bynoonaHSlibrary.data.TafreghRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import remoteapi.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The JSON lists the catalogue server serves; the edited catalogues below are built from
     * copies of them.
     */
    private static final File DATA = new File("stubs/remote-api");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Points the catalogue setting at port, launches the splash and runs it until it finishes (10 s at most). */
    private Intent runSplash(int port) throws InterruptedException {
        // commit writes synchronously, so the setting is stored before the splash is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("catalogue_base_url", "http://127.0.0.1:" + port + "/").commit();
        splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
        // Up to 1000 passes of 10 ms, about 10 s. Each pass idles the main looper so that results
        // the load posts back there can run and let the splash finish.
        for (int i = 0; i < 1000 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Read from the application's shadow; null when the splash started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens a repository, counts the stored books and closes it, for tests that only need the
     * total.
     */
    private static long bookCount() {
        BookRepository books = new BookRepository();
        books.open();
        long count = books.count();
        books.close();
        return count;
    }

    /**
     * Stores one section per tid, with its title and third field derived from the tid, so that the
     * run finds sections already cached.
     */
    private static void cacheSections(int... tids) {
        SectionRepository sections = new SectionRepository();
        sections.open();
        for (int tid : tids) {
            sections.saveSection(new Section(tid, "section " + tid, String.valueOf(tid), 0));
        }
        sections.close();
    }

    private static void assertOpensHome(Intent next) {
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loadsTheCatalogueIntoTheStoreAndOpensHome() throws Exception {
        // The port is read back with getPort after start and is still used after stop for the URL
        // check below.
        CatalogueServer server = new CatalogueServer(0, DATA);
        server.start();
        try {
            assertOpensHome(runSplash(server.getPort()));
        } finally {
            server.stop();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        BookRepository books = new BookRepository();
        books.open();
        assertEquals(3, books.count());
        Issue issue = books.findBook("101");
        // The stored summary holds the file URL built from the server's own port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/ebook-101.pdf", issue.getIssueSummary());
        assertEquals("ebook", issue.getIssueTitle()); // the kind DownloadService files it under
        assertEquals(2, issue.getIssueSections().size());
        assertEquals("التوحيد", issue.getIssueSections().get(1).getTitle());
        books.close();
        ArticleManager articles = new ArticleManager();
        articles.openRealm();
        assertEquals(3, articles.findAllArticles().size());
        articles.closeRealm();
        BrochureRepository brochures = new BrochureRepository();
        brochures.open();
        assertEquals(2, brochures.findAllBrochures().size());
        brochures.close();
        TafreghRepository tafreghat = new TafreghRepository();
        tafreghat.open();
        assertEquals(2, tafreghat.findAllTafreghs().size());
        tafreghat.close();
    }

    @Test
    public void serverDownWithBooksCachedGoesHomeWithTheToast() throws Exception {
        CatalogueServer server = new CatalogueServer(0, DATA);
        server.start();
        runSplash(server.getPort());
        server.stop();

        assertOpensHome(runSplash(server.getPort()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.splash_load_data_plm_msg),
                ShadowToast.getTextOfLatestToast());
        assertEquals(3, bookCount());
    }

    @Test
    public void wrongCredentialsFailAndWithNothingCachedStayOffHome() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress. The
        // handler answers every path with 401 and, with length -1, sends no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        refusing.start();
        try {
            // Null: the splash started no activity.
            assertNull(runSplash(refusing.getAddress().getPort()));
        } finally {
            refusing.stop(0);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.splash_load_data_and_net_plm_msg),
                ShadowToast.getTextOfLatestToast());
        // Exactly two toasts are shown over the run.
        assertEquals(2, ShadowToast.shownToastCount());
        // Nothing had been cached, so the store stays empty.
        assertEquals(0, bookCount());
    }

    @Test
    public void sectionsFailingWithSectionsCachedStillLoadTheLists() throws Exception {
        // Five sections are cached and only the four item lists are copied, so the sections list
        // is missing from the served folder. The lists still load with no toast.
        cacheSections(1, 2, 3, 4, 5);
        File data = folder.newFolder();
        for (String list : new String[]{"ebooks", "articles", "brochures", "tafreghat"}) {
            Files.copy(new File(DATA, list + "-detailed-list.json").toPath(), new File(data, list + "-detailed-list.json").toPath());
        }
        CatalogueServer server = new CatalogueServer(0, data);
        server.start();
        try {
            assertOpensHome(runSplash(server.getPort()));
        } finally {
            server.stop();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, bookCount());
    }

    @Test
    public void sectionsAnswerThatIsNotJsonEndsTheSplashWithTheFailureToasts() throws Exception {
        File data = folder.newFolder();
        // The sections file holds plain text instead of JSON, and no other list is present.
        Files.write(new File(data, "sections-detailed-list.json").toPath(), "Service Unavailable".getBytes());
        CatalogueServer server = new CatalogueServer(0, data);
        server.start();
        try {
            assertNull(runSplash(server.getPort()));
        } finally {
            server.stop();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.splash_load_data_and_net_plm_msg),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void anEmptySectionListLoadsAndAnEntryMissingAFieldCountsAsAFailedLoad() throws Exception {
        File data = folder.newFolder();
        for (String list : new String[]{"sections", "ebooks", "articles", "brochures", "tafreghat"}) {
            String json = new String(Files.readAllBytes(new File(DATA, list + "-detailed-list.json").toPath()), StandardCharsets.UTF_8);
            // In ebooks, the first "1, 2" becomes an empty string, so book 101 ends with no
            // sections. In articles, the first "Scholar" becomes "Author", so one article lacks
            // that field.
            json = list.equals("ebooks") ? json.replaceFirst("\"1, 2\"", "\"\"")
                    : list.equals("articles") ? json.replaceFirst("\"Scholar\"", "\"Author\"") : json;
            Files.write(new File(data, list + "-detailed-list.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        CatalogueServer server = new CatalogueServer(0, data);
        server.start();
        try {
            assertOpensHome(runSplash(server.getPort()));
        } finally {
            server.stop();
        }
        // The edited article makes the load count as failed, as the toast shows, yet home still
        // opens and all three books are stored.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.splash_load_data_plm_msg),
                ShadowToast.getTextOfLatestToast());
        BookRepository books = new BookRepository();
        books.open();
        assertEquals(3, books.count());
        assertEquals(0, books.findBook("101").getIssueSections().size());
        books.close();
    }
}
