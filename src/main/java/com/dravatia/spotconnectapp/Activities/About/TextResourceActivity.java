/*
 * Shows a titled page of text whose content comes entirely from string resources. The launching
 * intent carries two resource ids: TITLE_RESOURCE_EXTRA for the title bar and
 * STRING_RESOURCE_EXTRA for the body. onCreate resolves both with getString. AboutSpotActivity's
 * get-a-device action launches it this way.
 */
package com.dravatia.spotconnectapp.Activities.About;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.velretor.spotconnect.app.R;

public class TextResourceActivity extends GSBaseActivity
{
  //________________________________________________________________________________________________________________
    public static final String STRING_RESOURCE_EXTRA    = "string_resource_extra";
    public static final String TITLE_RESOURCE_EXTRA     = "title_extra";

  //________________________________________________________________________________________________________________
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_resource);

        Resources res = getResources();

        Bundle extras = getIntent().getExtras();

        // Both extras are resource ids, not text, and both must be present. getInt returns 0 for a
        // missing key, and getString cannot resolve 0.
        String title = res.getString(extras.getInt(TITLE_RESOURCE_EXTRA));
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(title);

        String aboutContent = res.getString(extras.getInt(STRING_RESOURCE_EXTRA));

        TextView aboutTextView = (TextView) findViewById(R.id.text_view);
        aboutTextView.setText(aboutContent);
    }

}
