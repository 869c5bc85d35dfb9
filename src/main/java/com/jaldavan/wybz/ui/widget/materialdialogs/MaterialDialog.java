/*
 * Builder collects a message, two button labels and two callbacks, and its show() builds the
 * dialog from these values and displays it. The constructor passes each button to addButton
 * together with its DialogAction. One callback type therefore serves both buttons and is told
 * which one was tapped.
 */
package com.jaldavan.wybz.ui.widget.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

/**
 * A message with a positive and a negative button, built with {@link Builder}. A tap closes the
 * dialog and calls the button's callback.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        setMessage(builder.content);
        addButton(BUTTON_POSITIVE, builder.positiveText, builder.onPositive, DialogAction.POSITIVE);
        addButton(BUTTON_NEGATIVE, builder.negativeText, builder.onNegative, DialogAction.NEGATIVE);
    }

    private void addButton(int which, CharSequence text, final SingleButtonCallback callback, final DialogAction action) {
        // A button with no label is never added, so leaving negativeText unset gives a dialog with
        // one button.
        if (text == null) return;
        setButton(which, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                // A labelled button with no callback still appears; tapping it only closes the
                // dialog, which AlertDialog does on its own.
                if (callback != null) callback.onClick(MaterialDialog.this, action);
            }
        });
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    /**
     * Each setter stores one value and returns the same builder so calls can be chained; unset
     * values stay null.
     */
    public static class Builder {
        protected final Context context;
        protected CharSequence content, positiveText, negativeText;
        protected SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            // Each call to show() builds a new dialog from the builder's current values, so one
            // builder can show several dialogs.
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
