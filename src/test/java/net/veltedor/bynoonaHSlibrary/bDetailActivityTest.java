/*
 * Stores book b1 as an Issue with a favourite Attachment, then runs the shared checkDetailScreen
 * from brDetailActivityTest on bDetailActivity.
 */
package net.veltedor.bynoonaHSlibrary;

import static net.veltedor.bynoonaHSlibrary.brDetailActivityTest.checkDetailScreen;
import static net.veltedor.bynoonaHSlibrary.brDetailActivityTest.sections;

import java.util.Date;

import net.veltedor.bynoonaHSlibrary.data.Attachment;
import net.veltedor.bynoonaHSlibrary.data.AttachmentManager;
import net.veltedor.bynoonaHSlibrary.data.BookRepository;
import net.veltedor.bynoonaHSlibrary.data.Issue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class bDetailActivityTest {

    @Test
    public void bookDetailsFollowFavouriteAndDownload() throws Exception {
        Attachment state = new Attachment("b1");
        state.setFavorite(true);
        BookRepository store = new BookRepository();
        store.open();
        store.saveBook(new Issue("b1", "type", "Book one", "Scholar A", sections(), new Date(), new Date(),
                "http://127.0.0.1:9/b1.jpg", "http://127.0.0.1:9/b1.pdf", 512, state));
        AttachmentManager states = new AttachmentManager();
        states.openRealm();

        // A stored size of 512 is expected to show as "512 B". The last two arguments read b1's
        // favourite flag and apply download updates through an AttachmentManager opened on the
        // store.
        checkDetailScreen(bDetailActivity.class, "b1", "Book one", "512 B", "http://127.0.0.1:9/b1.pdf",
                () -> states.findAttachment("b1").isFavorited(), states::updateFromDownload);
    }
}
