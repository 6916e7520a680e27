package com.soldebex.pdf.listeners;

/**
 * A listener for getting completion status of a specific action.
 */

public interface CompletionListener {

    /**
     * Called once the action has finished; no result or error is passed.
     */
    void onComplete();
}
