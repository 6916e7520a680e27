package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.af;
import io.realm.t;

import java.util.Date;

/**
 * Wraps one database handle; openRealm must run before any other call and closeRealm when done.
 */
public class BookManager {
    private static final String TAG = "c";
    private t realm;

    public Book findBook(String id) {
        return realm.a(Book.class).a("ID", id).c();
    }

    public void openRealm() {
        realm = t.l();
        Log.d(TAG, "database opened");
    }


    /**
     * An upsert keyed by the "ID" extra of the download. A missing extra gives the id "", and one
     * record may then be created under that id.
     */
    public void updateFromDownload(final com.tonyodev.fetch2.a_2 download) {
        final String id = download.s().a("ID", "");
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                Book book = realm.a(Book.class).a("ID", id).c();
                if (book == null) {
                    book = new Book(id);
                }
                book.setDownloaded(true);
                book.setProgressCount(download.a());
                book.setFilePath(download.d());
                book.setDownloadDate(new Date());
                realm.c(book);
            }
        });
    }

    public void insertBook(final Book book) {
        realm.a(
                new t.a_2() {
                    @Override
                    public void a(t realm) {
                        realm.c(book);
                    }
                });
        Log.d(TAG, "createeBook: the ID" + book.getBookId());
    }

    public void closeRealm() {
        realm.close();
        Log.d(TAG, "database closed");
    }

    public void markNotDownloaded(final String id) {
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                // The record is expected to exist; an unknown id makes setDownloaded throw inside
                // the transaction.
                Book book = realm.a(Book.class).a("ID", id).c();
                book.setDownloaded(false);
                realm.c(book);
            }
        });
    }

    /**
     * The passed object is changed inside the write transaction, so it should be one this database
     * manages.
     */
    public void addFavorite(final Book book) {
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                book.setFavorite(true);
                realm.c(book);
            }
        });
    }

    public af<Book> findAllBooks() {
        return realm.a(Book.class).b();
    }

    public void removeFavorite(final Book book) {
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                book.setFavorite(false);
                realm.c(book);
            }
        });
    }
}
