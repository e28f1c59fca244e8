/*
 * Drives the contact tab's screens through their widgets as a signed-in user and checks the
 * results both in the screens' own fields and in what the web API reports afterwards. Each test
 * starts a screen, waits with conditions on the screens' lists because loads and saves finish
 * asynchronously, follows each started activity with next and returns to the earlier screen with
 * back. The tab field is the state the helpers share: groups, longPress, deleteAll and save all
 * read it, so start must have set it first. refusal reruns the app's Validator so that expected
 * toasts are built from the same messages the screens show.
 */
package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.velretor.spotconnect.app.ui.activity.ContactScreenForNative_Server;
import com.velretor.spotconnect.app.ui.activity.ContactTabScreen;
import com.velretor.spotconnect.app.ui.activity.ContactsAddManually;
import com.velretor.spotconnect.app.ui.activity.DialogSelectPhoneEmail;
import com.velretor.spotconnect.app.ui.activity.GroupContactScreen;
import com.velretor.spotconnect.app.util.Validator;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AddressBookStandIn;

// The contact tab: the user's and the device's groups, and the contacts.
public class ContactsTest extends SignedInTest {

    /**
     * Null until a test assigns it, since each test runs on a fresh instance;
     * contactAbroadTakesItsCountryCode never sets it and uses none of the helpers that read it.
     */
    private ContactTabScreen tab;

    /**
     * This is the controller's live list, which is null until the first load, so the waits check
     * for null before calling size or contains.
     */
    private List<String> groups() {
        return tab.mContactScreenController.groupName;
    }

    @Test
    public void groupIsCreatedOnTheDeviceDemotedPromotedAndDeleted() {
        tab = start(ContactTabScreen.class);
        // Two groups exist before any is created; the counts of 3 and 2 further on are measured
        // against this starting point.
        waitFor(() -> groups() != null && groups().size() == 2);

        click(tab.btnSearch);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Family");
        // In this name dialog the negative button is the one that submits; the test then expects
        // three groups, with Family at index 1.
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> groups().size() == 3);
        assertEquals("Family", groups().get(1));

        // A long press on Family at row 1, confirmed with the negative button, moves it to row 2;
        // the same steps at row 2 move it back to row 1.
        longPress(1);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> groups().indexOf("Family") == 2);
        longPress(2);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> groups().indexOf("Family") == 1);

        // deleting a device group takes it off the device; deleting a user group deletes it
        deleteAll();
        waitFor(() -> groups().indexOf("Family") == 2);
        deleteAll();
        waitFor(() -> groups().size() == 2);
    }

    @Test
    public void groupListsItsAddressesUnderLettersFiltersAndAddsFromTheContacts() throws Exception {
        // addAddressToContactGroup takes the contact's from-email-address id, not a contact id, so
        // that id is the value kept here.
        int amy = api().createContact("Amy", "Zed", "amy@example.com", null, -1).get(0).getFromEmailAddressId();
        api().createContact("Bob", "Young", "bob@example.com", null, -1);
        int hikers = api().createContactGroup("Hikers", -1).get(0).getGroupId();
        api().addAddressToContactGroup(hikers, new int[] {amy});
        tab = start(ContactTabScreen.class);
        waitFor(() -> groups() != null && groups().contains("Hikers"));

        ListView list = tab.findViewById(android.R.id.list);
        // The row is chosen by its index in groups(), which assumes the list rows follow the
        // controller's order.
        shadowOf(list).performItemClick(groups().indexOf("Hikers"));
        GroupContactScreen group = next(tab, GroupContactScreen.class);
        // Amy alone yields two entries, a letter header "A" followed by her row, so the list mixes
        // section labels with addresses.
        waitFor(() -> group.mAddressEntitiesShowInList != null && group.mAddressEntitiesShowInList.size() == 2);
        assertEquals("A", group.mAddressEntitiesShowInList.get(0).getLabel());
        assertEquals("Amy Zed", group.mAddressEntitiesShowInList.get(1).getLabel());

        click(group.btnAdd);
        ContactScreenForNative_Server contacts = next(group, ContactScreenForNative_Server.class);
        waitFor(() -> contacts.getListView().getChildCount() > 2);
        click(row(contacts.getListView(), "Bob Young"));
        click(contacts.btnDoneAdd);
        waitFor(contacts::isFinishing);
        back(group, contacts);
        // After back, Bob adds a header and his own row, giving 4 entries: A, Amy Zed, B, Bob
        // Young, with Bob at index 3.
        waitFor(() -> group.mAddressEntitiesShowInList.size() == 4);
        assertEquals("Bob Young", group.mAddressEntitiesShowInList.get(3).getLabel());

        ((EditText) group.findViewById(R.id.group_contacts_et_search)).setText("bo");
        // The filter "bo" leaves only Bob, and no letter header comes with him, so the size is 1.
        waitFor(() -> group.mAddressEntitiesShowInList.size() == 1);
        assertEquals("Bob Young", group.mAddressEntitiesShowInList.get(0).getLabel());

        shadowOf((ListView) group.findViewById(R.id.group_contacts_lv_contact_list)).performItemClick(0);
        ContactsAddManually bob = next(group, ContactsAddManually.class);
        waitFor(() -> bob.mContactEntity != null);
        click(bob.btnUnlink);
        waitFor(bob::isFinishing);
        back(group, bob);
        // Unlinking Bob drops both his header and his row, which brings the list back to the 2
        // entries for Amy.
        waitFor(() -> group.mAddressEntitiesShowInList.size() == 2);
    }

    @Test
    public void contactAddedByHandIsListedFoundAndDeleted() throws Exception {
        tab = start(ContactTabScreen.class);
        waitFor(() -> groups() != null);
        click(tab.btnContact);
        waitFor(() -> tab.rlNoGroupFound.isShown());
        click(tab.btnSearch);
        // The positive button leads to the linking alert; its second button opens manual entry,
        // while openLeeFromTheAddressBook takes the first button to the address book.
        press(AlertDialog.BUTTON_POSITIVE);
        click(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.alert_linking_address_second_btn));
        ContactsAddManually add = next(tab, ContactsAddManually.class);
        // The network picker has to exist before tvNetwork is clicked at 476.
        waitFor(() -> add.mDialogSelectNetwork != null);

        add.etFirstName.setText("Lee");
        click(add.btnDone);
        // With only a first name filled in, Done is refused with the missing-name alert.
        assertAlert(add.getString(R.string.alert_missing_info_msg_for_name));
        add.etLastName.setText("Park");
        click(add.tvNetwork);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        add.etPhone.setText("30355");
        click(add.btnDone);
        // The expected toast is the number followed by the Validator's own message for "30355", so
        // the test does not depend on the wording of the string.
        assertEquals("30355 " + refusal(() -> new Validator().validateAndParesePhoneNumber("30355")), toast());
        add.etPhone.setText("(303) 555-0142");
        add.etEmail.setText("lee@");
        click(add.btnDone);
        assertEquals(refusal(() -> new Validator().validateEmailAddress("lee@", add)), toast());
        add.etEmail.setText("lee@example.com");
        click(add.btnDone);
        waitFor(add::isFinishing);
        back(tab, add);
        waitFor(() -> tab.mContactListView.getChildCount() == 2);
        // Manual entry stores the digits only, so "(303) 555-0142" becomes "3035550142"; numbers
        // taken from the address book keep their formatting (see 535).
        assertEquals("3035550142", api().getContacts(null, null, null, null).get(0).getPhoneNum());
    }

    /** Opens the contacts tab's address book, as the user does, and taps Lee Park there. */
    private ContactScreenForNative_Server openLeeFromTheAddressBook() throws Exception {
        tab = start(ContactTabScreen.class);
        waitFor(() -> groups() != null);
        click(tab.btnContact);
        click(tab.btnSearch);
        press(AlertDialog.BUTTON_POSITIVE);
        // The first button of the linking alert opens the address book screen rather than manual
        // entry.
        click(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.alert_linking_address_first_btn));
        ContactScreenForNative_Server book = next(tab, ContactScreenForNative_Server.class);
        // The US carriers arrive on their own; the phone's carrier spinner is filled from them when Lee is tapped.
        waitFor(() -> book.getListView().getChildCount() > 1 && book.wirelessCarrierEntities != null);
        click(row(book.getListView(), "Lee Park"));
        return book;
    }

    /** Confirms the phone and email picked for Lee, saves the contact and returns it as the web API holds it. */
    private ContactEntity save(ContactScreenForNative_Server book) throws Exception {
        // The OK button of the phone and email picker confirms the choices; Done alone would not
        // carry them.
        click(book.mContactScreenDatabinder.mDialogSelectEmailPhone.findViewById(R.id.select_phone_email_btn_ok));
        click(book.btnDoneAdd);
        waitFor(book::isFinishing);
        back(tab, book);

        waitFor(() -> tab.mContactListView.getChildCount() == 2);
        // Index 0 is Lee, because he is the only contact these tests create.
        return api().getContacts(null, null, null, null).get(0);
    }

    @Test
    public void contactFromThePhonesAddressBookIsCreatedWithTheChosenPhoneCarrierAndEmail() throws Exception {
        // Lee has two phones and two emails, and the first of each is invalid, so the picker's
        // checks run before a valid choice is made.
        AddressBookStandIn.install().addContact("Lee", "Park", new String[] {"12345", "(303) 555-0142"}, "lee@", "lee@example.com");
        ContactScreenForNative_Server book = openLeeFromTheAddressBook();

        DialogSelectPhoneEmail pick = book.mContactScreenDatabinder.mDialogSelectEmailPhone;
        ListView phones = pick.findViewById(R.id.select_phone_email_lv_select_phone);
        ListView emails = pick.findViewById(R.id.select_phone_email_lv_select_email);
        // Tapping the short number only raises the validator's refusal as a toast; the valid
        // number is then picked at 529.
        shadowOf(phones).performItemClick(0);
        assertEquals(refusal(() -> new Validator().validateAndParesePhoneNumber("12345")), toast());
        shadowOf(phones).performItemClick(1);
        ((Spinner) pick.findViewById(R.id.select_phone_email_spinner)).setSelection(1);
        shadowOf(emails).performItemClick(0);
        assertEquals(refusal(() -> new Validator().validateEmailAddress("lee@", book)), toast());
        shadowOf(emails).performItemClick(1);
        ContactEntity lee = save(book);
        assertEquals("(303) 555-0142", lee.getPhoneNum());
        assertEquals(2, lee.getPhoneCarrierId());
        assertEquals("lee@example.com", lee.getEmail());
    }

    @Test
    public void addressBookPhoneTakesTheFirstCarrierTheSpinnerStartsOn() throws Exception {
        AddressBookStandIn.install().addContact("Lee", "Park", new String[] {"(303) 555-0142"}, "lee@example.com");
        ContactScreenForNative_Server book = openLeeFromTheAddressBook();

        // The US carrier list has no placeholder row: the spinner, left alone, is on its first carrier.
        DialogSelectPhoneEmail pick = book.mContactScreenDatabinder.mDialogSelectEmailPhone;
        shadowOf((ListView) pick.findViewById(R.id.select_phone_email_lv_select_phone)).performItemClick(0);
        shadowOf((ListView) pick.findViewById(R.id.select_phone_email_lv_select_email)).performItemClick(0);
        ContactEntity lee = save(book);
        assertEquals("(303) 555-0142", lee.getPhoneNum());
        assertEquals(1, lee.getPhoneCarrierId());
    }

    @Test
    public void contactAbroadTakesItsCountryCode() throws Exception {
        // A second account and device replace hiker's; for this account the saved number gains a
        // country code.
        signIn("sailor", "anchor-7", 7654321);
        ContactsAddManually add = start(ContactsAddManually.class);
        waitFor(() -> add.mDialogSelectNetwork != null);
        add.etFirstName.setText("Ian");
        add.etLastName.setText("Moor");
        click(add.tvNetwork);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        add.etPhone.setText("020 7946 0018");
        click(add.btnDone);
        waitFor(add::isFinishing);
        // "020 7946 0018" loses its leading 0 and its spaces, and is stored as "+44-2079460018".
        assertEquals("+44-2079460018", api().getContacts(null, null, null, null).get(0).getPhoneNum());
    }

    @Test
    public void contactIsFoundEditedAndDeleted() throws Exception {
        api().createContact("Amy", "Zed", "amy@example.com", null, -1);
        api().createContact("Bob", "Young", "bob@example.com", null, -1);
        tab = start(ContactTabScreen.class);
        waitFor(() -> groups() != null);
        click(tab.btnContact);
        waitFor(() -> tab.mContactListView.getChildCount() == 3);
        tab.etSearch.setText("bo");
        // Of Amy and Bob, only Bob matches "bo".
        waitFor(() -> tab.filteredContactEntitiesVector.size() == 1);

        shadowOf(tab.mContactListView).performItemClick(0);
        ContactsAddManually bob = next(tab, ContactsAddManually.class);
        waitFor(() -> bob.etEmail.getText().length() > 0);
        click(bob.btnDone);
        bob.etEmail.setText("bob@trail.example");
        click(bob.btnDone);
        waitFor(bob::isFinishing);
        back(tab, bob);
        // getContacts is filtered here by the first name "Bob", so the check reads his record even
        // though Amy is also stored.
        assertEquals("bob@trail.example", api().getContacts("Bob", null, null, null).get(0).getEmail());

        tab.etSearch.setText("");
        waitFor(() -> tab.filteredContactEntitiesVector.size() == 3);
        click(tab.btnDoneAdd);
        click(row(tab.mContactListView, "Amy Zed").findViewById(R.id.ContactCheckBox));
        click(tab.btnDoneAdd);
        // Three rows for two contacts became two rows for one, and the API confirms that Bob is
        // the contact left.
        waitFor(() -> tab.mContactListView.getChildCount() == 2);
        assertEquals("Bob", api().getContacts(null, null, null, null).get(0).getfName());
    }

    /**
     * Works like Runnable but may throw the checked SpotException, which refusal needs to catch.
     */
    private interface Call {
        void run() throws SpotException;
    }

    /** The message of the SpotException the call throws. */
    private static String refusal(Call call) {
        try {
            call.run();
        } catch (SpotException e) {
            return e.getMessage();
        }
        throw new AssertionError("accepted");
    }

    /**
     * Clicks btnDoneAdd, then btnSearch, then btnDoneAdd again; the first test relies on this
     * sequence to delete the groups, as its comment describes.
     */
    private void deleteAll() {
        click(tab.btnDoneAdd);
        click(tab.btnSearch);
        click(tab.btnDoneAdd);
    }

    /**
     * Calls the listener directly with a null view and uses the row as both the position and the
     * id, so this only works while the listener ignores the view.
     */
    private void longPress(int row) {
        ListView list = tab.findViewById(android.R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }
}
