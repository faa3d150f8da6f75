/*
 * Holds the open loading dialog in a static field; show dismisses it before building another, and
 * dismiss nulls it, so a repeated dismiss does nothing.
 */
package com.alvitra.alvitra.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.alvitra.alvitra.R;

/**
 * One app-wide loading dialog. Showing it again replaces the one already shown.
 */
public class WaitingDialog {

    private static AlertDialog dialog = null;

    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back and outside taps can't close it; only dismissLoadingDialog does.
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_loading);
        dialog = builder.create();
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
