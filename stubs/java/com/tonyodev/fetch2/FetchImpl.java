// Stand-in for Fetch 2's FetchImpl (com.tonyodev.fetch2): downloads one request at a time over HTTP on a background
// thread and reports to the listeners on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class FetchImpl implements Fetch {
    /**
     * Progress is reported every second here, while Fetch's default reporting interval is two
     * seconds.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;
    /** The records outlive an instance and, kept in the file, the process, as Fetch's database does. */
    private static final Map<Integer, DownloadInfo> downloads = new ConcurrentHashMap<>();
    private static File file;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    volatile boolean closed;

    private interface Event {
        void send(FetchListener listener, Download download);
    }

    @Override
    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        DownloadInfo running = downloads.get(request.getId());
        if (running != null && running.isActive()) {
            mainHandler.post(() -> func2.call(Error.REQUEST_ALREADY_EXIST));
            return;
        }
        final DownloadInfo info = new DownloadInfo(request.getId(), request.url, request.file, request.extras);
        downloads.put(info.id, info);
        mainHandler.post(() -> func.call(request));
        report(info, Status.ADDED, (l, d) -> l.onAdded(d));
        report(info, Status.QUEUED, (l, d) -> l.onQueued(d, false));
        executor.execute(() -> download(info));
    }

    @Override
    public void delete(int id) {
        DownloadInfo info = downloads.remove(id);
        if (info == null) {
            return;
        }
        info.status = Status.DELETED;
        new File(info.file).delete();
        report(info, Status.DELETED, (l, d) -> l.onDeleted(d));
    }

    @Override
    public boolean hasActiveDownloads() {
        for (DownloadInfo info : downloads.values()) {
            if (info.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        closed = true;
        listeners.clear();
        executor.shutdownNow();
    }

    /**
     * No network check runs in this stub, so no download ever waits and one that cannot connect
     * fails through onError; Fetch instead holds such a download and reports it through
     * onWaitingNetwork.
     */
    private void download(DownloadInfo info) {
        if (info.status != Status.QUEUED) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                report(info, Status.FAILED, (l, d) -> l.onError(d, Error.REQUEST_NOT_SUCCESSFUL, null));
                return;
            }
            info.total = connection.getContentLengthLong();
            File file = new File(info.file);
            file.getParentFile().mkdirs();
            report(info, Status.DOWNLOADING,
                    (l, d) -> l.onStarted(d, Collections.<DownloadBlock>emptyList(), 0));

            long start = System.currentTimeMillis();
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (info.status != Status.DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    info.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        long bytesPerSecond = info.downloaded * 1000 / Math.max(1, now - start);
                        long eta = info.total < 0 || bytesPerSecond == 0
                                ? -1 : (info.total - info.downloaded) * 1000 / bytesPerSecond;
                        report(info, Status.DOWNLOADING, (l, d) -> l.onProgress(d, eta, bytesPerSecond));
                    }
                }
            }
            if (info.status == Status.DOWNLOADING) {
                report(info, Status.COMPLETED, (l, d) -> l.onCompleted(d));
            }
        } catch (IOException e) {
            if (info.status == Status.DOWNLOADING || info.status == Status.QUEUED) {
                report(info, Status.FAILED, (l, d) -> l.onError(d, Error.UNKNOWN, e));
            }
        }
    }

    /** Sets the status, stores the records and hands the listeners a copy of the record as it is now. */
    private void report(DownloadInfo info, Status status, final Event event) {
        info.status = status;
        save();
        final Download download = info.copy();
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                event.send(listener, download);
            }
        });
    }

    @SuppressWarnings("unchecked")
    static synchronized void load(File file) {
        FetchImpl.file = file;
        downloads.clear();
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            downloads.putAll((Map<Integer, DownloadInfo>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file + ": " + e);
        }
    }

    private static synchronized void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(downloads);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file + ": " + e);
        }
    }
}
