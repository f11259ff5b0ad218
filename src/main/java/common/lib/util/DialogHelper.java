/*
 * Builds the app's dialogs. The three AlertDialog builders stack: choose calls confirm, and
 * confirm calls alert. Each step adds one button to the builder it gets back, so title, message
 * and cancelable are set in one place. The caller shows the builder or adds more to it.
 * createProgressDialog returns a ProgressDialog that is configured but not yet shown.
 */
package common.lib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's message, confirmation and progress dialogs. The builders are returned unshown.
 */
public final class DialogHelper {

    /**
     * Only the static methods are used; no instance is made.
     */
    private DialogHelper() {
    }

    /**
     * A message with one button.
     */
    public static AlertDialog.Builder alert(Context context, String title, String message, boolean cancelable,
                                            String button, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, listener);
    }

    /**
     * A message with a positive and a negative button.
     */
    public static AlertDialog.Builder confirm(Context context, String title, String message, boolean cancelable,
                                              String positive, DialogInterface.OnClickListener positiveListener,
                                              String negative, DialogInterface.OnClickListener negativeListener) {
        // Reuses alert, so only the negative button is added here.
        return alert(context, title, message, cancelable, positive, positiveListener)
                .setNegativeButton(negative, negativeListener);
    }

    /**
     * A message with a positive, a negative and a neutral button.
     */
    public static AlertDialog.Builder choose(Context context, String title, String message, boolean cancelable,
                                             String positive, DialogInterface.OnClickListener positiveListener,
                                             String negative, DialogInterface.OnClickListener negativeListener,
                                             String neutral, DialogInterface.OnClickListener neutralListener) {
        // Adds the neutral button to the builder that confirm has already given two buttons.
        return confirm(context, title, message, cancelable, positive, positiveListener, negative, negativeListener)
                .setNeutralButton(neutral, neutralListener);
    }

    public static ProgressDialog createProgressDialog(Context context, String message, boolean indeterminate,
                                                      boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // When true the dialog shows an endless spinner rather than a progress value.
        dialog.setIndeterminate(indeterminate);
        // When false, back and outside taps do not dismiss it, so the caller must dismiss it.
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
