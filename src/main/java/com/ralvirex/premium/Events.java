/*
 * Two callback interfaces that a host activity implements so dialog fragments can report a cancel,
 * or a custom button click that carries a string value.
 */
package com.ralvirex.premium;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Callbacks that dialogs send to their host activity.
 */
public final class Events {

    public interface DialogListener {

        void onDialogCancel(DialogFragment dialog);
    }

    public interface CustomDialogButtonClickHandler {

        void onCustomDialogButtonClick(View v, String value);
    }
}
