/*
 * Stores article a1 with a favourite Book state, then hands aDetailActivity to the shared
 * checkDetailScreen from brDetailActivityTest.
 */
package net.veltedor.bynoonaHSlibrary;

import static net.veltedor.bynoonaHSlibrary.brDetailActivityTest.checkDetailScreen;
import static net.veltedor.bynoonaHSlibrary.brDetailActivityTest.sections;

import java.util.Date;

import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.ArticleManager;
import net.veltedor.bynoonaHSlibrary.data.Book;
import net.veltedor.bynoonaHSlibrary.data.BookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class aDetailActivityTest {

    @Test
    public void articleDetailsFollowFavouriteAndDownload() throws Exception {
        Book state = new Book("a1");
        state.setFavorite(true);
        ArticleManager store = new ArticleManager();
        store.openRealm();
        store.insertArticle(new Article("a1", "type", "Article one", "Scholar A", sections(), new Date(), new Date(),
                "http://127.0.0.1:9/a1.pdf", state));
        BookManager states = new BookManager();
        states.openRealm();

        // Passes no size, since articles have none. The last two arguments read a1's stored
        // favourite flag and apply download updates through a BookManager opened on the store.
        checkDetailScreen(aDetailActivity.class, "a1", "Article one", null, "http://127.0.0.1:9/a1.pdf",
                () -> states.findBook("a1").isFavorited(), states::updateFromDownload);
    }
}
