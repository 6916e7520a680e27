// Stand-in for Fetch 2's Fetch (com.tonyodev.fetch2): the download manager requests are queued on.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

public interface Fetch {
    void addListener(FetchListener listener);

    void removeListener(FetchListener listener);

    /** func gets the request once it is queued, func2 the error when a request for the same id is still running. */
    void enqueue(Request request, Func<Request> func, Func<Error> func2);

    /** Removes the download's file and record. */
    void delete(int id);

    boolean hasActiveDownloads();

    void close();

    class Impl {
        private static FetchImpl defaultInstance;

        /** Reads the download records kept where the configuration says. */
        public static synchronized void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            FetchImpl.load(configuration.file);
        }

        /** A closed default instance is replaced by a new one. */
        public static synchronized Fetch getDefaultInstance() {
            // Fetch 2 throws when no default configuration was set; this stub does not check.
            if (defaultInstance == null || defaultInstance.closed) {
                defaultInstance = new FetchImpl();
            }
            return defaultInstance;
        }
    }
}
