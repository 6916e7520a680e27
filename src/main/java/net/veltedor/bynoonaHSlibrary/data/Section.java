package net.veltedor.bynoonaHSlibrary.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A category keyed by tid. The order field drives sort order; "Sections.title" filters match the title.
 */
public class Section extends RealmObject {

    private String title;
    private String subtitle;
    /**
     * Read by findAllSections for ascending sorting.
     */
    private int order;
    @PrimaryKey
    private int tid;

    public Section() {
    }

    public Section(int tid, String title, String subtitle, int order) {
        this.tid = tid;
        this.title = title;
        this.subtitle = subtitle;
        this.order = order;
    }

    public int getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }
}
