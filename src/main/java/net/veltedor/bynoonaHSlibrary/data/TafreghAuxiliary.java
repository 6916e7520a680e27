package net.veltedor.bynoonaHSlibrary.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.util.Date;

/**
 * Local state for a Tafregh, keyed by the same ID.
 */
public class TafreghAuxiliary extends RealmObject {
    @PrimaryKey
    private String ID;
    private boolean downloaded;
    private Date date;
    /**
     * This field is package-private, unlike the others.
     */
    int position;
    private String path;
    private boolean favorite;

    public TafreghAuxiliary() {
    }

    public TafreghAuxiliary(String id) {
        this.ID = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getId() {
        return ID;
    }

    public int getPosition() {
        return position;
    }

    // Counts as downloaded only while the stored file is still on disk.
    public boolean isDownloaded() {
        // When the path is unset, getPathOrEmpty() gives "", which names no existing file, so this
        // returns false.
        File file = new File(getPathOrEmpty());
        return downloaded && file.exists();
    }

    /**
     * Never returns null. An unset path comes back as "".
     */
    public String getPathOrEmpty() {
        if (path == null) {
            return "";
        }
        return path;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
