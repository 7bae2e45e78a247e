/*
 * Shows and hides a single progress dialog over MyApp's top activity, held in one static field.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.fenteria.fenteria.MyApp;

/**
 * One loading dialog over MyApp's top activity.
 */
public class NewDialogUtils {
    private static Dialog dialog;

    /**
     * Does nothing while the dialog shows, or when there is no live top activity.
     */
    public static void setNewDialog() {
        Activity activity = MyApp.getAppContext().getTopActivity();
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        // A null title and message give a bare progress spinner.
        dialog = ProgressDialog.show(activity, null, null);
    }

    public static void dismissNewDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared in every case, so the next setNewDialog builds a fresh dialog over whichever
        // activity is then on top.
        dialog = null;
    }
}
