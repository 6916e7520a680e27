/*
 * Queries and stores Tafregh rows through one Realm instance that open() creates and close()
 * releases, so the other methods need open() first. queryTafreghs narrows a Post_date-descending
 * result with optional scholar, section, subtitle and favorite filters, listScholars returns the
 * distinct scholar names, and deleteAll clears the table.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class TafreghRepository {
    private static final String tafreghTag = "TafreghRepository";
    private Realm realm;

    /**
     * Filters combine as AND over the sorted result, and an empty string or false skips a filter.
     * For example, scholar "A" with searchPhrase "b" keeps A's entries whose subtitle contains
     * "b".
     */
    public RealmResults<Tafregh> queryTafreghs(String searchPhrase, String scholar, String sectionTitle, boolean favoritesOnly) {

        RealmResults<Tafregh> result = realm.where(Tafregh.class)
                .sort("Post_date", Sort.DESCENDING)
                .findAll();

        if (!scholar.isEmpty()) {
            result = result.where().equalTo("Scholar", scholar).findAll();
        }

        if (!sectionTitle.isEmpty()) {
            // This is a substring match on the section title.
            result = result.where().contains("Sections.title", sectionTitle).findAll();
        }

        if (!searchPhrase.isEmpty()) {
            result = result.where().contains("subtitle", searchPhrase).findAll();
        }

        // Entries with no linked TafreghAuxiliary fail this condition.
        if (favoritesOnly) {
            result = result.where().equalTo("tafreghAuxiliary.favorite", true).findAll();
        }

        return result;
    }


    /**
     * Returns null when no entry has this ID.
     */
    public Tafregh findTafregh(String id) {
        return realm.where(Tafregh.class)
                .equalTo("ID", id)
                .findFirst();
    }

    public void open() {
        realm = Realm.getDefaultInstance();
        Log.d(tafreghTag, "database opened");
    }

    /**
     * Inserts the entry or replaces the stored row with the same ID.
     */
    public void saveTafregh(final Tafregh tafregh) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(tafregh);
            }
        });

        Log.d(tafreghTag, "createeTafregh: the ID" + tafregh.getId());
    }

    public void close() {
        realm.close();
        Log.d(tafreghTag, "database closed");
    }

    /**
     * Newest first, as a live result set.
     */
    public RealmResults<Tafregh> findAllTafreghs() {
        return realm.where(Tafregh.class)
                .sort("Post_date", Sort.DESCENDING)
                .findAll();
    }


    /**
     * distinct leaves one row per scholar value, which is then sorted, so the returned names are
     * unique and ascending.
     */
    public List<String> listScholars() {
        RealmResults<Tafregh> result = realm.where(Tafregh.class)
                .distinct("Scholar")
                .sort("Scholar")
                .findAll();

        List<String> brochureScholars = new ArrayList<>();
        for (Tafregh tafregh : result)
            brochureScholars.add(tafregh.getScholar());

        return brochureScholars;
    }

    /**
     * The results are read outside the write, and deleteAllFromRealm removes them inside it.
     */
    public void deleteAll() {
        final RealmResults<Tafregh> results = realm.where(Tafregh.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
    }
}
