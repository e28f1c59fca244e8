/*
 * Launches the app through its launcher intent and checks which activity ends up shown.
 * LoginActivity is expected when nobody is signed in, and MainTabActivity with five tabs when a
 * user was set on the session manager beforehand. Unlike AppJobs, it starts only the web API and
 * ends the service and session itself.
 */
package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TabWidget;

import com.dravatia.spotconnectapp.Activities.LoginActivity;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.dravatia.spotconnectapp.Models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiStandIn;

/** The start path: the launcher activity leads to sign-in or, with someone signed in, to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    @Before
    public void startApi() throws Exception {
        WebApiStandIn.start();
    }

    @After
    public void stop() {
        // The service's timers and the session manager outlive the test's application.
        ConnectCommunicationService service = SpotApplication.sharedApplication().commService();
        // The service is null when no screen bound to it, so it is ended only if it exists.
        if (service != null) service.onDestroy();
        // Logging out stops a user set by one test from sending the next test's launch to the
        // tabs.
        SessionManager.defaultManager().logoutCurrentUser();
        WebApiStandIn.stop();
    }

    @Test
    public void nobodySignedInLeadsToLogin() throws Exception {
        Activity shown = Start.launch(Start.launcherIntent());
        assertEquals(LoginActivity.class, shown.getClass());
    }

    @Test
    public void signedInUserLeadsToTheFiveTabs() throws Exception {
        User user = new User();
        user.setUserName("hiker");
        user.setPassword("trail-mix-42");
        // The user is saved before it is set as authenticated, so it exists in the store as well
        // as in the session manager.
        user.save();
        SessionManager.defaultManager().setAuthenticatedUser(user);

        Activity shown = Start.launch(Start.launcherIntent());
        assertEquals(MainTabActivity.class, shown.getClass());
        TabWidget tabs = ((MainTabActivity) shown).getTabHost().getTabWidget();
        assertEquals(5, tabs.getTabCount());
    }
}
