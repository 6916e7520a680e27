/*
 * Runs file downloads for four content types (ebook, article, tafregh, brochure) and keeps each
 * type's local records in step with them. A start intent carries the URL and metadata extras.
 * enqueueDownload picks a target path from the type extra and stores the extras on the request, so
 * every later fetch callback can read them back from the download. The callbacks feed
 * updateNotification, which reuses one shared builder and uses the startingForeground flag to
 * promote the service with its first notification, then re-arms the flag once no downloads stay
 * active. Completion and deletion open the matching repository, write to it and close it again.
 */
package net.veltedor.bynoonaHSlibrary;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.MutableExtras;

import java.util.List;

import logging.util.Logger;
import net.veltedor.bynoonaHSlibrary.data.AttachmentManager;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.BookManager;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliaryRepository;

/**
 * Foreground service that queues downloads through the fetch object and reflects their progress in
 * one notification per download id. It registers itself as FetchListener in onCreate and unregisters
 * in onDestroy, so every callback below runs only while the service is alive.
 */
public class DownloadService extends Service implements FetchListener {

    /**
     * Posts every notification after the first one; onDestroy also uses it to cancel all of them.
     */
    private NotificationManagerCompat notificationManager;
    /**
     * Shared by all downloads and null until the first updateNotification call builds it.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    private Fetch fetch;
    /**
     * True when the next notification must go through startForeground rather than notify. It is
     * set in onCreate and whenever the active queue empties, and cleared after each promotion.
     */
    boolean startingForeground;
    /**
     * Holds the request built by the last enqueue, or fetch's own copy once the enqueue callback
     * hands it back; each enqueue overwrites it.
     */
    private Request request;
    /**
     * One repository per content type, created once in onCreate and opened and closed around each
     * single write in onDownloadCompleted and onDeleted.
     */
    private AttachmentManager ebookHandler;
    private BookManager articleHandler;

    private BookAuxiliaryRepository brochureHandler;
    private TafreghAuxiliaryRepository tafreghHandler;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        startingForeground = true;
        notificationManager = NotificationManagerCompat.from(this);
        fetch = Fetch.Impl.getDefaultInstance();
        // This registration routes every queued, progress, completion, deletion and error event to
        // this service's callbacks until onDestroy removes it.
        fetch.addListener(this);
        ebookHandler = new AttachmentManager();
        articleHandler = new BookManager();
        brochureHandler = new BookAuxiliaryRepository();
        tafreghHandler = new TafreghAuxiliaryRepository();
    }

    /**
     * Dispatches on the intent's action string. A null intent, as delivered on a sticky restart,
     * or a null action is ignored and keeps sticky mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This method is called every time an intent needs the
        // download service (after the first time onCreate is called)
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        // The start action needs the URL and NType extras; the other extras are copied onto the
        // request for later callbacks.
        if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.startforground")) {
            String downloadUrl = intent.getStringExtra("URL");
            enqueueDownload(downloadUrl, intent);
        } else if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground")) {
            // A missing "downloadID" extra yields 0, and id 0 is still passed to fetch.delete.
            int downId = intent.getIntExtra("downloadID", 0);
            fetch.delete(downId);
        } else if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.pause") ||
                intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.cancel")) {
            String LocalID = intent.getExtras().getString("ID");
        }
        // This check runs after the chain above, so only this action returns START_NOT_STICKY and
        // keeps the system from restarting the service once it is killed.
        if (intent.getAction().equals("net.veltedor.bynoonaHSlibrary.action.download.stopforground")) {
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listener removal comes before fetch.close(), so no callback reaches this service during or
        // after shutdown.
        notificationManager.cancelAll();
        fetch.removeListener(this);
        fetch.close();
    }

    /**
     * Builds the target path from the download directory, the type's folder and either the URL's
     * last path segment or, for articles, "article_" plus the ID extra. For example, NType ebook
     * and a URL ending in /files/b12.pdf give the books folder followed by b12.pdf. NType must be
     * non-null, because a switch on a null String throws NullPointerException. An unknown type
     * keeps the initial path.
     */
    private int enqueueDownload(String downUrl, Intent downIntent) {
        Uri downUri = Uri.parse(downUrl);
        String folderPath = "";

        switch (downIntent.getStringExtra("NType")) {
            case "ebook":
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.booksDir + downUri.getLastPathSegment();
                break;
            case "article":
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.articlesDir + "article_" + downIntent.getStringExtra("ID");
                break;
            case "tafregh":
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.tafreeghatDir + downUri.getLastPathSegment();
                break;
            case "brochure":
                folderPath = DownloadUtils.getDownloadDirectory(this) + StoragePaths.brochuresDir + downUri.getLastPathSegment();
                break;
        }
        // The extras are attached before enqueue so they are stored with the download and are
        // readable in every callback.
        request = new Request(downUrl, folderPath);
        request.setExtras(buildExtras(request, downIntent));

        // Enqueue is asynchronous. On success the callback replaces request with fetch's copy; on
        // failure the error is only logged. The id returned below comes from the locally built
        // request.
        fetch.enqueue(request, r -> setRequest(r), error -> logError(error));

        return request.getId();
    }

    /**
     * Copies seven intent extras into a fetch extras map. A missing progressMax becomes 0, and
     * buildBundle reads the same keys back.
     */
    private Extras buildExtras(Request newRequest, Intent downIntent) {
        MutableExtras extraMap = new MutableExtras();
        extraMap.putString("ID", downIntent.getStringExtra("ID"));
        extraMap.putString("NType", downIntent.getStringExtra("NType"));
        extraMap.putInt("progressMax", downIntent.getIntExtra("progressMax", 0));
        extraMap.putString("URL", downIntent.getStringExtra("URL"));
        extraMap.putString("fileName", downIntent.getStringExtra("fileName"));
        extraMap.putString("dirPath", downIntent.getStringExtra("dirPath"));
        extraMap.putString("title", downIntent.getStringExtra("title"));
        return extraMap;
    }

    /**
     * Enqueue failures end here, and no notification or record is changed for them.
     */
    private static void logError(Error error) {
        Logger.log("SingleDownloadActivity Error: %1$s", error.toString());
    }

    private void setRequest(Request r) {
        request = r;
    }

    @Override
    public void onQueued(Download download, boolean waitingOnNetwork) {
        // Passing 0 for both max and progress removes the progress bar, so a queued download shows
        // only its status text.
        updateNotification(0, 0, download);
    }

    @Override
    public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        // With max 0 no bar is drawn yet; the first onProgress call supplies the total.
        updateNotification((int) download.getDownloaded(), 0, download);
    }

    @Override
    public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
        //Not Implemented.
    }

    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        // Byte counts are narrowed to int and used as the bar's value and maximum. For example,
        // 300 of 1000 bytes fills the bar to 30 percent.
        updateNotification((int) download.getDownloaded(), (int) download.getTotal(), download);
    }

    /**
     * Reverses buildExtras for the notification action intents. Absent keys become empty strings
     * or 0, so the bundle never holds nulls.
     */
    private Bundle buildBundle(Download download) {
        Extras extras = download.getExtras();
        Bundle extraMap = new Bundle();
        extraMap.putString("ID", extras.getString("ID", ""));
        extraMap.putString("NType", extras.getString("NType", ""));
        extraMap.putInt("progressMax", extras.getInt("progressMax", 0));
        extraMap.putString("URL", extras.getString("URL", ""));
        extraMap.putString("fileName", extras.getString("fileName", ""));
        extraMap.putString("dirPath", extras.getString("dirPath", ""));
        extraMap.putString("title", extras.getString("title", ""));
        extraMap.putString("downloadID", extras.getString("downloadID", ""));

        return extraMap;
    }

    @Override
    public void onCompleted(final Download download) {
        // The notification shows the completed text with the bar cleared before the record is
        // updated.
        updateNotification(0, 0, download);
        onDownloadCompleted(download);
        // The foreground state is kept while fetch.hasActiveDownloads() is true. When it is false,
        // foreground ends but the notification stays, and the next download's first notification
        // starts it again.
        if (!fetch.hasActiveDownloads()) {
            this.stopForeground(false);
            startingForeground = true;
        }
    }

    /**
     * Picks the repository by the stored NType. A missing type reads as the default and matches no
     * case, so nothing is written. Each repository is opened for just this one update and closed
     * right after it.
     */
    private void onDownloadCompleted(final Download download) {
        String nType = download.getExtras().getString("NType", "");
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
     * Progress and max feed the notification bar directly; the text follows the status.
     */
    protected void updateNotification(final int progress, int max, final Download download) {
        // The download id doubles as the notification id, so each download keeps its own entry
        // while every call reuses the one shared builder.
        final int downId = download.getId();

        // indeterminent is never set to true here, so the bar is always determinate.
        boolean indeterminent = false, ongoing = false;
        String statusTxt = "";
        // Status picks the text and whether the notification is ongoing. Statuses not matched
        // below, such as PAUSED, leave the text empty and ongoing false.
        if (download.getStatus() == Status.DOWNLOADING) {
            statusTxt = getResources().getString(R.string.download_notif_text);
            ongoing = true;
        }
        // The sleep blocks the calling thread for 200 ms.
        if (download.getStatus() == Status.COMPLETED) {
            statusTxt = getResources().getString(R.string.download_notif_text_completed);
            ongoing = false;
            SystemClock.sleep(200);
        } else if (download.getStatus() == Status.FAILED || download.getStatus() == Status.CANCELLED) {
            statusTxt = getResources().getString(R.string.download_notif_text_failed);
            ongoing = false;
            SystemClock.sleep(200);
        } else if (download.getStatus() == Status.QUEUED || download.getStatus() == Status.ADDED) {
            statusTxt = getResources().getString(R.string.download_notif_text_queued);
            ongoing = true;
        }

        // Each action intent carries the download's metadata back to onStartCommand through
        // buildBundle.
        Intent downloadIntent = new Intent(this, DownloadService.class);
        downloadIntent.putExtras(buildBundle(download));
        downloadIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.resume");
        PendingIntent downloadPendingIntent = PendingIntent.getService(this, 0, downloadIntent, 0);

        Intent pauseIntent = new Intent(this, DownloadService.class);
        pauseIntent.putExtras(buildBundle(download));
        pauseIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.pause");
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        Intent cancelIntent = new Intent(this, DownloadService.class);
        cancelIntent.putExtras(buildBundle(download));
        cancelIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.cancel");
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, 0);

        // The builder is created once per service and then reused, so the icon, channel, default
        // priority and setOnlyAlertOnce(true) set here carry over to every download.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "downloadChannelId")
                    .setSmallIcon(R.drawable.ic_download_notif)
                    .setContentTitle(getResources().getString(R.string.download_notif_title) + ": " + download.getExtras().getString("title", ""))
                    .setContentText(statusTxt)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(ongoing)
                    .setOnlyAlertOnce(true)
                    .setProgress(max, progress, indeterminent);
        } else {
            // Only the text, title, progress and ongoing fields are rewritten, so a call for
            // another download replaces exactly these on the shared builder.
            notificationBuilder
                    .setContentText(statusTxt)
                    .setContentTitle(getResources().getString(R.string.download_notif_title) + ": " + download.getExtras().getString("title", ""))
                    .setProgress(max, progress, indeterminent)
                    .setOngoing(ongoing);
        }

        if (startingForeground) {
            // the first notification moves the service to the foreground
            startForeground(downId, notificationBuilder.build());
            startingForeground = false;
        } else {
            // Once the service is in the foreground, later updates go through the manager under
            // their own download id.
            notificationManager.notify(downId, notificationBuilder.build());
        }

    }

    /**
     * Paused, cancelled, removed and waiting-network events are only logged and leave the
     * notification as last drawn.
     */
    @Override
    public void onPaused(Download download) {
        Log.i("DOWNLOAD", "paused");
    }

    @Override
    public void onCancelled(Download download) {
        Log.i("DOWNLOAD", "onCancelled");
    }

    @Override
    public void onRemoved(Download download) {
        Log.i("DOWNLOAD", "onRemoved");
    }

    /**
     * Fires for a delete such as the one requested through onStartCommand. It shows a toast, marks
     * the record of that type and ID as not downloaded, and leaves the foreground when nothing
     * remains active.
     */
    @Override
    public void onDeleted(Download download) {
        Log.i("DOWNLOAD", "onDeleted");
        Toast.makeText(this, "Download Deleted", Toast.LENGTH_LONG).show();
        String nType = download.getExtras().getString("NType", "");
        switch (nType) {
            case "ebook":
                ebookHandler.openRealm();
                ebookHandler.markNotDownloaded(download.getExtras().getString("ID", ""));
                ebookHandler.closeRealm();
                break;
            case "article":
                articleHandler.openRealm();
                articleHandler.markNotDownloaded(download.getExtras().getString("ID", ""));
                articleHandler.closeRealm();
                break;
            case "tafregh":
                tafreghHandler.open();
                tafreghHandler.markNotDownloaded(download.getExtras().getString("ID", ""));
                tafreghHandler.close();
                break;
            case "brochure":
                brochureHandler.open();
                brochureHandler.markNotDownloaded(download.getExtras().getString("ID", ""));
                brochureHandler.close();
                break;
        }

        // This is the same foreground release as in onCompleted, so the next notification promotes
        // the service again.
        if (!fetch.hasActiveDownloads()) {
            this.stopForeground(false);
            startingForeground = true;
        }
    }

    @Override
    public void onError(Download download, Error error, Throwable throwable) {
        Toast.makeText(this, "Download error", Toast.LENGTH_LONG).show();
        // updateNotification picks the text from the download's status; its 200 ms sleep runs on
        // the callback thread before the foreground check below.
        updateNotification(0, 0, download);
        if (!fetch.hasActiveDownloads()) {
            this.stopForeground(false);
            startingForeground = true;
        }
    }

    @Override
    public void onWaitingNetwork(Download download) {
        Log.i("DOWNLOAD", "onWaitingNetwork");
    }

    @Override
    public void onAdded(Download download) {
        // A newly added download shows the queued text with no bar.
        updateNotification(0, 0, download);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context makes getResources here, including the notification strings,
        // resolve through the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
