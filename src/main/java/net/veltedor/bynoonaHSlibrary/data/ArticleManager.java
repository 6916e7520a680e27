/*
 * Wraps one Realm instance for reading and writing Article records. openRealm must run before any
 * other method because each one uses the realm field, and closeRealm releases it. Queries return
 * live RealmResults, sorted newest first by post date where sorted. Writes go through
 * executeTransaction and upsert by primary key.
 */
package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class ArticleManager {
    private static final String TAG = "ArticleManager";
    private Realm realm;

    /**
     * Each non-empty argument narrows the previous results in turn; an empty string skips that
     * filter and a null one throws on isEmpty. scholar must match exactly, section matches when
     * any linked section title contains it, and the title argument is matched as a substring of
     * the author field. With justFavorites, only articles whose linked book is favorited remain.
     */
    public RealmResults<Article> queryArticles(String title, String scholar, String section, boolean justFavorites) {
        RealmResults<Article> scholarResults = realm.where(Article.class).sort("postDate", Sort.DESCENDING).findAll();
        if (!scholar.isEmpty()) {
            scholarResults = scholarResults.where().equalTo("scholar", scholar).findAll();
        }
        if (!section.isEmpty()) {
            scholarResults = scholarResults.where().contains("sections.title", section).findAll();
        }
        if (!title.isEmpty()) {
            scholarResults = scholarResults.where().contains("author", title).findAll();
        }
        if (justFavorites) {
            scholarResults = scholarResults.where().equalTo("book.favorite", Boolean.valueOf(true)).findAll();
        }

        return scholarResults;
    }

    /**
     * Returns null when no article has this id.
     */
    public Article findArticle(String id) {
        return realm.where(Article.class).equalTo("id", id).findFirst();
    }

    public void openRealm() {
        realm = Realm.getDefaultInstance();
        Log.d(TAG, "database opened");
    }


    /**
     * Inserts the article, or overwrites the stored one with the same id.
     */
    public void insertArticle(final Article article) {
        realm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(article);
                    }
                });
        Log.d(TAG, "createeArticle: the ID" + article.getArticleId());
    }

    public void closeRealm() {
        realm.close();
        Log.d(TAG, "database closed");
    }


    public RealmResults<Article> findAllArticles() {
        return realm.where(Article.class).sort("postDate", Sort.DESCENDING).findAll();
    }

    /**
     * distinct keeps one article per scholar value and the sort orders them ascending by scholar,
     * so each scholar name appears in the list once.
     */
    public List<String> listScholars() {
        RealmResults<Article> list = realm.where(Article.class).distinct("scholar").sort("scholar").findAll();
        List<String> scholarsList = new ArrayList<>();
        for (Article article : list) {
            scholarsList.add(article.getScholarName());
        }
        return scholarsList;
    }

    /**
     * The query runs outside the transaction, and only the deletion runs inside it.
     */
    public void deleteAll() {
        final RealmResults<Article> result = realm.where(Article.class).findAll();
        realm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        result.deleteAllFromRealm();
                    }
                });
    }
}
