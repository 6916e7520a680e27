/*
 * Reads and writes BookAuxiliary rows through one Realm instance held in a field. open() must run
 * before any other method, and close() releases the instance. Realm instances are bound to the
 * thread that opened them, so calls belong on that thread. Writes run in executeTransaction and
 * use copyToRealmOrUpdate, which inserts a row or overwrites it by ID.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import com.tonyodev.fetch2.Download;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

public class BookAuxiliaryRepository {
    private static final String bookAuxTag = "BookAuxiliaryRepository";
    private Realm realm;

    /**
     * Returns null when no row has this ID.
     */
    public BookAuxiliary findById(String bookId) {

        return realm.where(BookAuxiliary.class)
                .equalTo("ID", bookId)
                .findFirst();
    }

    public void open() {
        realm = Realm.getDefaultInstance();
        Log.d(bookAuxTag, "database opened");
    }

    /**
     * The key comes from the "ID" entry in the download's extras, and the second argument is the
     * fallback when that entry is missing.
     */
    public void upsertFromDownload(final Download download) {
        final String id = download.getExtras().getString("ID", "");

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Looking the row up first keeps its favorite flag across re-downloads. A fresh
                // unmanaged object is made only when no row exists, and it is copied in below.
                BookAuxiliary bookAux = realm
                        .where(BookAuxiliary.class)
                        .equalTo("ID", id)
                        .findFirst();

                if (bookAux == null) {
                    bookAux = new BookAuxiliary(id);
                }

                bookAux.setDownloaded(true);
                // position receives the fetch2 download id.
                bookAux.setPosition(download.getId());
                bookAux.setPath(download.getFile());
                bookAux.setDate(new Date());

                realm.copyToRealmOrUpdate(bookAux);
            }
        });
    }

    /**
     * Copies the whole object over any stored row with the same ID, so fields left unset on the
     * argument overwrite the stored values.
     */
    public void saveBookAuxiliary(final BookAuxiliary bookAuxiliary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(bookAuxiliary);
            }
        });

        Log.d(bookAuxTag, "createeBook: the ID" + bookAuxiliary.getId());
    }

    public void close() {
        realm.close();
        Log.d(bookAuxTag, "database closed");
    }

    /**
     * A row with this ID must exist, because findFirst returns null otherwise and the setter call
     * below then fails inside the transaction.
     */
    public void markNotDownloaded(String bookId) {

        final String id = bookId;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                BookAuxiliary bookAuxiliary = realm.where(BookAuxiliary.class)
                        .equalTo("ID", id)
                        .findFirst();
                bookAuxiliary.setDownloaded(false);

                realm.copyToRealmOrUpdate(bookAuxiliary);
            }
        });
    }

    /**
     * The setter runs inside the transaction because Realm allows changes to a managed object only
     * there. An unmanaged argument is instead copied in and matched by its ID.
     */
    public void markFavorite(final BookAuxiliary bookAuxiliary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                bookAuxiliary.setFavorite(true);
                realm.copyToRealmOrUpdate(bookAuxiliary);
            }
        });
    }

    /**
     * Live, unsorted results of all rows.
     */
    public RealmResults<BookAuxiliary> findAll() {
        return realm.where(BookAuxiliary.class).findAll();
    }

    public void unmarkFavorite(final BookAuxiliary bookAuxiliary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                bookAuxiliary.setFavorite(false);
                realm.copyToRealmOrUpdate(bookAuxiliary);
            }
        });
    }
}
