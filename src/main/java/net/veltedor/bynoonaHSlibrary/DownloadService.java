package net.veltedor.bynoonaHSlibrary;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.ab;
import android.support.v4.app.ae;
import android.util.Log;
import android.widget.Toast;

import com.tonyodev.a.b_2;
import com.tonyodev.a.e_2;
import com.tonyodev.a.q;
import com.tonyodev.fetch2.a_2;
import com.tonyodev.fetch2.c_2;
import com.tonyodev.fetch2.d_2;
import com.tonyodev.fetch2.h;
import com.tonyodev.fetch2.l;
import com.tonyodev.fetch2.n;

import java.util.List;

import logging.util.Logger;
import net.veltedor.bynoonaHSlibrary.data.AttachmentManager;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.BookManager;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliaryRepository;

/**
 * Foreground service that queues downloads through the fetch object and reflects their progress in
 * one notification per download id. It registers itself as listener h in onCreate and unregisters
 * in onDestroy, so every callback below runs only while the service is alive.
 */
public class DownloadService extends Service implements h {

    private ae notificationManager;
    private ab.b_2 notificationBuilder = null;
    private d_2 fetch;
    boolean startingForeground;
    private l request;
    private AttachmentManager ebookHandler;
    private BookManager articleHandler;

    private BookAuxiliaryRepository brochureHandler;
    private TafreghAuxiliaryRepository tafreghHandler;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Set before any download callback can arrive, so the first notification built by
        // updateNotification goes through startForeground rather than the plain notification
        // manager.
        startingForeground = true;
        notificationManager = ae.a(this);
        fetch = d_2.a.a();
        fetch.a(this);
        ebookHandler = new AttachmentManager();
        articleHandler = new BookManager();
        brochureHandler = new BookAuxiliaryRepository();
        tafreghHandler = new TafreghAuxiliaryRepository();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This method is called every time an intent needs the
        // download service (after the first time onCreate is called)
        if (intent == null || intent.getAction() == null) {
            // A null intent is what a restarted sticky service receives. It and an intent without
            // an action are ignored but keep the service sticky.
            return START_STICKY;
        }
        if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.startforground")) {
            String downloadUrl = intent.getStringExtra("URL");
            enqueueDownload(downloadUrl, intent);
        } else if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground")) {
            // A missing "downloadID" extra yields 0, and id 0 is still passed to fetch.a.
            int downId = intent.getIntExtra("downloadID", 0);
            fetch.a(downId);
        } else if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.pause") ||
                intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.cancel")) {
            // On these two actions the value is read and never used. getExtras() returns null for
            // an intent sent without extras, which would throw here.
            String LocalID = intent.getExtras().getString("ID");
        }
        // Only this action makes the service non-sticky. Any other action, recognised or not,
        // returns START_STICKY.
        if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.stopforground")) {
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listener removal comes before fetch.c(), so no callback reaches this service during or
        // after shutdown.
        notificationManager.a();
        fetch.b(this);
        fetch.c();
    }

    /**
     * Returns the id of the request built here. The request field may later be replaced by the
     * success callback's copy.
     */
    private int enqueueDownload(String downUrl, Intent downIntent) {
        Uri downUri = Uri.parse(downUrl);
        // An "NType" outside the four cases leaves the path empty. A missing "NType" makes the
        // switch throw NullPointerException, because a switch on a null string is not allowed.
        String folderPath = "";

        switch (downIntent.getStringExtra("NType")) {
            case "ebook":
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.booksDir + downUri.getLastPathSegment();
                break;
            case "article":
                // Articles are named from the intent's "ID" rather than the URL, e.g. ID "42"
                // gives ".../article_42". A missing ID gives "article_null".
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.articlesDir + "article_" + downIntent.getStringExtra("ID");
                break;
            case "tafregh":
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.tafreeghatDir + downUri.getLastPathSegment();
                break;
            case "brochure":
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.brochuresDir + downUri.getLastPathSegment();
                break;
        }
        request = new l(downUrl, folderPath);
        // The intent's metadata travels with the request so that completion and deletion callbacks
        // can tell the content type and id with no other lookup.
        request.a(buildExtras(request, downIntent));

        d_2 fetch = this.fetch;
        final DownloadService ms = this;

        // Enqueueing is asynchronous. On success the field is overwritten with the request the
        // callback supplies, and on failure the error is only logged.
        fetch.a(request, r -> ms.setRequest(r), error -> DownloadService.logError(error));

        return request.a();
    }

    /**
     * Missing string extras are stored as null and a missing progressMax as 0. buildBundle reads
     * the same keys back.
     */
    private e_2 buildExtras(l newRequest, Intent downIntent) {
        q extraMap = new q();
        extraMap.b("ID", downIntent.getStringExtra("ID"));
        extraMap.b("NType", downIntent.getStringExtra("NType"));
        extraMap.b("progressMax", downIntent.getIntExtra("progressMax", 0));
        extraMap.b("URL", downIntent.getStringExtra("URL"));
        extraMap.b("fileName", downIntent.getStringExtra("fileName"));
        extraMap.b("dirPath", downIntent.getStringExtra("dirPath"));
        extraMap.b("title", downIntent.getStringExtra("title"));
        return extraMap;
    }

    private static void logError(c_2 error) {
        Logger.log("SingleDownloadActivity Error: %1$s", error.toString());
    }

    private void setRequest(l r) {
        request = r;
    }

    @Override
    public void a(a_2 download, boolean waitingOnNetwork) {
        updateNotification(0, 0, download);
    }

    @Override
    public void a(a_2 download, List<? extends b_2> downloadBlocks, int totalBlocks) {
        updateNotification((int) download.i(), 0, download);
    }

    @Override
    public void a(a_2 download, b_2 downloadBlock, int totalBlocks) {
        //Not Implemented.
    }

    @Override
    public void a(a_2 download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        updateNotification((int) download.i(), (int) download.h(), download);
    }

    /**
     * Mirrors buildExtras so notification actions carry the same metadata. Absent keys become ""
     * or 0. "downloadID" is never written by buildExtras, so it reads "" unless set elsewhere.
     */
    private Bundle buildBundle(a_2 download) {
        e_2 extras = download.s();
        Bundle extraMap = new Bundle();
        extraMap.putString("ID", extras.a("ID", ""));
        extraMap.putString("NType", extras.a("NType", ""));
        extraMap.putInt("progressMax", extras.a("progressMax", 0));
        extraMap.putString("URL", extras.a("URL", ""));
        extraMap.putString("fileName", extras.a("fileName", ""));
        extraMap.putString("dirPath", extras.a("dirPath", ""));
        extraMap.putString("title", extras.a("title", ""));
        extraMap.putString("downloadID", extras.a("downloadID", ""));

        return extraMap;
    }

    @Override
    public void c(final a_2 download) {
        updateNotification(0, 0, download);
        onDownloadCompleted(download);
        // The foreground state is kept while fetch.b() is true. When it is false, foreground ends
        // but the notification stays.
        if (!fetch.b()) {
            this.stopForeground(false);
        }
    }

    /**
     * Each repository is opened, updated and closed around one call. An unknown type changes
     * nothing.
     */
    private void onDownloadCompleted(final a_2 download) {
        String nType = download.s().a("NType", "");
        switch (nType) {
            case "ebook":
                ebookHandler.openRealm();
                ebookHandler.updateFromDownload(download);
                ebookHandler.closeRealm();
                break;
            case "article":
                articleHandler.openRealm();
                articleHandler.updateFromDownload(download);
                articleHandler.closeRealm();
                break;
            case "tafregh":
                tafreghHandler.open();
                tafreghHandler.upsertFromDownload(download);
                tafreghHandler.close();
                break;
            case "brochure":
                brochureHandler.open();
                brochureHandler.upsertFromDownload(download);
                brochureHandler.close();
                break;
        }
    }

    /**
     * Progress and max feed the notification bar directly. A progress of 0 or less is reported as
     * completed, whatever the status.
     */
    protected void updateNotification(final int progress, int max, final a_2 download) {
        final int downId = download.a();

        boolean indeterminent = false, ongoing = false;
        String statusTxt = "";
        if (download.j() == n.DOWNLOADING) {
            statusTxt = getResources().getString(R.string.download_notif_text);
            ongoing = true;
        }
        // A non-positive progress also makes this branch win over FAILED and CANCELLED, since
        // those are checked only in the else-branches. The sleep blocks the calling thread for 200
        // ms.
        if (download.j() == n.COMPLETED || progress <= 0) {
            statusTxt = getResources().getString(R.string.download_notif_text_completed);
            ongoing = false;
            SystemClock.sleep(200);
        } else if (download.j() == n.FAILED || download.j() == n.CANCELLED) {
            statusTxt = getResources().getString(R.string.download_notif_text_failed);
            ongoing = false;
            SystemClock.sleep(200);
        } else if (download.j() == n.QUEUED || download.j() == n.ADDED) {
            statusTxt = getResources().getString(R.string.download_notif_text_queued);
            ongoing = true;
        }

        Intent downloadIntent = new Intent(this, DownloadService.class);
        downloadIntent.putExtras(DownloadService.this.buildBundle(download));
        downloadIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.resume");
        // All three pending intents share request code 0 with flags 0. Intents that differ only in
        // action still count as distinct, but extras are not compared.
        PendingIntent downloadPendingIntent = PendingIntent.getService(this, 0, downloadIntent, 0);

        Intent pauseIntent = new Intent(this, DownloadService.class);
        // These extras go on downloadIntent, not pauseIntent. The pause and cancel intents are
        // sent without extras.
        downloadIntent.putExtras(DownloadService.this.buildBundle(download));
        pauseIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.pause");
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        Intent cancelIntent = new Intent(this, DownloadService.class);
        downloadIntent.putExtras(DownloadService.this.buildBundle(download));
        cancelIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.cancel");
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, 0);

        // The builder is created once per service and then reused, so the icon, channel and the
        // b(0), b(true) settings fixed here carry over to every download.
        if (notificationBuilder == null) {
            notificationBuilder = new ab.b_2(this, "downloadChannelId")
                    .a(R.drawable.ic_download_notif)
                    .a(getResources().getString(R.string.download_notif_title) + ": " + download.s().a("title", ""))
                    .b(statusTxt)
                    .b(0)
                    .a(ongoing)
                    .b(true)
                    .a(progress, max, indeterminent);
        } else {
            notificationBuilder
                    .b(statusTxt)
                    .a(getResources().getString(R.string.download_notif_title) + ": " + download.s().a("title", ""))
                    .a(progress, max, indeterminent)
                    .a(ongoing);
        }

        // Only the first notification goes through startForeground. Later ones, even for other
        // download ids, are posted through the manager under their own id.
        if (startingForeground) {
            // the first notification moves the service to the foreground
            startForeground(downId, notificationBuilder.b());
            startingForeground = false;
        } else {
            notificationManager.a(downId, notificationBuilder.b());
        }

    }

    @Override
    public void d(a_2 download) {
        Log.i("DOWNLOAD", "paused");
    }

    @Override
    public void e(a_2 download) {
        Log.i("DOWNLOAD", "onCancelled");
    }

    @Override
    public void f(a_2 download) {
        Log.i("DOWNLOAD", "onRemoved");
    }

    @Override
    public void g(a_2 download) {
        Log.i("DOWNLOAD", "onDeleted");
        // The toast is built but show() is never called, so nothing is displayed.
        Toast.makeText(this, "Download Deleted", Toast.LENGTH_LONG);
        String nType = download.s().a("NType", "");
        switch (nType) {
            case "ebook":
                ebookHandler.openRealm();
                // Every type clears its local record using the "ID" stored in the request extras,
                // with "" when it is absent.
                ebookHandler.markNotDownloaded(download.s().a("ID", ""));
                ebookHandler.closeRealm();
                break;
            case "article":
                articleHandler.openRealm();
                articleHandler.markNotDownloaded(download.s().a("ID", ""));
                articleHandler.closeRealm();
                break;
            case "tafregh":
                tafreghHandler.open();
                tafreghHandler.unfavorite(download.s().a("ID", ""));
                tafreghHandler.close();
                break;
            case "brochure":
                brochureHandler.open();
                brochureHandler.unfavorite(download.s().a("ID", ""));
                brochureHandler.close();
                break;
        }

        if (!fetch.b()) {
            this.stopForeground(false);
        }
    }

    @Override
    public void a(a_2 download, c_2 error, Throwable throwable) {
        // The toast is built but never shown, so the only visible error is the notification
        // update.
        Toast.makeText(this, "Download error", Toast.LENGTH_LONG);
        updateNotification(0, 0, download);
        if (!fetch.b()) {
            this.stopForeground(false);
        }
    }

    @Override
    public void b(a_2 download) {
        Log.i("DOWNLOAD", "onWaitingNetwork");
    }

    @Override
    public void a(a_2 download) {
        updateNotification(0, 0, download);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
