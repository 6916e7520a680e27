// Stands in for the PDF viewer SDK's ViewerControl (only named by AnnotationListener).
package com.soldebex.pdf.controls;

public interface ViewerControl {
}
