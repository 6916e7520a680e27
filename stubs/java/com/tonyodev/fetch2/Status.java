// Stand-in for Fetch 2's Status (com.tonyodev.fetch2): where a download stands.
package com.tonyodev.fetch2;

public enum Status {
    /**
     * This stub lacks Fetch 2's PAUSED and REMOVED.
     */
    NONE, QUEUED, DOWNLOADING, COMPLETED, CANCELLED, FAILED, DELETED, ADDED
}
