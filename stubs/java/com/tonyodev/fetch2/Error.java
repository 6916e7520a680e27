// Stand-in for Fetch 2's Error (com.tonyodev.fetch2): why a request failed.
package com.tonyodev.fetch2;

public enum Error {
    /**
     * Fetch 2's Error has many more values than these three.
     */
    UNKNOWN, REQUEST_NOT_SUCCESSFUL, REQUEST_ALREADY_EXIST
}
