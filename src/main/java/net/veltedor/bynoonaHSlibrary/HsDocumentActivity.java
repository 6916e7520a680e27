/*
 * Full-screen document viewer. A caller starts it through openDocument, which puts the document
 * URI in the intent's data and the ViewerConfig in a parcelable extra. onCreate builds the view
 * control, opens the URI in it, and then passes this activity as host to the config's callback,
 * which gets the view control back through getPDFViewCtrl.
 */
package net.veltedor.bynoonaHSlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.config.ViewerConfig;
import com.soldebex.pdf.controls.ViewerHost;
import com.soldebex.pdf.tools.ToolManager;

/**
 * The document viewer: shows the document it was started with, with the tools of the given
 * ViewerConfig.
 */
public class HsDocumentActivity extends HSAppCompatActivity implements ViewerHost,
        ToolManager.ToolModeListener, ToolManager.AnnotationSelectionListener, ToolManager.HostListener,
        ToolManager.ToolPropertyListener, ToolManager.AnnotationActionListener, ToolManager.ToolStateListener {

    private static final String EXTRA_CONFIG = "net.veltedor.bynoonaHSlibrary.extra.viewer.config";

    private PDFViewCtrl pdfViewCtrl;

    /**
     * The key for the config extra is private to this class, so opening through this method keeps
     * the writer and reader in step.
     */
    public static void openDocument(Context context, Uri uri, ViewerConfig config) {
        Intent intent = new Intent(context, HsDocumentActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_CONFIG, config);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfViewCtrl = new PDFViewCtrl(this);
        // The view control is created and set before the callback runs, so getPDFViewCtrl already
        // returns it.
        setContentView(pdfViewCtrl);

        ViewerConfig config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        pdfViewCtrl.openDocument(getIntent().getData());
        config.getCallback().buildToolManagerForHost(this);
    }

    @Override
    public PDFViewCtrl getPDFViewCtrl() {
        return pdfViewCtrl;
    }
}
