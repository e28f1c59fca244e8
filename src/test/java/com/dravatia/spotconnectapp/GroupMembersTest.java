package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalor.model.Contact;
import com.brisalor.model.ContactGroup;
import com.dravatia.spotconnectapp.Activities.ContactsTab.ContactListActivity;
import com.dravatia.spotconnectapp.Activities.ContactsTab.ContactsMainActivity;
import com.dravatia.spotconnectapp.Activities.ContactsTab.GroupContactsActivity;
import com.dravatia.spotconnectapp.Activities.ContactsTab.UnlinkAddressActivity;
import com.dravatia.spotconnectapp.Models.Address;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A group's members (GroupContactsActivity): the letter-headed list with search, addresses added from the contacts, one removed. */
public class GroupMembersTest extends SignedIn {
    int groupId;
    int leesEmail;

    /** The group "Hut crew" and three contacts on the account, Lee Park's e-mail address in the group if linked; then signed in. */
    private void account(boolean linked) throws Exception {
        groupId = ContactGroup.groupsFromContactGroupResponse(api(api -> l -> api.createContactGroup("Hut crew", l)).toJson()).get(0).getId();
        Contact lee = Contact.contactsFromContactResponse(api(api -> l -> api.createContact("Lee", "Park", "lee@example.com", "3035550142", 1, l)).toJson()).get(0);
        leesEmail = lee.getAddress(0).getId();
        api(api -> l -> api.createContact("Ann", "Bell", "ann@example.com", "", 0, l));
        api(api -> l -> api.createContact("Bo", "Nobody", "", "", 0, l));
        if (linked) {
            api(api -> l -> api.addAddressToContactGroup(groupId, new int[] {leesEmail}, l));
        }
        hiker(false);
    }

    /** The group's screen, opened from the groups view. */
    private static GroupContactsActivity members() throws Exception {
        ContactsMainActivity main = show(ContactsMainActivity.class, null);
        ListView groups = main.findViewById(R.id.list);
        groups.performItemClick(groups.getChildAt(3), 3, 0);
        return next(main);
    }

    private static List<String> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void addressesAddedFromTheContactsShowUnderTheirLettersAndFilter() throws Exception {
        account(false);
        GroupContactsActivity screen = members();
        screen.findViewById(R.id.add_button).performClick();
        ContactListActivity contacts = next(screen);
        ListView list = contacts.findViewById(R.id.contacts);
        assertEquals(List.of("Ann Bell", "Bo Nobody", "Lee Park"), rows(list));
        shadowOf(list).performItemClick(1);
        alertWith("Bo Nobody has no phone number or email address to add to Hut crew.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(list).performItemClick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.link_both_button).performClick();
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.email_button).performClick();
        contacts.findViewById(R.id.done_button).performClick();
        waitFor("the screen to close", contacts::isFinishing);
        assertEquals(3, Address.addressesForGroup(groupId).size());

        screen = members();
        ListView members = screen.findViewById(R.id.contacts);
        assertEquals(List.of("A", "Ann Bell", "L", "Lee Park", "Lee Park"), rows(members));
        ((EditText) screen.findViewById(R.id.searchText)).setText("ann");
        assertEquals(List.of("A", "Ann Bell"), rows(members));
    }

    /** Lee Park's e-mail address in the group, opened in UnlinkAddressActivity and removed. */
    private UnlinkAddressActivity unlink() throws Exception {
        GroupContactsActivity screen = members();
        ListView members = screen.findViewById(R.id.contacts);
        assertEquals(List.of("L", "Lee Park"), rows(members));
        shadowOf(members).performItemClick(1);
        UnlinkAddressActivity unlink = next(screen);
        unlink.findViewById(R.id.action_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return unlink;
    }

    @Test
    public void addressRemovedFromTheGroupLeavesIt() throws Exception {
        account(true);
        UnlinkAddressActivity unlink = unlink();
        waitFor("the screen to close", unlink::isFinishing);
        assertTrue(Address.addressesForGroup(groupId).isEmpty());
    }

    @Test
    public void addressNoLongerInTheGroupOnTheServerBringsItsError() throws Exception {
        account(true);
        api(api -> l -> api.removeAddressFromContactGroup(leesEmail, groupId, l));
        unlink();
        alertWith("Address not in group");
        assertEquals(1, Address.addressesForGroup(groupId).size());
    }
}
