/*
 * Holds the configuration for one dialog: title, icon, message, an optional view, flags, and
 * positive and negative button texts, each with a Runnable action. Subclasses turn this into an
 * Android Dialog in create(Activity). The subclasses build button listeners lazily from the stored
 * actions and cache them in the listener fields. The nested classes adapt a Runnable to dialog
 * button clicks, view clicks and dialog cancel.
 */
package ru.belnotra.cardsdk.client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public abstract class DialogCreator {

    private CharSequence title;

    /**
     * Zero means no title icon; AlertDialogCreator sets an icon only for positive values.
     */
    private int titleIcon = 0;

    private CharSequence message;

    private View view;

    /**
     * Read only by ProgressDialogCreator.
     */
    private boolean indeterminate;

    private boolean cancelable;

    private CharSequence positiveText;

    private CharSequence negativeText;

    private Runnable positiveAction;

    private Runnable negativeAction;

    /**
     * Null until a subclass or caller sets it. Once it is set, create reuses it instead of
     * wrapping the action again, so a later setPositiveButton call does not change the cached
     * listener.
     */
    private DialogCreator.OnButtonListener positiveListener;

    private DialogCreator.OnButtonListener negativeListener;

    public CharSequence getTitle() {
        return this.title;
    }

    public int getTitleIcon() {
        return this.titleIcon;
    }

    public void setTitleIcon(int titleIcon) {
        this.titleIcon = titleIcon;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getMessage() {
        return this.message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public View getView() {
        return this.view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isIndeterminate() {
        return this.indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * A null text means the subclasses add no such button. A null action gives a button that does
     * nothing when pressed.
     */
    public void setPositiveButton(CharSequence positiveText, Runnable positiveAction) {
        this.positiveText = positiveText;
        this.positiveAction = positiveAction;
    }

    public void setNegativeButton(CharSequence negativeText, Runnable negativeAction) {
        this.negativeText = negativeText;
        this.negativeAction = negativeAction;
    }

    public CharSequence getPositiveText() {
        return this.positiveText;
    }

    public CharSequence getNegativeText() {
        return this.negativeText;
    }

    public Runnable getPositiveAction() {
        return this.positiveAction;
    }

    public Runnable getNegativeAction() {
        return this.negativeAction;
    }

    public OnButtonListener getPositiveListener() {
        return this.positiveListener;
    }

    public void setPositiveListener(OnButtonListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public OnButtonListener getNegativeListener() {
        return this.negativeListener;
    }

    public void setNegativeListener(OnButtonListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public abstract Dialog create(Activity activity);

    /**
     * Runs the wrapped action for both dialog button clicks and plain view clicks; with a null
     * action both do nothing.
     */
    public static class OnButtonListener implements DialogInterface.OnClickListener, View.OnClickListener {

        private Runnable action;

        public OnButtonListener(Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (this.action != null) {
                this.action.run();
            }
        }

        @Override
        public void onClick(View view) {
            if (this.action != null) {
                this.action.run();
            }
        }

    }

    public static class DialogOnCancelListener implements DialogInterface.OnCancelListener {

        private DialogCreator.OnButtonListener onButtonListener;

        public DialogOnCancelListener(DialogCreator.OnButtonListener onButtonListener) {
            this.onButtonListener = onButtonListener;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Passes 0 as the button index, which OnButtonListener ignores. The wrapped listener
            // must not be null.
            this.onButtonListener.onClick(dialogInterface, 0);
        }

    }
}
