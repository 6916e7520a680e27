/*
 * Checks two kinds of DownloadUtils behaviour: cancelling the delete dialog starts no service, and
 * formatFileSize and parseDate give the expected results at the edges of their input.
 */
package net.veltedor.bynoonaHSlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.veltedor.bynoonaHSlibrary.data.Brochure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void deleteDialogCancelSendsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadUtils.showDeleteDialog(activity, new Brochure());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_box_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Null means the activity started no service at all.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void formatFileSizeAndParseDateAtTheirEdges() {
        Context c = RuntimeEnvironment.getApplication();
        // Zero gives a bare "0" with no unit.
        assertEquals("0", DownloadUtils.formatFileSize(c, 0));
        // 1023 stays in bytes and gets a grouping separator; 1024 on the next line is the first
        // value shown in KB.
        assertEquals("1,023 B", DownloadUtils.formatFileSize(c, 1023));
        assertEquals("1 KB", DownloadUtils.formatFileSize(c, 1024));
        // 1536 is 1.5 × 1024.
        assertEquals("1.5 KB", DownloadUtils.formatFileSize(c, 1536));
        // 2^40 bytes is one TB.
        assertEquals("1 TB", DownloadUtils.formatFileSize(c, 1L << 40));

        // The day comes before the month, so "05/03" parses as 5 March.
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 5, 9, 30).getTime(),
                DownloadUtils.parseDate("05/03/2020 - 09:30"));
        // Any other layout returns null instead of throwing.
        assertNull(DownloadUtils.parseDate("2020-03-05 09:30"));
    }
}
