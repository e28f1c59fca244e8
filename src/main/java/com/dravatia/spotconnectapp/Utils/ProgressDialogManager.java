package com.dravatia.spotconnectapp.Utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogManager {
    /**
     * One dialog is shared by the whole app. While it exists, later show() calls from the same
     * Activity reuse it; a show() from another Activity builds a new one for that Activity.
     */
    private static ProgressDialog _progressDialog = null;

    public static void show(Activity from, int titleRes) {
        String title = from.getResources().getString(titleRes);
        show(from, title);
    }

    public static void show(Activity from, String title) {
        if (_progressDialog == null || _progressDialog.getOwnerActivity() != from) {
            _progressDialog = new ProgressDialog(from);
            _progressDialog.setOwnerActivity(from);
        }

        _progressDialog.setMessage(title);
        // Not cancelable, so only dismiss() can close it.
        _progressDialog.setCancelable(false);
        _progressDialog.show();
    }

    public static void dismiss() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            // Cleared so the next show() builds a dialog for the current Activity.
            _progressDialog = null;
        }
    }
}
