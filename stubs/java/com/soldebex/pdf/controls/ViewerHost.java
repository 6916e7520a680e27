// Stands in for the PDF viewer SDK's ViewerHost: the activity that hosts the viewer.
package com.soldebex.pdf.controls;

import android.support.v4.app.FragmentManager;

import com.soldebex.pdf.PDFViewCtrl;

public interface ViewerHost {

    FragmentManager getSupportFragmentManager();

    PDFViewCtrl getPDFViewCtrl();
}
