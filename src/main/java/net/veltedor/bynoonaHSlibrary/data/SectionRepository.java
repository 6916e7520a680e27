/*
 * Reads and writes Section rows through one Realm instance opened by open() and released by
 * close(). Sections are stored one at a time as upserts keyed by tid and listed by their order
 * field.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class SectionRepository {
    private static final String sectionTag = "SectionRepository";
    private Realm realm;

    /**
     * Returns null both when no section has this tid and when the query throws, for example when
     * open() was never called and realm is still null.
     */
    public Section findByTid(int tid) {
        try {
            return realm.where(Section.class)
                    .equalTo("tid", tid)
                    .findFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void open() {
        realm = Realm.getDefaultInstance();
        Log.d(sectionTag, "database opened");
    }

    /**
     * Replaces any stored section that has the same tid.
     */
    public void saveSection(final Section section) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(section);
            }
        });

        Log.d(sectionTag, "createSection: the Tid: " + section.getTid());
    }

    public void close() {
        realm.close();
        Log.d(sectionTag, "database closed");
    }

    /**
     * Ascending by order, so lower values come first.
     */
    public RealmResults<Section> findAllSections() {
        return realm.where(Section.class)
                .sort("order", Sort.ASCENDING)
                .findAll();
    }

    public long count() {
        return realm.where(Section.class).count();
    }

}
