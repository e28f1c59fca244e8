/*
 * Shows the info tab menu and the installed app version. Each of the six buttons uses this
 * activity as its click listener, and onClick dispatches on the view id to one action. The actions
 * are: log out through the MainTabActivity singleton, open About, open the app or device help
 * lists, compose a support email through a chooser, or open the in-app browser on a URL and title
 * taken from string resources.
 */
package com.dravatia.spotconnectapp.Activities.InfoTab;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.About.AboutSpotActivity;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Activities.WebBrowserActivity;
import com.velretor.spotconnect.app.R;

public class InfoMainActivity  extends GSBaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_main);

        // Each id must be in activity_info_main and have a matching case in onClick. A missing
        // view makes findViewById return null, and setting the listener then throws.
        _prepareButton(R.id.logout_button);
        _prepareButton(R.id.about_button);
        _prepareButton(R.id.device_button);
        _prepareButton(R.id.app_button);
        _prepareButton(R.id.support_button);
        _prepareButton(R.id.visit_button);

        _setVersionInformation();
    }

    private Button _prepareButton(int buttonId) {
        Button button = (Button)findViewById(buttonId);
        button.setOnClickListener(this);
        return button;
    }

    private void _setVersionInformation() {
        // Shown as-is only if the package lookup throws.
        String versionName = "1.3";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Whatever, just leave the placeholder.
        }

        TextView tv = (TextView)findViewById(R.id.version_text_view);
        tv.setText(versionName);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Ids without a case do nothing.
        switch (vid) {
            case R.id.logout_button:
                _logoutButtonAction();
                break;

            case R.id.about_button:
                _aboutButtonAction();
                break;

            case R.id.app_button:
                _appButtonAction();
                break;

            case R.id.device_button:
                _deviceButtonAction();
                break;

            case R.id.support_button:
                _supportRequestButtonAction();
                break;

            case R.id.visit_button:
                _visitButtonAction();
                break;
        }
    }

    private void _logoutButtonAction() {
        // Logout is handed to the tab host activity rather than done here.
        MainTabActivity main = MainTabActivity.singleton();
        main.logoutUser();
    }

    private void _aboutButtonAction() {
        Intent intent = new Intent(this, AboutSpotActivity.class);
        // Adds a true flag under a key the About screen defines.
        intent.putExtra("com.dravatia.spotconnectapp.Activities.About.DONT_SHOW_GET_A_DEVICE_BUTTON", true);
        startActivity(intent);
    }

    private void _appButtonAction() {
        Intent intent = new Intent(this, AppSubjectActivity.class);
        startActivity(intent);
    }

    private void _deviceButtonAction() {
        Intent intent = new Intent(this, DeviceSubjectActivity.class);
        startActivity(intent);
    }

    private void _supportRequestButtonAction() {
        Resources res = getResources();

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // A plain-text send with one recipient and a subject from resources, but no body.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.support_request_subject));
        // The chooser has a null title and lets the user pick which app sends the email.
        startActivity(Intent.createChooser(emailIntent, null));
    }

    private void _visitButtonAction() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        Resources resources = getResources();

        String res = resources.getString(R.string.app_url);
        // The keys URL_EXTRA and TITLE_EXTRA must match what WebBrowserActivity reads. The
        // variable res is reused, first for the URL and then for the title.
        intent.putExtra("URL_EXTRA", res);

        res = resources.getString(R.string.app_screen_title);
        intent.putExtra("TITLE_EXTRA", res);

        startActivity(intent);
    }


}
