package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.af;
import io.realm.t;

import java.util.Date;

/**
 * Same lifecycle as BookManager: openRealm comes first and closeRealm comes last.
 */
public class AttachmentManager {
    private static final String TAG = "g";
    private t realm;

    public Attachment findAttachment(String id) {
        return realm.a(Attachment.class).a("ID", id).c();
    }

    public void openRealm() {
        realm = t.l();
        Log.d(TAG, "database opened");
    }


    /**
     * An upsert keyed by the download's "ID" extra, with "" used when the extra is missing; the
     * finished download's values overwrite progress, path and date.
     */
    public void updateFromDownload(final com.tonyodev.fetch2.a_2 download) {
        final String id = download.s().a("ID", "");
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                Attachment attachment = realm.a(Attachment.class).a("ID", id).c();
                if (attachment == null) {
                    attachment = new Attachment(id);
                }
                attachment.setDownloaded(true);
                attachment.setProgressCount(download.a());
                attachment.setFilePath(download.d());
                attachment.setDownloadDate(new Date());
                realm.c(attachment);
            }
        });
    }

    public void insertAttachment(final Attachment attachment) {
        realm.a(
                new t.a_2() {
                    @Override
                    public void a(t realm) {
                        realm.c(attachment);
                    }
                });
        Log.d(TAG, "createeBook: the ID" + attachment.getAttachmentId());
    }

    public void closeRealm() {
        realm.close();
        Log.d(TAG, "database closed");
    }

    public void markNotDownloaded(final String id) {
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                // The attachment must already exist; a null lookup throws inside the transaction.
                Attachment attachment = realm.a(Attachment.class).a("ID", id).c();
                attachment.setDownloaded(false);
                realm.c(attachment);
            }
        });
    }

    public void addFavorite(final Attachment attachment) {
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                attachment.setFavorite(true);
                realm.c(attachment);
            }
        });
    }

    public af<Attachment> findAllAttachments() {
        return realm.a(Attachment.class).b();
    }

    public void removeFavorite(final Attachment attachment) {
        realm.a(new t.a_2() {
            @Override
            public void a(t realm) {
                attachment.setFavorite(false);
                realm.c(attachment);
            }
        });
    }
}
