/*
 * Shows a dialog the user cannot cancel, whose only button logs the user out through
 * MainTabActivity's singleton and then finishes the Activity that showed it.
 */
package com.dravatia.spotconnectapp.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.velretor.spotconnect.app.R;

public class UnauthorizedErrorDialog {
    public static void showError(final Activity ctx) {
        Resources res = ctx.getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Not cancelable, so the back button or an outside touch cannot close it; the logout
        // button is the only way out.
        builder.setCancelable(false);
        builder.setTitle(res.getString(R.string.unauthorized_title));
        builder.setMessage(res.getString(R.string.unauthorized_message));
        builder.setNegativeButton(res.getString(R.string.logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainTabActivity.singleton().logoutUser();
                ctx.finish();
            }
        });

        AlertDialog ad = builder.create();
        ad.show();
    }
}
