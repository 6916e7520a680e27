/*
 * Queries and stores Brochure rows through one Realm instance that open() creates and close()
 * releases, so the other methods need open() first. queryBrochures narrows a Post_date-descending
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

public class BrochureRepository {
    private static final String brochureTag = "BrochureRepository";
    private Realm realm;

    /**
     * Filters combine as AND, and an empty string or false skips a filter. For example,
     * sectionTitle "abc" keeps brochures that have any linked section whose title contains "abc".
     */
    public RealmResults<Brochure> queryBrochures(String searchPhrase, String scholar, String sectionTitle, boolean favoritesOnly) {

        RealmResults<Brochure> result = realm.where(Brochure.class)
                .sort("Post_date", Sort.DESCENDING)
                .findAll();

        if (!scholar.isEmpty()) {
            result = result.where().equalTo("Scholar", scholar).findAll();
        }

        if (!sectionTitle.isEmpty()) {
            // This is a substring match on the section title.
            result = result.where().contains("Sections.title", sectionTitle).findAll();
        }

        // The search phrase is matched against subtitle, not the title.
        if (!searchPhrase.isEmpty()) {
            result = result.where().contains("subtitle", searchPhrase).findAll();
        }

        if (favoritesOnly) {
            result = result.where().equalTo("brochureAuxiliary.favorite", true).findAll();
        }

        return result;
    }

    /**
     * Returns null when no brochure has this ID.
     */
    public Brochure findBrochure(String id) {
        return realm.where(Brochure.class)
                .equalTo("ID", id)
                .findFirst();
    }

    public void open() {
        realm = Realm.getDefaultInstance();
        Log.d(brochureTag, "database opened");
    }

    /**
     * Inserts the brochure or replaces the stored row with the same ID, including its linked
     * objects.
     */
    public void saveBrochure(final Brochure brochure) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(brochure);
            }
        });

        Log.d(brochureTag, "createeBook: the ID" + brochure.getId());
    }

    public void close() {
        realm.close();
        Log.d(brochureTag, "database closed");
    }

    /**
     * Newest first, as a live result set.
     */
    public RealmResults<Brochure> findAllBrochures() {
        return realm.where(Brochure.class)
                .sort("Post_date", Sort.DESCENDING)
                .findAll();
    }


    /**
     * distinct leaves one row per scholar value, which is then sorted, so the returned names are
     * unique and ascending.
     */
    public List<String> listScholars() {
        RealmResults<Brochure> result = realm.where(Brochure.class)
                .distinct("Scholar")
                .sort("Scholar")
                .findAll();

        List<String> brochureScholars = new ArrayList<>();
        for (Brochure brochure : result)
            brochureScholars.add(brochure.getScholar());

        return brochureScholars;
    }

    /**
     * The results are read outside the write, and deleteAllFromRealm removes them inside it.
     */
    public void deleteAll() {
        final RealmResults<Brochure> results = realm.where(Brochure.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
    }
}
