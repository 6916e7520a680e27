package com.soldebex.pdf.listeners;

/**
 * <code>DialogListener</code> receives the input or the dismissal of a dialog.
 */
public interface DialogListener {

    /** <code>input</code> The given string value */
    void onInput(String input);

    /** Called when the dialog is dismissed */
    void onDismiss();
}
