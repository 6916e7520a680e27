package net.veltedor.bynoonaHSlibrary.data;

import android.util.Log;

import io.realm.af;
import io.realm.ai;
import io.realm.t;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries articles through one database handle, which openRealm must open first.
 */
public class ArticleManager {
    private static final String TAG = "d";
    private t realm;

    /**
     * Filters are applied one after another over the newest-first results; an empty string skips
     * that filter, and null throws on isEmpty.
     */
    public af<Article> queryArticles(String title, String scholar, String section, boolean justFavorites) {
        af<Article> scholarResults = realm.a(Article.class).a("Post_date", ai.DESCENDING).b();
        if (!scholar.isEmpty()) {
            scholarResults = scholarResults.e().a("Scholar", scholar).b();
        }
        if (!section.isEmpty()) {
            // Matches the section's order field, not its title.
            scholarResults = scholarResults.e().b("Sections.order", section).b();
        }
        if (!title.isEmpty()) {
            scholarResults = scholarResults.e().b("NTitle", title).b();
        }
        if (justFavorites) {
            scholarResults = scholarResults.e().a("articleAuxiliary.favorite", Boolean.valueOf(true)).b();
        }

        return scholarResults;
    }

    public Article findArticle(String id) {
        return realm.a(Article.class).a("ID", id).c();
    }

    public void openRealm() {
        realm = t.l();
        Log.d(TAG, "database opened");
    }


    public void insertArticle(final Article article) {
        realm.a(
                new t.a_2() {
                    @Override
                    public void a(t realm) {
                        realm.c(article);
                    }
                });
        Log.d(TAG, "createeArticle: the ID" + article.getArticleId());
    }

    public void closeRealm() {
        realm.close();
        Log.d(TAG, "database closed");
    }


    public af<Article> findAllArticles() {
        return realm.a(Article.class).a("Post_date", ai.DESCENDING).b();
    }

    public List<String> listScholars() {
        // Keeps one article per distinct scholar and sorts by scholar, so the list has no
        // duplicates.
        af<Article> list = realm.a(Article.class).b("Scholar").a("Scholar").b();
        List<String> scholarsList = new ArrayList<>();
        for (Article article : list) {
            scholarsList.add(article.getScholarName());
        }
        return scholarsList;
    }

    /**
     * The results are read outside the transaction and deleted inside it.
     */
    public void deleteAll() {
        final af<Article> result = realm.a(Article.class).b();
        realm.a(
                new t.a_2() {
                    @Override
                    public void a(t realm) {
                        result.c();
                    }
                });
    }
}
