/*
 * Exercises the contacts screens through SignedIn's helpers. The contacts view's add dialog leads
 * to DeleteAddressActivity, where fields are typed, list fields are picked from dialogs, and the
 * edit button finishes. Results are read back from the stored Contact and Address models as
 * formatted strings, so each test compares one list of expected rows. The carrier and country
 * lists load, and contacts are stored, while the tests poll, so pick, stored and toast all wait
 * through waitFor. The account from hiker picks a carrier, while the one from signIn picks a
 * country.
 */
package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.EditText;
import android.widget.ListView;

import com.dravatia.spotconnectapp.Activities.ContactsTab.ContactsMainActivity;
import com.dravatia.spotconnectapp.Activities.ContactsTab.DeleteAddressActivity;
import com.dravatia.spotconnectapp.Models.Address;
import com.dravatia.spotconnectapp.Models.Contact;
import com.dravatia.spotconnectapp.Models.User;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AddressBookStandIn;

/** Contacts view and DeleteAddressActivity: create by hand or from the address book, edit, delete, invalid fields. */
public class ContactsTest extends SignedIn {
    /** The contacts view's add button, then the given choice of its dialog. */
    private static ContactsMainActivity add(int choice) {
        // The view switches to its contacts list before adding. The tests pass choice 0 to enter a
        // contact by hand and choice 1 to pick one from the address book.
        ContactsMainActivity main = show(ContactsMainActivity.class, null);
        main.findViewById(R.id.contacts_button).performClick();
        // the chosen button looks chosen
        assertNotEquals(colour(main, R.id.groups_button), colour(main, R.id.contacts_button));
        main.findViewById(R.id.add_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        return main;
    }

    private static int colour(Activity screen, int button) {
        // The background's current state is an inset around a gradient; its default colour is
        // read. The casts fail if the button's drawables are built differently.
        InsetDrawable look = (InsetDrawable) screen.findViewById(button).getBackground().getCurrent();
        return ((GradientDrawable) look.getDrawable()).getColor().getDefaultColor();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps the field, once its list (carriers or countries) has loaded, and picks the entry at index. */
    private static void pick(Activity screen, int field, int index) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The tap is retried inside waitFor. The loop ends only once a dialog other than the
        // earlier latest one appears, that is, once the list has loaded and its dialog opened.
        waitFor("the list loaded", () -> screen.findViewById(field).performClick()
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** The user's one contact's addresses, once it is stored, as "name: [+trunk] phone [carrier id]" or "name: email". */
    private static List<String> stored(User user) throws InterruptedException {
        // Exactly one contact is awaited, so a second stored contact makes this time out rather
        // than pass.
        waitFor("the contact stored", () -> Contact.contactsForUser(user).size() == 1);
        Contact contact = Contact.contactsForUser(user).get(0);
        List<String> rows = new ArrayList<>();
        for (Address a : Address.addressesForContact(contact)) {
            // An SMS row shows "+trunk " only when the trunk prefix is positive and " carrier id"
            // only when the carrier id is positive; other rows show the email. For example, trunk
            // 44 with carrier 0 gives "+44 " before the number and no carrier suffix.
            rows.add(contact.fullName() + ": " + (a.type() == Address.AddressType.SMS
                    ? (a.trunkPrefix() > 0 ? "+" + a.trunkPrefix() + " " : "") + a.phoneNumber()
                    + (a.wirelessCarrierId() > 0 ? " carrier " + a.wirelessCarrierId() : "") : a.email()));
        }
        return rows;
    }

    private static void done(Activity screen) {
        // The same edit button finishes a new contact. In the edit test it is tapped once before
        // typing and once after.
        screen.findViewById(R.id.edit_button).performClick();
    }

    private static void toast(Activity screen, int text) throws InterruptedException {
        // The toast follows the store, so the latest toast text is polled until it matches the
        // resource string.
        waitFor("the toast", () -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactMadeByHandInTheUsHasItsCarrier() throws Exception {
        User user = hiker(false);
        DeleteAddressActivity screen = next(add(0));
        type(screen, R.id.first_name_edit_field, "Lee");
        type(screen, R.id.last_name_edit_field, "Park");
        type(screen, R.id.phoneField, "(303) 555-0142");
        // Entry 0 of the carrier list is picked; the stored row then shows carrier id 2, so the id
        // comes from the entry, not from its index.
        pick(screen, R.id.networkField, 0);
        type(screen, R.id.emailField, "lee@example.com");
        done(screen);
        assertEquals(List.of("Lee Park: lee@example.com", "Lee Park: 3035550142 carrier 2"), stored(user));
        toast(screen, R.string.contact_created_toast);
    }

    @Test
    public void contactMadeByHandElsewhereHasItsCountryCode() throws Exception {
        // This account's form takes a country instead of a carrier, and entry 2 of that list is
        // picked.
        User user = signIn("sailor", "anchor-7", -1);
        DeleteAddressActivity screen = next(add(0));
        type(screen, R.id.first_name_edit_field, "Ian");
        type(screen, R.id.last_name_edit_field, "Moss");
        type(screen, R.id.phoneField, "20 7946 0958");
        pick(screen, R.id.countryField, 2);
        done(screen);
        assertEquals(List.of("Ian Moss: +44 2079460958"), stored(user));
        toast(screen, R.string.contact_created_toast);
        // After saving, the country field shows the picked entry as its code in parentheses
        // followed by its name.
        assertEquals("(+44) United Kingdom", ((EditText) screen.findViewById(R.id.countryField)).getText().toString());
    }

    @Test
    public void contactImportedFromTheAddressBookTakesThePickedNumber() throws Exception {
        // The address book gets one entry with two phone numbers and one email. Its id is kept to
        // build the picked contact's URI.
        long id = AddressBookStandIn.install().addContact("Mia", "Cole", new String[] {"303-555-0100", "303-555-0199"}, "mia@example.com");
        User user = hiker(false);
        ContactsMainActivity main = add(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered as the contacts view's activity result, with the entry's id
        // appended to the URI the pick intent asked on.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(pick.getData(), id)));
        DeleteAddressActivity screen = next(main);
        // ContactComponentDialog rows: phones header, the two numbers, e-mails header, the address
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
        pick(screen, R.id.networkField, 0);
        done(screen);
        assertEquals(List.of("Mia Cole: mia@example.com", "Mia Cole: 3035550199 carrier 2"), stored(user));
    }

    /** The contact "Lee Park" made on the account, opened from the contacts view. */
    private static DeleteAddressActivity openStoredContact() throws Exception {
        // The contact is created on the account on the server first, so it reaches the app with
        // the account rather than through the form, with carrier id 1.
        api(api -> l -> api.createContact("Lee", "Park", "lee@example.com", "3035550142", 1, l));
        hiker(false);
        ContactsMainActivity main = show(ContactsMainActivity.class, null);
        main.findViewById(R.id.contacts_button).performClick();
        ListView list = main.findViewById(R.id.list);
        // The created contact is expected at position 2 of the contacts list.
        list.performItemClick(list.getChildAt(2), 2, 0);
        return next(main);
    }

    @Test
    public void editedContactIsUpdated() throws Exception {
        DeleteAddressActivity screen = openStoredContact();
        done(screen);
        type(screen, R.id.last_name_edit_field, "Parker");
        type(screen, R.id.emailField, "lee.parker@example.com");
        done(screen);
        toast(screen, R.string.contact_updated_toast);
        // Carrier 1, set when the contact was created on the server, is unchanged by the edit.
        assertEquals(List.of("Lee Parker: lee.parker@example.com", "Lee Parker: 3035550142 carrier 1"), stored(user()));
    }

    @Test
    public void deletedContactIsGone() throws Exception {
        DeleteAddressActivity screen = openStoredContact();
        screen.findViewById(R.id.action_button).performClick();
        // After the delete dialog is confirmed, the screen finishing is awaited before the store
        // is checked for no contacts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", screen::isFinishing);
        assertTrue(Contact.contactsForUser(user()).isEmpty());
    }

    @Test
    public void invalidFieldsAreListedInOneAlert() throws Exception {
        hiker(false);
        DeleteAddressActivity screen = next(add(0));
        type(screen, R.id.last_name_edit_field, "Park");
        type(screen, R.id.phoneField, "303");
        type(screen, R.id.emailField, "lee@");
        done(screen);
        // One alert must list every invalid field found: the first name, the carrier and the
        // email, but not the typed last name.
        String message = alertWith(screen.getString(R.string.first_name_invalid));
        for (int shown : new int[] {R.string.network_invalid, R.string.email_invalid}) {
            assertTrue(message, message.contains(screen.getString(shown)));
        }
        assertFalse(message.contains(screen.getString(R.string.last_name_invalid)));
        type(screen, R.id.first_name_edit_field, "Lee");
        // With a first name but both phone and email cleared, the alert is the
        // missing-contact-info message instead.
        type(screen, R.id.phoneField, "");
        type(screen, R.id.emailField, "");
        done(screen);
        alertWith(screen.getString(R.string.no_contact_info));
    }
}
