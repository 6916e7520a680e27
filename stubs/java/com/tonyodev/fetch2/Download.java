// Stand-in for Fetch 2's Download (com.tonyodev.fetch2): a download as the listeners and the store see it.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

public interface Download {
    int getId();

    Extras getExtras();

    String getFile();

    long getDownloaded();

    long getTotal();

    Status getStatus();
}
