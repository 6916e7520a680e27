package com.soldebex.pdf.listeners;

import android.graphics.Bitmap;

/**
 * Interface for retrieving rendered Bitmap objects.
 */
public interface BitmapListener {

    /**
     * Called when a Bitmap is ready.
     * @param bitmap The Bitmap.
     */
    void onBitmapReady(Bitmap bitmap);

    /**
     * Called when a Bitmap of a page has been rendered.
     * @param bitmap The rendered Bitmap.
     * @param pageNum The page number.
     */
    void onBitmapRendered(Bitmap bitmap, int pageNum);

}
