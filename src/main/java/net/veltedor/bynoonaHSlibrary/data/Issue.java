/*
 * Holds one issue as a Realm record keyed by its id. It has the same text, scholar, section-list
 * and date fields as Article, plus a summary, a page count and a link to an Attachment record that
 * carries the download state. The single-letter methods are the field access, and the constructor
 * and the named getters at the end all call them. Realm needs the public no-argument constructor
 * to create instances when reading.
 */
package net.veltedor.bynoonaHSlibrary.data;

import io.realm.RealmObject;
import io.realm.net_veltedor_bynoonaHSlibrary_data_IssueRealmProxyInterface;
import io.realm.RealmList;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Issue extends RealmObject implements net_veltedor_bynoonaHSlibrary_data_IssueRealmProxyInterface {

        @PrimaryKey
        private String id;
        private String title;
        private String author;
        private String scholar;
        /**
         * To-many link to Section records, stored as a RealmList.
         */
        private RealmList<Section> sections;
        private Date postDate;
        private Date updateDate;
        private String body;
        private String summary;
        private int pageCount;
        /**
         * To-one link; the Attachment record holds the file path, flags and download date for this
         * issue.
         */
        private Attachment attachment;

        public Issue() {
    }

    /**
     * Sets every field through its setter in declaration order; the arguments are stored as given,
     * with no checks for null.
     */
    public Issue(String id, String title, String author, String scholar, RealmList<Section> sections, Date postDate, Date updateDate, String body, String summary, int pageCount, Attachment attachment) {
        a(id);
        b(title);
        c(author);
        d(scholar);
        a(sections);
        a(postDate);
        b(updateDate);
        e(body);
        f(summary);
        a(pageCount);
        a(attachment);
    }

    @Override
    public String a() {
        return id;
    }

    public void a(String id) {
        this.id = id;
    }

    @Override
    public String b() {
        return title;
    }

    @Override
    public void b(String title) {
        this.title = title;
    }

    @Override
    public String f() {
        return author;
    }

    @Override
    public void c(String author) {
        this.author = author;
    }

    @Override
    public String g() {
        return scholar;
    }

    @Override
    public void d(String scholar) {
        this.scholar = scholar;
    }

    @Override
    public RealmList h() {
        return sections;
    }

    public void a(RealmList sections) {
        this.sections = sections;
    }

    @Override
    public Date i() {
        return postDate;
    }

    @Override
    public void a(Date postDate) {
        this.postDate = postDate;
    }

    @Override
    public Date j() {
        return updateDate;
    }

    @Override
    public void b(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public String k() {
        return body;
    }

    @Override
    public void e(String body) {
        this.body = body;
    }

    @Override
    public String l() {
        return summary;
    }

    @Override
    public void f(String summary) {
        this.summary = summary;
    }

    @Override
    public int m() {
        return pageCount;
    }

    /**
     * Overload of a chosen by its int argument; the same name also sets id, sections, postDate and
     * attachment depending on argument type.
     */
    @Override
    public void a(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public Attachment n() {
        return attachment;
    }

    @Override
    public void a(Attachment attachment) {
        this.attachment = attachment;
    }

    // method bodies for convenience
    public String getIssueId() { return a(); }

    public String getIssueTitle() { return b(); }

    public String getIssueAuthor() {return f();}

    public String getIssueScholar() {return g();}

    public RealmList<Section> getIssueSections(){ return h(); }

    public Date getIssuePostDate() {return i();}

    public String getIssueBody() { return k(); }

    public String getIssueSummary() { return l(); }

    public int getIssuePageCount() { return m(); }

    /**
     * Returns null when no attachment is linked.
     */
    public Attachment getIssueAttachment() { return n(); }
}
