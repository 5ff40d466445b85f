/*
 * Builds an AlertDialog from the settings stored in a DialogCreator. It adds the title, view,
 * message, buttons and icon only when they are set, and when the dialog is cancelable it routes
 * cancelling to the negative action.
 */
package ru.belnotra.cardsdk.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

@SuppressWarnings("ucd")
public class AlertDialogCreator extends DialogCreator {

    @Override
    public Dialog create(Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(this.getTitle());

        View view = this.getView();
        if (view != null) {
            alert.setView(view);
            // setView only stores the view. Removing it from a previous parent before the dialog
            // is built lets a view reused from an earlier dialog be attached again, since Android
            // rejects a child that already has a parent.
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
        }

        CharSequence message = this.getMessage();
        if (message != null)
            alert.setMessage(message);

        alert.setCancelable(this.isCancelable());

        if (this.getNegativeText() != null) {
            // A missing listener is built from the stored action and saved back, so later create
            // calls and the cancel handler below reuse the same listener.
            if (this.getNegativeListener() == null) {
                this.setNegativeListener(new DialogCreator.OnButtonListener(this.getNegativeAction()));
            }
            alert.setNegativeButton(this.getNegativeText(), this.getNegativeListener());
        }

        if (this.getPositiveText() != null) {
            if (this.getPositiveListener() == null) {
                this.setPositiveListener(new DialogCreator.OnButtonListener(this.getPositiveAction()));
            }
            alert.setPositiveButton(this.getPositiveText(), this.getPositiveListener());
        }

        // Zero, the default, means no icon; only a positive resource id is set.
        if (this.getTitleIcon() > 0) {
            alert.setIcon(this.getTitleIcon());
        }

        Dialog dialog = alert.create();

        // Cancelling the dialog then runs the same negative listener as pressing the button.
        if (this.isCancelable() && this.getNegativeAction() != null) {
            if (this.getNegativeListener() == null) {
                this.setNegativeListener(new DialogCreator.OnButtonListener(this.getNegativeAction()));
            }
            dialog.setOnCancelListener(new DialogCreator.DialogOnCancelListener(this.getNegativeListener()));
        }

        return dialog;
    }

}
