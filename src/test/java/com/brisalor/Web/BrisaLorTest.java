package com.brisalor.Web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brisalor.model.Contact;
import com.brisalor.model.User;

import java.util.ArrayList;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiStandIn;

// BrisaLor against the web API stand-in, called as the app calls it; accounts in stubs/standin/webapi-data.json.
@RunWith(RobolectricTestRunner.class)
public class BrisaLorTest {

    @Before
    public void startApi() throws Exception {
        WebApiStandIn.start();
    }

    @After
    public void stopApi() {
        WebApiStandIn.stop();
    }

    /** Sends on the main thread and idles the main looper until the listener is called there. */
    private static BrisaLorResponse await(Function<BrisaLorListener, Integer> call) throws Exception {
        BrisaLorResponse[] answer = new BrisaLorResponse[1];
        call.apply((response, connectionId) -> answer[0] = response);
        for (int i = 0; answer[0] == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer[0]);
        return answer[0];
    }

    @Test
    public void rightPasswordGivesTheUser() throws Exception {
        BrisaLorResponse r = await(listener -> BrisaLor.validateUserCredentials("hiker", "trail-mix-42", listener));
        User user = new User();
        assertTrue(user.hydrateFromJson(r.toJson()));
        assertEquals("hiker", user.getUserName());
        assertEquals("USA", user.getCountry());
    }

    @Test
    public void wrongPasswordComesBackUnauthorized() throws Exception {
        BrisaLorResponse r = await(listener -> BrisaLor.validateUserCredentials("hiker", "trail-mix-41", listener));
        assertTrue(r.wasSuccessful());
        assertTrue(r.isUnauthorized());
    }

    @Test
    public void createdContactIsInTheContactsReadNext() throws Exception {
        BrisaLor api = new BrisaLor("hiker", "trail-mix-42");
        BrisaLorResponse created = await(listener -> api.createContact("Lee", "Park", "lee@example.com", "3035550142", 1, listener));
        int id = Contact.contactsFromContactResponse(created.toJson()).get(0).getId();

        ArrayList<Contact> contacts = Contact.contactsFromContactResponse(await(api::getContacts).toJson());
        assertEquals(1, contacts.size());
        Contact contact = contacts.get(0);
        assertTrue(id > 0);
        assertEquals(id, contact.getId());
        assertEquals("Park", contact.getLastname());
        assertEquals("lee@example.com", contact.getAddress(0).getEmail());
        assertEquals(3035550142L, contact.getAddress(1).getPhoneNumber());
        assertEquals(1, contact.getAddress(1).getWirelessCarrierId());
    }
}
