/*
 * Checks that a ViewerConfig, with its nested ToolbarConfig and tool-manager builder callback,
 * survives being written to an Android Parcel and read back. One test compares the raw marshalled
 * bytes before and after the round trip. The other rebuilds a ToolManager from the unparcelled
 * callback to show that array resource ids set on the builder still take effect.
 */
package com.soldebex.pdf.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.ToolManager;

import net.veltedor.bynoonaHSlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewerConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the config into a freshly obtained parcel and returns its raw bytes. The parcel is
     * recycled afterwards, so the bytes are the only result and two configs can be compared byte
     * for byte.
     */
    private static byte[] marshall(ViewerConfig config) {
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        // values alternate in write order, so a field read into its neighbour's place shows
        ToolManagerBuilder callback = ToolManagerBuilder.createFromStyle(context, R.style.RemoteToolManager)
                .setEditInkAnnots(true).setCopyAnnotatedTextToNote(false).setStylusAsPen(true)
                .setInkSmoothingEnabled(false).setAutoSelectAnnotation(true).setBuildInPageNumberIndicator(false)
                .setAnnotPermissionCheck(true).setQuickMenuDisable(false).setDoubleTapToZoom(true)
                .setAutoResizeFreetext(false).setRealtimeAnnotEdit(true).setShowAnnotIndicator(false)
                .setAddImageStamperTool(false).setOpenToolbarOnPanInkSelected(true);
        // Every Builder flag here is false except read-only, and a toolbar config and the callback
        // above are attached so their nested writes are part of the bytes compared.
        ViewerConfig config = new ViewerConfig.Builder()
                .setShowThumbnails(false).setShowOutline(false).setShowPrint(false).setShowSettings(false)
                .setAllowAnnotations(false).setAllowSigning(false).setAllowRotate(false).setAllowCopy(false)
                .setAllowReflow(false).setAllowRulers(false).setReadOnly(true).setShowPageNumbers(false)
                .setToolbarConfig(new ToolbarConfig()).setCallback(callback)
                .build();

        byte[] bytes = marshall(config);
        Parcel parcel = Parcel.obtain();
        // The copy is read from a second parcel built from the bytes, so it depends only on what
        // was marshalled.
        parcel.unmarshall(bytes, 0, bytes.length);
        // After unmarshall the position sits at the end of the data, so without this rewind
        // createFromParcel would have nothing to read.
        parcel.setDataPosition(0);
        ViewerConfig copy = ViewerConfig.CREATOR.createFromParcel(parcel);

        // No bytes left over means the reader consumed exactly what writeToParcel wrote, so a
        // skipped or extra read fails here.
        assertEquals(0, parcel.dataAvail());
        assertTrue(copy.getToolbarConfig() != null && copy.isReadOnly() && !copy.isShowPageNumbers());
        // Re-marshalling the copy must give identical bytes, so any field dropped or read into the
        // wrong place changes the output.
        assertArrayEquals(bytes, marshall(copy));
    }

    @Test
    public void resourceIdsSetOnTheBuilderStillDisableToolsAfterAParcelRoundTrip() {
        ViewerConfig config = new ViewerConfig.Builder().setCallback(ToolManagerBuilder.create()
                .setDisabledToolModesResId(R.array.remote_disabled_tool_modes)
                .setDisabledAnnotEditingTypesResId(R.array.remote_disabled_annot_types)).build();

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Here the writing parcel is read back directly, so only a rewind to 0 is needed.
        parcel.setDataPosition(0);
        ToolManager toolManager = ViewerConfig.CREATOR.createFromParcel(parcel).getCallback()
                .buildToolManager(null, new PDFViewCtrl(context));

        // Four entries in each set show that the ids set on the builder crossed the parcel and
        // were resolved when the manager was built.
        assertEquals(4, toolManager.getDisabledToolModes().size());
        assertEquals(4, toolManager.getDisabledAnnotEditingTypes().size());
    }
}
