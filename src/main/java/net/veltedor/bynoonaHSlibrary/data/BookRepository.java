/*
 * Queries and stores Issue rows through one Realm instance that open() creates and close()
 * releases, so every other method needs open() first. queryBooks narrows a postDate-descending
 * result set with optional filters, listScholars builds a sorted list of distinct scholar names,
 * and deleteAll and count handle bulk maintenance.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class BookRepository {
    private static final String bookLogTag = "BookRepository";
    private Realm realm;

    /**
     * Each filter queries the previous result, so the filters combine as AND. For example, scholar
     * "A" with favoritesOnly true returns only A's issues whose attachment is a favorite. An empty
     * string or false skips a filter, and a null string throws on isEmpty.
     */
    public RealmResults<Issue> queryBooks(String searchPhrase, String scholar, String sectionTitle, boolean favoritesOnly) {

        // The sort is applied once here, and the chained sub-queries keep the postDate descending
        // order.
        RealmResults<Issue> result = realm.where(Issue.class)
                .sort("postDate", Sort.DESCENDING)
                .findAll();

        if (!scholar.isEmpty()) {
            result = result.where().equalTo("scholar", scholar).findAll();
        }

        if (!sectionTitle.isEmpty()) {
            // This is a substring match on the section title, not an equality match.
            result = result.where().contains("sections.title", sectionTitle).findAll();
        }

        // The phrase is matched against author as a case-sensitive substring, which is Realm's
        // default for contains.
        if (!searchPhrase.isEmpty()) {
            result = result.where().contains("author", searchPhrase).findAll();
        }

        if (favoritesOnly) {
            result = result.where().equalTo("attachment.favorite", true).findAll();
        }

        return result;
    }

    /**
     * Returns null when no Issue has this id.
     */
    public Issue findBook(String id) {
        return realm.where(Issue.class)
                .equalTo("id", id)
                .findFirst();
    }

    public void open() {
        realm = Realm.getDefaultInstance();
        Log.d(bookLogTag, "database opened");
    }

    /**
     * copyToRealmOrUpdate inserts the Issue or replaces the stored one with the same primary key.
     */
    public void saveBook(final Issue issue) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(issue);
            }
        });

        Log.d(bookLogTag, "createeBook: the ID" + issue.getIssueId());
    }

    public void close() {
        realm.close();
        Log.d(bookLogTag, "database closed");
    }

    /**
     * Newest first. The results are live and reflect later writes.
     */
    public RealmResults<Issue> findAllBooks() {
        return realm.where(Issue.class)
                .sort("postDate", Sort.DESCENDING)
                .findAll();
    }


    /**
     * distinct keeps one Issue per scholar value and sort orders those rows, so each name appears
     * once, in ascending order.
     */
    public List<String> listScholars() {
        RealmResults<Issue> result = realm.where(Issue.class)
                .distinct("scholar")
                .sort("scholar")
                .findAll();

        List<String> scholers = new ArrayList<>();
        for (Issue issue : result)
            scholers.add(issue.getIssueScholar());

        return scholers;
    }

    /**
     * The query may run outside the transaction, but deleteAllFromRealm has to run inside it.
     */
    public void deleteAll() {
        final RealmResults<Issue> results = realm.where(Issue.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
    }

    public long count() {
        return realm.where(Issue.class).count();
    }

}
