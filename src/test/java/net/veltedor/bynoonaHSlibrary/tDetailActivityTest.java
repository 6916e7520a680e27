/*
 * Runs the shared detail-screen flow from brDetailActivityTest on tDetailActivity. A Tafregh and
 * its TafreghAuxiliary stand where the brochure and its BookAuxiliary were.
 */
package net.veltedor.bynoonaHSlibrary;

import static net.veltedor.bynoonaHSlibrary.brDetailActivityTest.checkDetailScreen;
import static net.veltedor.bynoonaHSlibrary.brDetailActivityTest.sections;

import java.util.Date;

import net.veltedor.bynoonaHSlibrary.data.Tafregh;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.TafreghRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class tDetailActivityTest {

    @Test
    public void tafreghDetailsFollowFavouriteAndDownload() throws Exception {
        TafreghAuxiliary state = new TafreghAuxiliary("t1");
        state.setFavorite(true);
        TafreghRepository store = new TafreghRepository();
        store.open();
        store.saveTafregh(new Tafregh("t1", "type", "Tafregh one", "Scholar A", sections(), new Date(), new Date(),
                "http://127.0.0.1:9/t1.jpg", "http://127.0.0.1:9/t1.pdf", 3 * 1024 * 1024, state));
        TafreghAuxiliaryRepository states = new TafreghAuxiliaryRepository();
        states.open();

        // The favourite reader and the download callback are bound to TafreghAuxiliaryRepository,
        // the store this screen is expected to use.
        checkDetailScreen(tDetailActivity.class, "t1", "Tafregh one", "3 MB", "http://127.0.0.1:9/t1.pdf",
                () -> states.findById("t1").isFavorite(), states::upsertFromDownload);
    }
}
