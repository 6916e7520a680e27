package com.soldebex.pdf.listeners;

import android.graphics.PointF;

/**
 * <p>An interface that receives a point on the document with a text value.
 */

public interface PointListener {
    /**
     * <code>pt</code> The point.
     *<code>pageNum</code> The page number of the point.
     *<code>text</code> The text for the point.
     */
    void onPointWithText(PointF pt, int pageNum, String text);
}
