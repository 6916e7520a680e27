/*
 * Holds one article as a Realm record keyed by its id, with scalar text and date fields, a list of
 * linked Section records and one linked Book. The single-letter methods are the only code that
 * reads or writes the fields, and the constructor and the readable getters at the end all route
 * through them. Realm needs the public no-argument constructor to build instances when it reads
 * records.
 */
package net.veltedor.bynoonaHSlibrary.data;

import io.realm.RealmObject;
import io.realm.net_veltedor_bynoonaHSlibrary_data_ArticleRealmProxyInterface;
import io.realm.RealmList;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Article extends RealmObject implements net_veltedor_bynoonaHSlibrary_data_ArticleRealmProxyInterface {

    @PrimaryKey
    private String id;
    private String title;
    private String author;
    private String scholar;
    /**
     * To-many link to Section records; ArticleManager's section filter matches against the titles
     * in this list.
     */
    private RealmList<Section> sections;
    private Date postDate;
    private Date updateDate;
    private String body;
    /**
     * To-one link; ArticleManager's favorites filter reads the favorite flag of this book.
     */
    private Book book;

    public Article() {
    }

    /**
     * Stores each argument through its setter in declaration order, with no checks, so null lists
     * or dates are kept as given.
     */
    public Article(String id, String title, String author, String scholar, RealmList<Section> sections, Date postDate, Date updateDate, String body, Book book) {
        a(id);
        b(title);
        c(author);
        d(scholar);
        a(sections);
        a(postDate);
        b(updateDate);
        e(body);
        a(book);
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

    /**
     * Overload of a chosen by argument type; the same name also sets id, postDate and book.
     */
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
    public Book l() {
        return book;
    }

    @Override
    public void a(Book book) {
        this.book = book;
    }


    // method bodies for convenience

    public String getArticleId() {
        return a();
    }

    public String getArticleTitle() {
        return b();
    }

    public String getAuthorName() {return f();}

    public String getScholarName() {return g();}

    public RealmList<Section> getSectionList(){
        return h();
    }

    public Date getPostDateValue() {
        return i();
    }

    public String getBodyText() {
        return k();
    }

    /**
     * Builds the cover address from a fixed base, the last character of the id and ".jpg", so id
     * "1207" ends in "7.jpg" and ids sharing a final character share a cover. The id must be
     * non-null and non-empty, because an empty id makes substring start at -1, which throws.
     */
    public String getCoverImageUrl(){
        return "http://www.library.example/ar/sites/default/files/articles_bg/"+
                a().substring(a().length() - 1) +".jpg";
    }

    public Book getBookRef() {
        return l();
    }
}
