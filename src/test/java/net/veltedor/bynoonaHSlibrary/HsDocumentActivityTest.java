/*
 * Opens HsDocumentActivity through its openDocument helper, with either a local file or a remote
 * URL, and checks which viewer configuration took effect. It reads the URI back from the viewer
 * control and the disabled tool sets from its tool manager.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soldebex.pdf.config.ViewerConfig;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.pdf.tools.ToolManager.ToolMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HsDocumentActivityTest {

    private final LibraryApp app = (LibraryApp) RuntimeEnvironment.getApplication();

    /**
     * Lets openDocument build the launch intent from a plain caller activity and checks that the
     * intent targets HsDocumentActivity. It then starts that activity with the same intent, so the
     * config reaches the activity only through that intent.
     */
    private HsDocumentActivity open(Uri uri, ViewerConfig config) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        HsDocumentActivity.openDocument(caller, uri, config);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(HsDocumentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HsDocumentActivity.class, intent).setup().get();
    }

    @Test
    public void localDocumentOpensWithTheLocalConfig() {
        Uri uri = Uri.fromFile(new File(app.getFilesDir(), "book.pdf"));
        HsDocumentActivity activity = open(uri, app.viewerConfig);

        // The viewer's text holds the URI it was opened with.
        assertEquals(uri.toString(), activity.getPDFViewCtrl().getText().toString());
        ToolManager toolManager = activity.getPDFViewCtrl().getToolManager();
        // The local config disables no tool modes and no annotation editing types.
        assertTrue(toolManager.getDisabledToolModes().isEmpty());
        assertTrue(toolManager.getDisabledAnnotEditingTypes().isEmpty());
    }

    @Test
    public void remoteDocumentsOpenReadOnlyWithToolsDisabledFromTheStyle() {
        // Both remote configs must give the same restricted setup.
        for (ViewerConfig config : new ViewerConfig[] {app.offlineViewerConfig, app.onlineViewerConfig}) {
            Uri uri = Uri.parse("http://127.0.0.1/files/book.pdf");
            HsDocumentActivity activity = open(uri, config);

            assertEquals(uri.toString(), activity.getPDFViewCtrl().getText().toString());
            ToolManager toolManager = activity.getPDFViewCtrl().getToolManager();
            assertTrue(toolManager.isQuickMenuDisable());
            // Exactly these four tool modes and four annotation types must be disabled; they are
            // compared as sets, so order does not matter.
            assertEquals(new HashSet<>(Arrays.asList(ToolMode.INK_CREATE, ToolMode.FREE_TEXT_CREATE,
                    ToolMode.TEXT_HIGHLIGHT, ToolMode.SIGNATURE)), toolManager.getDisabledToolModes());
            assertEquals(new HashSet<>(Arrays.asList(0, 2, 8, 14)), toolManager.getDisabledAnnotEditingTypes());
        }
    }
}
