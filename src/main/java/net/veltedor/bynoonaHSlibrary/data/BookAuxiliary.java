/*
 * Realm record keyed by ID that holds per-item state: a downloaded flag, when it was recorded, the
 * fetch2 download id in position, a file path and a favorite flag. BookAuxiliaryRepository fills
 * it from finished downloads and flips favorite, and Brochure links to it so that favorites can be
 * filtered.
 */
package net.veltedor.bynoonaHSlibrary.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class BookAuxiliary extends RealmObject {

    @PrimaryKey
    private String ID;
    private boolean downloaded;
    private Date date;
    /**
     * Set to the fetch2 download id by upsertFromDownload.
     */
    int position;
    private String path;
    private boolean favorite;

    public BookAuxiliary() {
    }

    public BookAuxiliary(String id) {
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

    /**
     * Returns the stored flag alone, with no check that the file at path still exists.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Yields "" in place of null when no path was stored.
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
