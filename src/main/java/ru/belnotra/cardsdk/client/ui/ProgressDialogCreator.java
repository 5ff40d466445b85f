/*
 * Builds a ProgressDialog from DialogCreator settings: the message, the indeterminate and
 * cancelable flags, and an optional negative button. The title, view, icon and positive button are
 * not used here.
 */
package ru.belnotra.cardsdk.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

@SuppressWarnings("ucd")
public class ProgressDialogCreator extends DialogCreator {

    @SuppressWarnings("deprecation")
    @Override
    public Dialog create(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);

        progressDialog.setMessage(this.getMessage());
        progressDialog.setIndeterminate(this.isIndeterminate());
        progressDialog.setCancelable(this.isCancelable());

        // As in AlertDialogCreator, the listener is created once from the negative action and
        // cached on this creator.
        if (this.getNegativeText() != null) {
            if (this.getNegativeListener() == null) {
                this.setNegativeListener(new DialogCreator.OnButtonListener(this.getNegativeAction()));
            }

            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getNegativeText(),
                    this.getNegativeListener());
        }

        return progressDialog;
    }

}
