// Stand-in for Fetch 2's DownloadInfo (com.tonyodev.fetch2): the record Fetch keeps of one request.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

import java.io.Serializable;

class DownloadInfo implements Download, Serializable {
    final int id;
    final String url;
    final String file;
    final Extras extras;
    volatile long downloaded;
    volatile long total = -1;
    volatile Status status = Status.NONE;

    DownloadInfo(int id, String url, String file, Extras extras) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.extras = extras;
    }

    /** What the listeners get: the record as it stands now. */
    DownloadInfo copy() {
        DownloadInfo copy = new DownloadInfo(id, url, file, extras);
        copy.downloaded = downloaded;
        copy.total = total;
        copy.status = status;
        return copy;
    }

    boolean isActive() {
        return status == Status.ADDED || status == Status.QUEUED || status == Status.DOWNLOADING;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Extras getExtras() {
        return extras;
    }

    @Override
    public String getFile() {
        return file;
    }

    @Override
    public long getDownloaded() {
        return downloaded;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
