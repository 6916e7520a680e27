/*
 * On start-up, initialises the Realm store with schema version 1 and the download library's
 * default configuration, and builds three viewer configurations that screens use to open
 * documents. A local file opens with viewerConfig. A remote file opens with a read-only config
 * whose tools come from the RemoteToolManager style. On Android O and later, it also registers the
 * low-importance notification channel used for downloads.
 */
package net.veltedor.bynoonaHSlibrary;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.soldebex.pdf.config.ToolManagerBuilder;
import com.soldebex.pdf.config.ViewerConfig;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import net.veltedor.bynoonaHSlibrary.data.EmptyMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: opens the store and keeps the viewer configurations every screen opens documents with.
 */
public class LibraryApp extends Application {

    /** For documents on the device. */
    public ViewerConfig viewerConfig;
    /** For remote documents: read only, the editing tools disabled (R.style.RemoteToolManager). */
    public ViewerConfig offlineViewerConfig;
    /**
     * The config TafreghsActivity passes to the viewer when a tafregh is not on the device and is
     * opened from its URL.
     */
    public ViewerConfig onlineViewerConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        // Realm must be initialised with a context before a default configuration can be set or
        // any store opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new EmptyMigration())
                .build());
        // Sets the configuration for the library's default instance before any screen asks it for
        // one.
        Fetch.Impl.setDefaultInstanceConfiguration(new FetchConfiguration.Builder(this).build());

        viewerConfig = new ViewerConfig.Builder()
                .setCallback(ToolManagerBuilder.create())
                .build();
        offlineViewerConfig = new ViewerConfig.Builder()
                .setReadOnly(true)
                .setAllowSave(false)
                .setCallback(ToolManagerBuilder.createFromStyle(this, R.style.RemoteToolManager))
                .build();
        onlineViewerConfig = new ViewerConfig.Builder()
                .setReadOnly(true)
                .setAllowSave(false)
                .setCallback(ToolManagerBuilder.createFromStyle(this, R.style.RemoteToolManager))
                .build();

        // Notification channels exist only from API 26 (O); below that the block is skipped and
        // notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("downloadChannelId",
                    getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
