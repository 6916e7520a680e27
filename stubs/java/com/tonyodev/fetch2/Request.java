// Stand-in for Fetch 2's Request (com.tonyodev.fetch2): a URL to download to a file, with its extras.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

import java.util.HashMap;

public class Request {
    final String url;
    final String file;
    Extras extras = new Extras(new HashMap<String, String>());

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    /** The same URL and file give the same id. */
    public int getId() {
        return 31 * url.hashCode() + file.hashCode();
    }
}
