/*
 * Checks signing in through LoginActivity in three cases: a right password, a wrong password or
 * empty fields, and an offline sign-in against a locally saved user. A right password syncs the
 * account into the local models and leads to the tabs, while a failed attempt leaves the session
 * empty. Each test reads the outcome from SessionManager's authenticated user. The first test
 * seeds the server account beforehand so the sync has a contact, a group and a message to bring
 * down.
 */
package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalor.Web.BrisaLor;
import com.dravatia.spotconnectapp.Activities.LoginActivity;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Models.Address;
import com.dravatia.spotconnectapp.Models.Contact;
import com.dravatia.spotconnectapp.Models.Country;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Models.User;
import com.velretor.spotconnect.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: sign in through LoginActivity with the account sync, and its error paths. */
public class SignInTest extends AppJobs {

    /**
     * The session's signed-in user, which stays null after a failed sign-in, as the error test
     * asserts.
     */
    private static User user() {
        return SessionManager.defaultManager().authenticatedUser();
    }

    @Test
    public void rightPasswordSyncsTheAccountAndOpensTheTabs() throws Exception {
        BrisaLor api = new BrisaLor("hiker", "trail-mix-42");
        // Seeded through the web API as the same account, so only the sync run by sign-in can put
        // these records into the local database.
        onServer(l -> api.createContact("Lee", "Park", "lee@example.com", "3035550142", 1, l));
        // The group and the message are filed under device 0-1234567, which the checks below find
        // as ESN 1234567.
        onServer(l -> api.createContactGroup("Family", "0-1234567", l));
        onServer(l -> api.createPredefinedMessage("Running late", "0-1234567", l));

        LoginActivity login = signIn("hiker", "trail-mix-42");
        // Waits until LoginActivity finishes, which this test takes as the end of both sign-in and
        // sync.
        waitFor("sign-in and sync", login::isFinishing);

        User user = user();
        assertEquals("Reyes", user.lastName());
        // A set lastSync shows the sync ran; the offline test asserts it stays null.
        assertNotNull(user.lastSync());
        assertEquals(4, Country.all().size());
        Contact lee = Contact.contactsForUser(user).get(0);
        assertEquals(2, Address.addressesForContact(lee).size());
        Device device = Device.findByEsn(1234567);
        assertTrue(user.ownsDevice(1234567));
        assertEquals("Family", Group.groupsForDevice(device).get(0).name());
        assertEquals("Running late", PredefinedMessage.messagesForDevice(device).get(0).text());
        // With a user now signed in, following every activity started from the launcher intent
        // must end on MainTabActivity.
        assertEquals(MainTabActivity.class, Start.launch(Start.launcherIntent()).getClass());
    }

    @Test
    public void wrongPasswordOrEmptyFieldsSignNobodyIn() throws Exception {
        // One character off the right password.
        LoginActivity login = signIn("hiker", "trail-mix-41");
        waitFor("the error alert", () -> alert() != null);
        assertEquals("Invalid user name or password", shadowOf(alert()).getMessage().toString());
        assertNull(user());

        ((EditText) login.findViewById(R.id.edit_username)).setText("");
        TextView password = login.findViewById(R.id.edit_password);
        password.setText("");
        // Submits from the keyboard with both fields empty; the invalid-fields alert is checked by
        // its title, not its message.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.login_invalid_fields), shadowOf(alert()).getTitle());
        assertNull(user());
    }

    @Test
    public void offlineSignsInFromTheLocalDatabase() throws Exception {
        User cached = new User();
        cached.setUserName("hiker");
        cached.setPassword("trail-mix-42");
        cached.save();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sign-in must be matched against the saved user.
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity login = signIn("hiker", "trail-mix-42");
        // No wait here: the offline path has already finished LoginActivity by the time signIn
        // returns.
        assertTrue(login.isFinishing());
        // The same primary key shows the session holds the cached row, and lastSync stays null
        // because no sync ran.
        assertEquals(cached.pk(), user().pk());
        assertNull(user().lastSync());
    }
}
