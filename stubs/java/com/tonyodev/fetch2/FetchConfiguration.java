// Stand-in for Fetch 2's FetchConfiguration (com.tonyodev.fetch2): what Fetch instances are made with; here where
// the download records are kept.
package com.tonyodev.fetch2;

import android.content.Context;

import java.io.File;

public class FetchConfiguration {
    final File file;

    private FetchConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(new File(context.getFilesDir(), "fetch.downloads"));
        }
    }
}
