/*
 * Shows the About screen and sends each of its three buttons to another screen. "Get a device"
 * opens TextResourceActivity with a title and body passed as string resource ids. The terms and
 * privacy buttons open WebBrowserActivity with a URL and a title already resolved from string
 * resources. onCreate registers the activity as the click listener of all three buttons, and
 * onClick picks the action by view id. A caller can hide the get-a-device button by putting true
 * under DONT_SHOW_GET_A_DEVICE_BUTTON in the launching intent.
 */
package com.dravatia.spotconnectapp.Activities.About;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.velretor.spotconnect.app.R;

public class AboutSpotActivity extends GSBaseActivity implements View.OnClickListener
{
  //________________________________________________________________________________________________________________
    public static final String DONT_SHOW_GET_A_DEVICE_BUTTON = "com.dravatia.spotconnectapp.Activities.About.DONT_SHOW_GET_A_DEVICE_BUTTON";

  //________________________________________________________________________________________________________________
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_spot);

        Button button = (Button)findViewById(R.id.get_a_device);
        button.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // getExtras() is null when the activity is started without extras, and getBoolean defaults
        // to false. Either way the button is shown, so only an explicit true hides it.
        if ((extras != null) && extras.getBoolean(DONT_SHOW_GET_A_DEVICE_BUTTON))
        button.setVisibility(View.GONE);
        else
        button.setVisibility(View.VISIBLE);

        // The same local is reused for the remaining buttons. Each one still routes through
        // onClick, which tells them apart by id.
        button = (Button)findViewById(R.id.privacy_button);
        button.setOnClickListener(this);

        button = (Button)findViewById(R.id.terms_button);
        button.setOnClickListener(this);
    }

  //________________________________________________________________________________________________________________
    @Override
    public void onClick(View v)
    {

        final int vid = v.getId();
        // Ids other than the three buttons fall through the switch and are ignored.
        switch (vid)
        {
            case R.id.get_a_device:
                getADeviceAction();
                break;

            case R.id.terms_button:
                termsAndConditionsAction();
                break;

            case R.id.privacy_button:
                privacyPolicyAction();
                break;
        }
    }

  //________________________________________________________________________________________________________________
    private void getADeviceAction()
    {
        Intent intent = new Intent(this, TextResourceActivity.class);
        // These are resource ids passed as ints, not text. TextResourceActivity resolves them
        // itself with getString, so both extras must hold valid string ids.
        intent.putExtra(TextResourceActivity.TITLE_RESOURCE_EXTRA, R.string.about_get_a_spot_title);
        intent.putExtra(TextResourceActivity.STRING_RESOURCE_EXTRA, R.string.get_a_device_text);
        startActivity(intent);
    }

  //________________________________________________________________________________________________________________
    private void termsAndConditionsAction()
    {
        Intent intent = new Intent(this, com.dravatia.spotconnectapp.Activities.WebBrowserActivity.class);

        Resources res = getResources();

        // The URL is resolved to a string here because WebBrowserActivity reads URL_EXTRA and
        // TITLE_EXTRA as strings, not resource ids.
        String url = res.getString(R.string.url_terms_and_conditions);
        intent.putExtra(com.dravatia.spotconnectapp.Activities.WebBrowserActivity.URL_EXTRA, url);

        String title = res.getString(R.string.terms_and_conditions_title);
        intent.putExtra(com.dravatia.spotconnectapp.Activities.WebBrowserActivity.TITLE_EXTRA, title);

        startActivity(intent);
    }

  //________________________________________________________________________________________________________________
    private void privacyPolicyAction()
    {
        // Same shape as the terms action, only with the privacy URL and title resources.
        Intent intent = new Intent(this, com.dravatia.spotconnectapp.Activities.WebBrowserActivity.class);
        Resources res = getResources();

        String url = res.getString(R.string.url_privacy_policy);
        intent.putExtra(com.dravatia.spotconnectapp.Activities.WebBrowserActivity.URL_EXTRA, url);

        String title = res.getString(R.string.privacy_policy_title);
        intent.putExtra(com.dravatia.spotconnectapp.Activities.WebBrowserActivity.TITLE_EXTRA, title);

        startActivity(intent);
    }
}
