/*
 * Drives the social screen of a signed-in session. It waits for the Facebook tick to appear,
 * checks that Twitter's stays hidden, then opens the Twitter row's web page and checks its URL. It
 * then calls that page's WebViewClient directly with a hand-made HttpAuthHandler to see which
 * credentials it answers with. The helpers start, waitFor, click and next come from SignedInTest.
 */
package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velretor.spotconnect.app.ui.activity.SocialActivity;
import com.velretor.spotconnect.app.ui.activity.SocialDestinationWebViewScreen;
import com.velretor.spotconnect.app.util.SharedData;

import org.junit.Test;

// The social page: the device's Facebook and Twitter marks, and its social settings page behind the user's credentials.
public class SocialTest extends SignedInTest {

    @Test
    public void ticksFollowTheDeviceAndARowOpensItsPageWithTheUsersCredentials() {
        SocialActivity social = start(SocialActivity.class);
        // The tick is waited for instead of asserted at once, because its visibility is expected
        // to change only after the screen has started.
        waitFor(() -> social.findViewById(R.id.socialscreen_facebook_btnTickImage).getVisibility() == View.VISIBLE);
        // the tick shows a picture
        assertNotNull(((ImageView) social.findViewById(R.id.socialscreen_facebook_btnTickImage)).getDrawable());
        assertEquals(View.GONE, social.findViewById(R.id.socialscreen_twitter_btnTickImage).getVisibility());

        click(social.findViewById(R.id.socialscreen_twitter_TR));
        SocialDestinationWebViewScreen page = next(social, SocialDestinationWebViewScreen.class);
        WebView web = page.findViewById(R.id.social_destination_webview);
        // The device id is the signed-in communicator, written as 0-1234567 and appended as the
        // only query parameter.
        assertEquals(SharedData.socialConnectionUrl + "?deviceId=0-1234567", shadowOf(web).getLastLoadedUrl());

        // Single-element arrays let the anonymous handler write values back for the test to read,
        // since an inner class can only capture effectively final locals.
        String[] given = new String[2];
        boolean[] rejected = new boolean[1];
        HttpAuthHandler auth = new HttpAuthHandler() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                // Reports the stored credentials as usable until rejected[0] is set, which the
                // second call below turns on.
                return !rejected[0];
            }

            @Override
            public void proceed(String user, String password) {
                given[0] = user;
                given[1] = password;
            }
        };
        // The host passed is the one taken from the social URL and the realm is a fixed string.
        // The client is expected to answer by calling proceed with the saved user name and
        // password.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, auth, Uri.parse(SharedData.socialConnectionUrl).getHost(), "Spring Security Application");
        assertEquals("hiker", given[0]);
        assertEquals("trail-mix-42", given[1]);

        // Credentials the server has turned down for this request are not sent again.
        given[0] = null;
        rejected[0] = true;
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, auth, Uri.parse(SharedData.socialConnectionUrl).getHost(), "Spring Security Application");
        assertEquals(null, given[0]);
    }
}
