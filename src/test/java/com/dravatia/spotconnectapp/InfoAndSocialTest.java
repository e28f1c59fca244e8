package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.About.AboutSpotActivity;
import com.dravatia.spotconnectapp.Activities.About.ImageViewActivity;
import com.dravatia.spotconnectapp.Activities.About.TextResourceActivity;
import com.dravatia.spotconnectapp.Activities.InfoTab.InfoMainActivity;
import com.dravatia.spotconnectapp.Activities.InfoTab.SelectSubjectActivity;
import com.dravatia.spotconnectapp.Activities.SettingsTab.SocialSettingsActivity;
import com.dravatia.spotconnectapp.Activities.WebBrowserActivity;
import com.velretor.spotconnect.app.R;

import org.junit.Test;

import standin.WebApiStandIn;

/** The Info tab with its subjects, support, visit and About pages, and the social settings page. */
public class InfoAndSocialTest extends SignedIn {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The page a tap on button opens in WebBrowserActivity. */
    private static String page(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        WebBrowserActivity browser = next(screen);
        return shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The text of the subject at position in the list that button opens. */
    private static String subject(InfoMainActivity info, int button, int position) throws Exception {
        info.findViewById(button).performClick();
        SelectSubjectActivity subjects = next(info);
        ListView list = subjects.findViewById(R.id.subjects);
        shadowOf(list).performItemClick(position);
        TextResourceActivity page = next(subjects);
        return text(page, R.id.text_view);
    }

    @Test
    public void infoTabShowsVersionSubjectsSupportAndVisit() throws Exception {
        hiker(false);
        InfoMainActivity info = show(InfoMainActivity.class, null);
        assertEquals("1.3.0", text(info, R.id.version_text_view));
        assertEquals(info.getString(R.string.sos_text), subject(info, R.id.app_button, 0));
        assertEquals(info.getString(R.string.led_text), subject(info, R.id.device_button, 2));

        info.findViewById(R.id.support_button).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(info.getString(R.string.support_request_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals(info.getString(R.string.app_url), page(info, R.id.visit_button));
    }

    @Test
    public void aboutOpensTermsPrivacyAndTheDevicePictures() throws Exception {
        hiker(false);
        InfoMainActivity info = show(InfoMainActivity.class, null);
        info.findViewById(R.id.about_button).performClick();
        AboutSpotActivity about = next(info);
        assertEquals(View.GONE, about.findViewById(R.id.get_a_device).getVisibility());
        assertEquals(about.getString(R.string.url_terms_and_conditions), page(about, R.id.terms_button));
        assertEquals(about.getString(R.string.url_privacy_policy), page(about, R.id.privacy_button));

        Intent picture = new Intent().putExtra(ImageViewActivity.IMAGE_RESOURCE_EXTRA, R.drawable.connect_howitworks);
        ImageViewActivity image = show(ImageViewActivity.class, picture);
        assertEquals(R.drawable.connect_howitworks, shadowOf(((ImageView) image.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void socialMarksFollowTheDeviceAndTheButtonOpensItsPage() throws Exception {
        hiker(true);
        SocialSettingsActivity social = show(SocialSettingsActivity.class, null);
        settled();
        assertEquals(View.VISIBLE, social.findViewById(R.id.facebook_enabled).getVisibility());
        assertEquals(View.GONE, social.findViewById(R.id.twitter_enabled).getVisibility());
        String url = page(social, R.id.link_facebook);
        assertEquals("https://hiker:trail-mix-42@social.example/social-settings?deviceId=0-1234567", url);
    }

    @Test
    public void socialPageWithoutTheServerBringsTheNetworkAlert() throws Exception {
        hiker(true);
        WebApiStandIn.stop();
        SocialSettingsActivity social = show(SocialSettingsActivity.class, null);
        alertWith(social.getString(R.string.network_request_failed_msg));
        assertEquals(View.VISIBLE, social.findViewById(R.id.facebook_enabled).getVisibility());
    }
}
