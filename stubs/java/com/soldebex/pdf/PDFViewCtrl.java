// Stands in for the PDF viewer SDK's PDFViewCtrl: no renderer, a plain view that shows which document is open.
package com.soldebex.pdf;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.soldebex.pdf.tools.ToolManager;

public class PDFViewCtrl extends TextView {

    private ToolManager toolManager;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public void openDocument(Uri uri) {
        setText(uri.toString());
    }

    public void setToolManager(ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    public ToolManager getToolManager() {
        return toolManager;
    }
}
