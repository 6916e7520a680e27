/*
 * Reads and writes TafreghAuxiliary rows through one Realm instance held in a field. open() must
 * run before any other method and close() releases it, and calls belong on the thread that opened
 * it. Writes run in executeTransaction with copyToRealmOrUpdate, which upserts by ID.
 * upsertFromDownload records a finished fetch2 download, and markNotDownloaded clears the flag,
 * although TafreghAuxiliary also reports not downloaded once its file is gone.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import com.tonyodev.fetch2.Download;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

public class TafreghAuxiliaryRepository {
    private static final String tafreghAuxTag = "TafreghAuxiliaryRepository";
    private Realm realm;

    /**
     * Returns null when no row has this ID.
     */
    public TafreghAuxiliary findById(String bookId) {

        return realm.where(TafreghAuxiliary.class)
                .equalTo("ID", bookId)
                .findFirst();
    }

    public void open() {
        realm = Realm.getDefaultInstance();
        Log.d(tafreghAuxTag, "database opened");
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

                // Reusing an existing row keeps its favorite flag across re-downloads. A new
                // unmanaged object is made only when no row exists, and copyToRealmOrUpdate then
                // inserts it.
                TafreghAuxiliary tafreghAux = realm
                        .where(TafreghAuxiliary.class)
                        .equalTo("ID", id)
                        .findFirst();

                if (tafreghAux == null) {
                    tafreghAux = new TafreghAuxiliary(id);
                }

                tafreghAux.setDownloaded(true);
                // position receives the fetch2 download id.
                tafreghAux.setPosition(download.getId());
                tafreghAux.setPath(download.getFile());
                // Records the moment the download was stored.
                tafreghAux.setDate(new Date());

                realm.copyToRealmOrUpdate(tafreghAux);
            }
        });
    }

    /**
     * Copies the whole object over any stored row with the same ID, so fields left unset on the
     * argument overwrite the stored values.
     */
    public void saveTafreghAuxiliary(final TafreghAuxiliary tafreghAuxiliary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(tafreghAuxiliary);
            }
        });

        Log.d(tafreghAuxTag, "createeBook: the ID" + tafreghAuxiliary.getId());
    }

    public void close() {
        realm.close();
        Log.d(tafreghAuxTag, "database closed");
    }

    /**
     * A row with this ID must already exist, since findFirst yields null otherwise and the setter
     * below then fails inside the transaction.
     */
    public void markNotDownloaded(String bookId) {

        final String id = bookId;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                TafreghAuxiliary tafreghAuxiliary = realm.where(TafreghAuxiliary.class)
                        .equalTo("ID", id)
                        .findFirst();
                tafreghAuxiliary.setDownloaded(false);

                realm.copyToRealmOrUpdate(tafreghAuxiliary);
            }
        });
    }

    /**
     * The setter runs inside the transaction because Realm allows changes to a managed object only
     * there. An unmanaged argument is copied in and matched by its ID.
     */
    public void markFavorite(final TafreghAuxiliary tafreghAuxiliary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                tafreghAuxiliary.setFavorite(true);
                realm.copyToRealmOrUpdate(tafreghAuxiliary);
            }
        });
    }

    /**
     * Live, unsorted results of all rows.
     */
    public RealmResults<TafreghAuxiliary> findAll() {
        return realm.where(TafreghAuxiliary.class).findAll();
    }

    public void unmarkFavorite(final TafreghAuxiliary tafreghAuxiliary) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                tafreghAuxiliary.setFavorite(false);
                realm.copyToRealmOrUpdate(tafreghAuxiliary);
            }
        });
    }
}
