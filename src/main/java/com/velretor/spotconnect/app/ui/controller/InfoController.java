/*
 * Handles clicks on the info screen. Each button either fills in one shared Intent, which is
 * started at the end of the method, or, for the support request, builds and starts its own mail
 * chooser. The resources are read once in the constructor and used for every title and mail
 * string.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.HelpInfoAboutSPOT;
import com.velretor.spotconnect.app.ui.activity.HelpInfoConnectDevice;
import com.velretor.spotconnect.app.ui.activity.InfoActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;

public class InfoController implements View.OnClickListener {
    private InfoActivity mInfoActivity;
    private Resources mResources;

    public InfoController(InfoActivity infoActivity) {
        mInfoActivity = infoActivity;
        mResources = infoActivity.getResources();
    }

    @Override
    public void onClick(View v) {
        // Each case fills in this Intent instead of starting it. The final check starts it for
        // every button except support.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.helpinfo_connect_device:
            intent.setClass(mInfoActivity, HelpInfoConnectDevice.class);
            intent.putExtra("TITLE", mResources.getString(R.string.help_info_connect_device));
            // STATUS false for device help and true for app help lets one activity,
            // HelpInfoConnectDevice, serve both topics.
            intent.putExtra("STATUS", false);
            break;

        case R.id.helpinfo_abt_spot_btn:
            intent.setClass(mInfoActivity, HelpInfoAboutSPOT.class);
            intent.putExtra("TITLE", mResources.getString(R.string.help_info_about_spot));
            break;

        case R.id.helpinfo_connect_app:
            intent.setClass(mInfoActivity, HelpInfoConnectDevice.class);
            intent.putExtra("TITLE", mResources.getString(R.string.help_info_spot_connect_app));
            intent.putExtra("STATUS", true);
            break;
        case R.id.helpinfo_visit_brisalor:
            // This replaces the shared Intent with a view intent, so the browser or another
            // handler opens the page.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker-vendor.example/app"));
            break;
        case R.id.helpinfo_submit_support_reqst_btn:
            StringBuilder messageBody = new StringBuilder();
            try {
                // The mail body lists the device model, Android release, app version name, stored
                // business region and communicator id, each as a "label = value" line. The leading
                // blank lines leave space for the user's own text.
                messageBody
                        .append("\n\n\n\n"
                                + mResources.getString(R.string.help_info_emailBody_deviceType)
                                + " = "
                                + android.os.Build.MODEL
                                + "\n"
                                + mResources.getString(R.string.help_info_emailBody_androidVersion)
                                + " = "
                                + android.os.Build.VERSION.RELEASE
                                + "\n"
                                + mResources.getString(R.string.help_info_emailBody_appVersion)
                                + " = "
                                + mInfoActivity.getPackageManager().getPackageInfo(mInfoActivity.getPackageName(), 1).versionName
                                + "\n" + mResources.getString(R.string.help_info_emailBody_region) + " = "
                                + UserSharedPreference.getInstance(mInfoActivity).getUserBusinessRegion() + "\n"
                                + mResources.getString(R.string.help_info_emailBody_ESN) + " = "
                                + CommunicatorInfo.getInstance().getCommunicatorID()
                                + "");
            } catch (PackageManager.NameNotFoundException e) {
                // The whole string is built inside a single append. If the package lookup throws,
                // nothing is appended and the mail goes out with an empty body.
                e.printStackTrace();
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            String emailDetails = "mailto:" + mResources.getString(R.string.help_info_emailId) + "?subject=" + mResources.getString(R.string.help_info_emailSubject)
                    + "&body=" + messageBody.toString();

            // Spaces are replaced with %20 before parsing so they stay intact inside the mailto
            // URI.
            emailDetails = emailDetails.replace(" ", "%20");
            Uri data = Uri.parse(emailDetails);

            emailIntent.setData(data);
            // The chooser lets the user pick which mail app sends the request.
            mInfoActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            break;
        }

        // The support button is excluded here because its chooser has already been started.
        if (v.getId() != R.id.helpinfo_submit_support_reqst_btn)
            mInfoActivity.startActivity(intent);

    }
}
