/*
 * Static helpers that build an AlertDialog and show it at once, taking the button labels from
 * R.string.ok and R.string.cancel. They return nothing, so callers cannot keep or dismiss the
 * dialog themselves.
 */
package com.miviria.hikingmap.frgs.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miviria.hikingmap.R;

/**
 * Plain alert dialogs. A null listener just closes the dialog when its button is tapped.
 */
public class AlertCaller {

    /**
     * Call on the UI thread, since show() puts the dialog on screen right away.
     */
    public static void showOkDialog(Context context, String title, String msg,
                                    DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, okListener)
                .show();
    }

    /**
     * Either listener may be null; each button still closes the dialog.
     */
    public static void showOkCancelDialog(Context context, String title, String msg,
                                          DialogInterface.OnClickListener okListener,
                                          DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .show();
    }
}
