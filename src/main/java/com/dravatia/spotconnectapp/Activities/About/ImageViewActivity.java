/*
 * Displays one drawable full screen. Its resource id arrives as the int extra
 * IMAGE_RESOURCE_EXTRA, is resolved through Resources.getDrawable, and is set into the layout's
 * image view.
 */
package com.dravatia.spotconnectapp.Activities.About;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.velretor.spotconnect.app.R;

public class ImageViewActivity extends GSBaseActivity
{
  //____________________________________________________________________________________
    public static final String IMAGE_RESOURCE_EXTRA    = "image_resource";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // The intent must carry extras, or getExtras() is null. A missing key yields 0, which
        // getDrawable cannot resolve and rejects with Resources.NotFoundException.
        int resourceId = getIntent().getExtras().getInt(IMAGE_RESOURCE_EXTRA);

        Resources resources = getResources();

        Drawable drawable = resources.getDrawable(resourceId);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        imageView.setImageDrawable(drawable);
    }
}
