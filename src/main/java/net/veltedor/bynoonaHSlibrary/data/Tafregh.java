/*
 * Realm model for a tafregh entry, keyed by ID, that links to sections and to a TafreghAuxiliary
 * holding its download and favorite state. TafreghRepository queries it by the stored field names
 * Scholar, Sections.title, subtitle, Post_date and tafreghAuxiliary.favorite, so renaming any of
 * these fields also means changing those query strings.
 */
package net.veltedor.bynoonaHSlibrary.data;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Tafregh extends RealmObject {

    /**
     * Primary key. saveTafregh overwrites any stored row with the same ID.
     */
    @PrimaryKey
    private String ID;
    private String NTitle;
    private String subtitle;
    private String Scholar;
    /**
     * Stored as links to Section rows, and queried as "Sections.title".
     */
    private RealmList<Section> Sections;
    /**
     * The repository's sort strings use this field name exactly as written.
     */
    private Date Post_date;
    private Date updateDate;
    private String imageUrl;
    private String fileUrl;
    private int sortOrder;
    /**
     * Separate linked row. When it is null, the entry fails the favorites-only filter.
     */
    private TafreghAuxiliary tafreghAuxiliary;

    /**
     * Realm needs this no-argument constructor to create instances.
     */
    public Tafregh() {
    }

    /**
     * The title argument fills NTitle and postDate fills Post_date.
     */
    public Tafregh(String id, String title, String subtitle, String scholar, RealmList<Section> sections, Date postDate,
                   Date updateDate, String imageUrl, String fileUrl, int sortOrder, TafreghAuxiliary tafreghAuxiliary) {
        this.ID = id;
        this.NTitle = title;
        this.subtitle = subtitle;
        this.Scholar = scholar;
        this.Sections = sections;
        this.Post_date = postDate;
        this.updateDate = updateDate;
        this.imageUrl = imageUrl;
        this.fileUrl = fileUrl;
        this.sortOrder = sortOrder;
        this.tafreghAuxiliary = tafreghAuxiliary;
    }

    public String getId() {
        return ID;
    }

    public String getTitle() {
        return NTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getScholar() {
        return Scholar;
    }

    public RealmList<Section> getSections() {
        return Sections;
    }

    public Date getPostDate() {
        return Post_date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public TafreghAuxiliary getTafreghAuxiliary() {
        return tafreghAuxiliary;
    }
}
