/*
 * Wraps one Realm instance for Attachment records; openRealm must be called before any other
 * method and closeRealm after the last. Every write runs in executeTransaction and ends with
 * copyToRealmOrUpdate, so a record is created or overwritten by its id. updateFromDownload turns a
 * finished download into a stored record keyed by the download's "ID" extra.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

public class AttachmentManager {
    private static final String TAG = "AttachmentManager";
    private Realm realm;

    public Attachment findAttachment(String id) {
        return realm.where(Attachment.class).equalTo("id", id).findFirst();
    }

    public void openRealm() {
        realm = Realm.getDefaultInstance();
        Log.d(TAG, "database opened");
    }


    /**
     * The id comes from the download's "ID" extra and falls back to an empty string when it is
     * absent. An existing record is updated in place, otherwise a new one is made. The progress
     * count receives the download's own id, and the download date is the current time.
     */
    public void updateFromDownload(final com.tonyodev.fetch2.Download download) {
        final String id = download.getExtras().getString("ID", "");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Attachment attachment = realm.where(Attachment.class).equalTo("id", id).findFirst();
                if (attachment == null) {
                    attachment = new Attachment(id);
                }
                attachment.setDownloaded(true);
                attachment.setProgressCount(download.getId());
                attachment.setFilePath(download.getFile());
                attachment.setDownloadDate(new Date());
                realm.copyToRealmOrUpdate(attachment);
            }
        });
    }

    public void insertAttachment(final Attachment attachment) {
        realm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(attachment);
                    }
                });
        Log.d(TAG, "createeBook: the ID" + attachment.getAttachmentId());
    }

    public void closeRealm() {
        realm.close();
        Log.d(TAG, "database closed");
    }

    /**
     * The record must already exist: findFirst returns null for an unknown id, and the setter call
     * then throws and aborts the transaction.
     */
    public void markNotDownloaded(final String id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Attachment attachment = realm.where(Attachment.class).equalTo("id", id).findFirst();
                attachment.setDownloaded(false);
                realm.copyToRealmOrUpdate(attachment);
            }
        });
    }

    /**
     * The flag is set inside the transaction, which Realm requires when the attachment is managed;
     * the upsert then also stores an unmanaged instance.
     */
    public void addFavorite(final Attachment attachment) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                attachment.setFavorite(true);
                realm.copyToRealmOrUpdate(attachment);
            }
        });
    }

    public RealmResults<Attachment> findAllAttachments() {
        return realm.where(Attachment.class).findAll();
    }

    /**
     * Mirror of addFavorite: it clears the flag under the same transaction rule.
     */
    public void removeFavorite(final Attachment attachment) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                attachment.setFavorite(false);
                realm.copyToRealmOrUpdate(attachment);
            }
        });
    }
}
