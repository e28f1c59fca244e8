/*
 * Opens the Help & Info screens as a signed-in user and checks the text they show, the web pages
 * they load and the intents they send. Each test starts one screen, clicks its buttons and follows
 * each started activity with next, and the text helper reads what a TextView displays.
 */
package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velretor.spotconnect.app.ui.activity.DeviceNotConnectedActivity;
import com.velretor.spotconnect.app.ui.activity.HelpInfoAboutSPOT;
import com.velretor.spotconnect.app.ui.activity.HelpInfoConnectDevice;
import com.velretor.spotconnect.app.ui.activity.HelpInfoContent;
import com.velretor.spotconnect.app.ui.activity.HelpInfoWebDisplay;
import com.velretor.spotconnect.app.ui.activity.InfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// The Help & Info tab and the screen shown when no device connects.
public class HelpInfoTest extends SignedInTest {

    /**
     * Casts the found view, so an id that is not a TextView fails with a ClassCastException.
     */
    private static String text(android.app.Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    @Test
    public void topicsShowTheirTextAndTermsAndPrivacyPagesLoad() {
        InfoActivity info = start(InfoActivity.class);
        click(info.mBtnConnectApp);
        HelpInfoConnectDevice topics = next(info, HelpInfoConnectDevice.class);
        shadowOf((ListView) topics.findViewById(R.id.connect_device_topics_LV)).performItemClick(0);
        HelpInfoContent sos = next(topics, HelpInfoContent.class);
        assertEquals("SOS", text(sos, R.id.help_info_content_TitleTextView));
        // The expected text is the string resource rendered through Html.fromHtml, so markup in
        // the resource is left out of the comparison.
        assertEquals(Html.fromHtml(sos.getString(R.string.help_info_sos)).toString(), text(sos, R.id.help_info_content_info_TV));

        click(info.mBtnAboutSpot);
        HelpInfoAboutSPOT about = next(info, HelpInfoAboutSPOT.class);
        assertEquals(Html.fromHtml(about.getString(R.string.help_info_about_spot_info)).toString(), text(about, R.id.about_spot_content_tv));
        // Both buttons open the web display screen, and each must load exactly the URL it was
        // handed in its "URL" extra.
        for (int button : new int[] {R.id.about_spot_terms_conditions, R.id.about_spot_privacy_policy}) {
            click(about.findViewById(button));
            HelpInfoWebDisplay page = next(about, HelpInfoWebDisplay.class);
            assertEquals(page.getIntent().getStringExtra("URL"),
                    shadowOf((WebView) page.findViewById(R.id.terms_privacy_webdisplay_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void supportMailCarriesThePhoneTheAppTheRegionAndTheEsnAndVisitOpensTheSite() {
        InfoActivity info = start(InfoActivity.class);
        click(info.mBtnSubmitSupportRequest);
        // The started intent wraps the mail in EXTRA_INTENT, so the SENDTO intent is read from
        // that extra.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The body comes from the data URI; each expected field appears after " = ", and
        // "0-1234567" is the ESN of the signed-in user's device.
        String body = mail.getData().getSchemeSpecificPart();
        for (String field : new String[] {Build.MODEL, Build.VERSION.RELEASE, "1.3.0", "REG_USA", "0-1234567"})
            assertTrue(body, body.contains(" = " + field));

        click(info.mBtnVisitSpot);
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
    }

    @Test
    public void noDeviceScreenExplainsACaseAndLeadsToAbout() {
        DeviceNotConnectedActivity help = start(DeviceNotConnectedActivity.class);
        click(help.findViewById(R.id.device_out_of_rangeBtn));
        // The out-of-range button shows a custom alert, and its bodyTV carries the
        // device_out_of_range_body text.
        TextView body = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.bodyTV);
        assertEquals(help.getString(R.string.device_out_of_range_body), body.getText().toString());
        click(help.findViewById(R.id.device_not_connected_aboutBtn));
        // next asserts that the About screen is the one started; nothing else about it is checked.
        next(help, HelpInfoAboutSPOT.class);
    }
}
