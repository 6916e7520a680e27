/*
 * Wraps one Realm instance for Book records and mirrors AttachmentManager method for method.
 * openRealm must run before any other call because each one reads the realm field, and closeRealm
 * ends its use. Writes run inside executeTransaction and end in copyToRealmOrUpdate, which creates
 * or overwrites by id.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

public class BookManager {
    private static final String TAG = "BookManager";
    private Realm realm;

    public Book findBook(String id) {
        return realm.where(Book.class).equalTo("id", id).findFirst();
    }

    public void openRealm() {
        realm = Realm.getDefaultInstance();
        Log.d(TAG, "database opened");
    }


    /**
     * Looks up the book named by the download's "ID" extra, defaulting to an empty id, and creates
     * it when absent. It is then marked downloaded and given the download's id as its progress
     * count, the downloaded file's path and the current time, and then upserted.
     */
    public void updateFromDownload(final com.tonyodev.fetch2.Download download) {
        final String id = download.getExtras().getString("ID", "");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Book book = realm.where(Book.class).equalTo("id", id).findFirst();
                if (book == null) {
                    book = new Book(id);
                }
                book.setDownloaded(true);
                book.setProgressCount(download.getId());
                book.setFilePath(download.getFile());
                book.setDownloadDate(new Date());
                realm.copyToRealmOrUpdate(book);
            }
        });
    }

    public void insertBook(final Book book) {
        realm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(book);
                    }
                });
        Log.d(TAG, "createeBook: the ID" + book.getBookId());
    }

    public void closeRealm() {
        realm.close();
        Log.d(TAG, "database closed");
    }

    /**
     * Assumes the book exists; for an unknown id findFirst returns null and the setter throws
     * inside the transaction.
     */
    public void markNotDownloaded(final String id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Book book = realm.where(Book.class).equalTo("id", id).findFirst();
                book.setDownloaded(false);
                realm.copyToRealmOrUpdate(book);
            }
        });
    }

    /**
     * Setting the flag inside the transaction is needed when the book is a managed object; for an
     * unmanaged one, the upsert is what stores it.
     */
    public void addFavorite(final Book book) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                book.setFavorite(true);
                realm.copyToRealmOrUpdate(book);
            }
        });
    }

    /**
     * Live, unsorted results over every stored book.
     */
    public RealmResults<Book> findAllBooks() {
        return realm.where(Book.class).findAll();
    }

    public void removeFavorite(final Book book) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                book.setFavorite(false);
                realm.copyToRealmOrUpdate(book);
            }
        });
    }
}
