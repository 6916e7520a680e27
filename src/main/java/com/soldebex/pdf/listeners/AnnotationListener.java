package com.soldebex.pdf.listeners;

import android.graphics.PointF;

import com.soldebex.pdf.controls.ViewerControl;

/**
 * AnnotationListener receives tapped points, page actions and messages.
 */

public interface AnnotationListener {

    /**
     * Called with a tapped point.
     * @param point The coordinates of the point.
     * @param page The page of the point.
     * @param objNum The object number.
     */
    void onPointTapped(PointF point, int page, Long objNum);

    /**
     * Called with the viewer on a page-level action.
     * @param viewer The viewer instance
     */
    void onPageAction(ViewerControl viewer);

    /**
     * Called with a message.
     * @param reason The message text.
     */
    void onMessage(String reason);
}
