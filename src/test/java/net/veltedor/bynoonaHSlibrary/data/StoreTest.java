/*
 * Exercises the app's Realm-backed repositories together, one per content kind plus the auxiliary
 * records that hold favourite and download state. Before each test, fill() opens every repository
 * and saves two sections and three items in each kind. save() reuses an existing auxiliary record
 * by id, so replacing an item keeps its state. shelves() flattens the four filtered queries into
 * one string, so one assertion covers every kind. The tests check lookups and scholar lists,
 * deleting items while their records stay, download flags, and reopening under a higher schema
 * version.
 */
package net.veltedor.bynoonaHSlibrary.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.MutableExtras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The store as splashActivity fills it and the shelves, detail screens and DownloadService read it. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets fresh repository objects.
     * fill() opens them before any is used.
     */
    private final SectionRepository sections = new SectionRepository();
    private final BookRepository issues = new BookRepository();
    private final AttachmentManager attachments = new AttachmentManager();
    private final ArticleManager articles = new ArticleManager();
    private final BookManager books = new BookManager();
    private final BrochureRepository brochures = new BrochureRepository();
    private final BookAuxiliaryRepository bookInfos = new BookAuxiliaryRepository();
    private final TafreghRepository tafreghs = new TafreghRepository();
    private final TafreghAuxiliaryRepository tafreghInfos = new TafreghAuxiliaryRepository();

    @Before
    public void fill() {
        openAll();
        sections.saveSection(new Section(1, "Fiqh", "", 1));
        sections.saveSection(new Section(2, "Aqeedah", "", 0));
        // id, title, scholar, day, section ids: the same three items for every kind
        save("1", "Book of Prayer", "Zaid", 1, 1);
        save("2", "Prayer times", "Amr", 3, 1, 2);
        save("3", "Fasting", "Zaid", 2, 2);
    }

    private void openAll() {
        sections.open();
        issues.open();
        attachments.openRealm();
        articles.openRealm();
        books.openRealm();
        brochures.open();
        bookInfos.open();
        tafreghs.open();
        tafreghInfos.open();
    }

    /** Saves one item of each kind the way splashActivity does, reusing the auxiliary record. */
    private void save(String id, String title, String scholar, int day, int... tids) {
        // Looks up the sections already stored, so every item links to the same Section records
        // rather than to new copies.
        RealmList<Section> list = new RealmList<>();
        for (int tid : tids) {
            list.add(sections.findByTid(tid));
        }
        // Days become milliseconds since the epoch: day 3 gives 3 × 86,400,000 = 259,200,000. The
        // long literal keeps the product from overflowing int, which it would from day 25.
        Date date = new Date(day * 86_400_000L);
        // The auxiliary record is created only when none exists, and the stored one is then looked
        // up and linked. A second save of the same id keeps its favourite and download flags. Each
        // kind pairs with its own record: Issue with Attachment, Article with Book, Brochure with
        // BookAuxiliary, Tafregh with TafreghAuxiliary.
        if (attachments.findAttachment(id) == null) attachments.insertAttachment(new Attachment(id));
        issues.saveBook(new Issue(id, "type", title, scholar, list, date, date, "cover", "pdf", 1, attachments.findAttachment(id)));
        if (books.findBook(id) == null) books.insertBook(new Book(id));
        articles.insertArticle(new Article(id, "type", title, scholar, list, date, date, "pdf", books.findBook(id)));
        if (bookInfos.findById(id) == null) bookInfos.saveBookAuxiliary(new BookAuxiliary(id));
        brochures.saveBrochure(new Brochure(id, "type", title, scholar, list, date, date, "img", "pdf", 1, bookInfos.findById(id)));
        if (tafreghInfos.findById(id) == null) tafreghInfos.saveTafreghAuxiliary(new TafreghAuxiliary(id));
        tafreghs.saveTafregh(new Tafregh(id, "type", title, scholar, list, date, date, "img", "pdf", 1, tafreghInfos.findById(id)));
    }

    /**
     * Marks the item as a favourite in all four auxiliary stores, so every shelf can be checked
     * with the favourites filter.
     */
    private void favourite(String id) {
        attachments.addFavorite(attachments.findAttachment(id));
        books.addFavorite(books.findBook(id));
        bookInfos.markFavorite(bookInfos.findById(id));
        tafreghInfos.markFavorite(tafreghInfos.findById(id));
    }

    /** The ids each shelf shows for one filter, in its order: issues|articles|brochures|tafreghat. */
    private String shelves(String search, String scholar, String section, boolean favourites) {
        List<String> ids = new ArrayList<>();
        for (Issue i : issues.queryBooks(search, scholar, section, favourites)) ids.add(i.getIssueId());
        ids.add("|");
        for (Article a : articles.queryArticles(search, scholar, section, favourites)) ids.add(a.getArticleId());
        ids.add("|");
        for (Brochure b : brochures.queryBrochures(search, scholar, section, favourites)) ids.add(b.getId());
        ids.add("|");
        for (Tafregh t : tafreghs.queryTafreghs(search, scholar, section, favourites)) ids.add(t.getId());
        return String.join("", ids);
    }

    @Test
    public void lookupsCountsAndScholars() {
        // An id with no record gives null from every lookup, not an exception.
        assertNull(issues.findBook("9"));
        assertNull(articles.findArticle("9"));
        assertNull(brochures.findBrochure("9"));
        assertNull(tafreghs.findTafregh("9"));
        assertNull(sections.findByTid(9));
        // The issue's attachment link must resolve to the same object the id lookup returns.
        assertSame(attachments.findAttachment("2"), issues.findBook("2").getIssueAttachment());
        // Each list is expected to hold each scholar once, with Amr ahead of Zaid, although Zaid
        // was saved first and twice.
        List<String> scholars = Arrays.asList("Amr", "Zaid");
        assertEquals(scholars, issues.listScholars());
        assertEquals(scholars, articles.listScholars());
        assertEquals(scholars, brochures.listScholars());
        assertEquals(scholars, tafreghs.listScholars());
        // Re-saving id 2 with a new title and one section must replace the issue rather than add
        // one, so the count stays 3.
        save("2", "Prayer times, revised", "Amr", 3, 1);
        assertEquals(3, issues.count());
        assertEquals(2, sections.count());
        // Aqeedah was saved second but must come first, so findAllSections does not return
        // insertion order.
        assertEquals("Aqeedah", sections.findAllSections().get(0).getTitle());
    }

    @Test
    public void refreshKeepsAuxiliaryRecordsAndFavourites() {
        favourite("3");
        // Clears only the items. The auxiliary records must stay, which the counts of 3 below
        // check.
        issues.deleteAll();
        articles.deleteAll();
        brochures.deleteAll();
        tafreghs.deleteAll();
        assertEquals("|||", shelves("", "", "", false));
        assertEquals(3, attachments.findAllAttachments().size());
        assertEquals(3, books.findAllBooks().size());
        assertEquals(3, bookInfos.findAll().size());
        assertEquals(3, tafreghInfos.findAll().size());
        save("3", "Fasting", "Zaid", 2, 2);
        // The favourites filter shows item 3 in every kind again. save() relinked the record that
        // still held the flag set before the delete.
        assertEquals("3|3|3|3", shelves("", "", "", true));
    }

    @Test
    public void downloadsAreRecordedAndClearedOnlyForKnownIds() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.pdf");
        // The file must be new, so the test starts with no file at this path.
        assertTrue(file.createNewFile());
        Download download = download("1", file.getPath());
        books.updateFromDownload(download);
        attachments.updateFromDownload(download);
        bookInfos.upsertFromDownload(download);
        tafreghInfos.upsertFromDownload(download);
        assertTrue(books.findBook("1").isAvailable() && attachments.findAttachment("1").isAvailable());
        assertTrue(bookInfos.findById("1").isDownloaded() && tafreghInfos.findById("1").isDownloaded());
        // The recorded path must be the download's file path, as given by getFile().
        assertEquals(file.getPath(), bookInfos.findById("1").getPathOrEmpty());

        books.markNotDownloaded("1");
        attachments.markNotDownloaded("1");
        bookInfos.markNotDownloaded("1");
        tafreghInfos.markNotDownloaded("1");
        assertFalse(books.findBook("1").isAvailable() || attachments.findAttachment("1").isAvailable());
        assertFalse(bookInfos.findById("1").isDownloaded() || tafreghInfos.findById("1").isDownloaded());

        // An id with no record makes every markNotDownloaded throw NullPointerException rather
        // than create a record, and the test pins that behaviour.
        assertThrows(NullPointerException.class, () -> books.markNotDownloaded("9"));
        assertThrows(NullPointerException.class, () -> attachments.markNotDownloaded("9"));
        assertThrows(NullPointerException.class, () -> bookInfos.markNotDownloaded("9"));
        assertThrows(NullPointerException.class, () -> tafreghInfos.markNotDownloaded("9"));
    }

    @Test
    public void storeSurvivesRestartAndMigratesOnSchemaBump() {
        favourite("2");
        List<String> migrations = new ArrayList<>();
        Realm.init(RuntimeEnvironment.getApplication());
        // Raising the default schema version to 2 makes the next open run the migration. The
        // subclass records each call after EmptyMigration's own migrate has run.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(2).migration(new EmptyMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                super.migrate(realm, oldVersion, newVersion);
                migrations.add(oldVersion + ">" + newVersion);
            }
        }).build());
        // Reopening after setDefaultConfiguration makes the repositories use the new
        // configuration. A single "1>2" entry shows the stored data was at version 1 and the
        // migration ran once across all nine opens.
        openAll();
        assertEquals(Arrays.asList("1>2"), migrations);
        // The data stored before the reopen, including item 2's favourite flag and the
        // issue-to-attachment link, must still be there.
        assertEquals("2|2|2|2", shelves("", "", "", true));
        assertSame(attachments.findAttachment("2"), issues.findBook("2").getIssueAttachment());
    }

    /**
     * The same finished-download shape as brDetailActivityTest uses, with the file given as a path
     * string.
     */
    private static Download download(String id, String path) {
        MutableExtras extras = new MutableExtras();
        extras.putString("ID", id);
        return new Download() {
            public int getId() { return 7; }
            public Extras getExtras() { return extras; }
            public String getFile() { return path; }
            public long getDownloaded() { return 1; }
            public long getTotal() { return 1; }
            public Status getStatus() { return Status.COMPLETED; }
        };
    }
}
