/*
 * Records the local download state of one book as a Realm record keyed by id: the saved file path,
 * the download date, the downloaded and favorite flags, and an int stored as progress. Getters and
 * setters named by single letters hold the field access, and the named methods wrap them.
 * BookManager writes these fields after a download, and ArticleManager's favorites filter reads
 * the favorite flag through Article's book link.
 */
package net.veltedor.bynoonaHSlibrary.data;

import io.realm.RealmObject;
import io.realm.net_veltedor_bynoonaHSlibrary_data_BookRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.util.Date;

public class Book extends RealmObject implements net_veltedor_bynoonaHSlibrary_data_BookRealmProxyInterface {
    @PrimaryKey
    private String id;
    private Date downloadDate;
    private String filePath;
    /**
     * Package-visible; BookManager stores the download's id here through setProgressCount.
     */
    int progress;
    private boolean downloaded;
    private boolean favorite;

    public Book() {
    }

    public Book(String id) {
        a(id);
    }

    @Override
    public String a() {
        return id;
    }

    public void a(String id) {
        this.id = id;
    }

    @Override
    public int b() {
        return progress;
    }

    @Override
    public void a(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean f() {
        return downloaded;
    }

    @Override
    public void a(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public Date g() {
        return downloadDate;
    }

    @Override
    public void a(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    @Override
    public String h() {
        return filePath;
    }

    @Override
    public void b(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean i() {
        return favorite;
    }

    @Override
    public void b(boolean favorite) {
        this.favorite = favorite;
    }

    public String getBookId() { return a();}

    public void setDownloadDate(Date date){
        a(date);
    }

    public int getProgressCount(){
        return b();
    }

    public void setProgressCount(int progress) {a(progress);}

    public void setFilePath(String filePath) {b(filePath);}

    public void setDownloaded(boolean downloaded) {a(downloaded);}

    /**
     * Requires both the downloaded flag and an existing file at the stored path, because the flag
     * alone can stay true after the file is removed outside the app.
     */
    public boolean isAvailable(){
        File bookFile = new File(getFilePathOrEmpty());
        return (f() && bookFile.exists());
    }

    public boolean isFavorited(){
        return i();
    }

    public void setFavorite(boolean favorite) {b(favorite);}

    /**
     * A null path becomes an empty string, so isAvailable never hands null to the File
     * constructor.
     */
    public String getFilePathOrEmpty(){
        if(h() == null){
            return "";
        }
        return h();
    }

}
