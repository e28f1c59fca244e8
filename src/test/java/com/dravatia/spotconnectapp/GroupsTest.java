package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalor.model.ContactGroup;
import com.dravatia.spotconnectapp.Activities.ContactsTab.ContactsMainActivity;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.UIElements.PullToRefreshListView;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Groups view of the contacts tab (ContactsMainActivity): add, delete, drag onto, within and off the device, pull to refresh. */
public class GroupsTest extends SignedIn {
    ContactsMainActivity activity;
    ListView list;

    private User open(boolean withDevice, String... accountGroups) throws Exception {
        for (String name : accountGroups) {
            api(api -> l -> api.createContactGroup(name, l));
        }
        User user = hiker(withDevice);
        activity = show(ContactsMainActivity.class, null);
        list = activity.findViewById(R.id.list);
        return user;
    }

    private static List<String> names(List<Group> groups) {
        List<String> names = new ArrayList<>();
        groups.forEach(g -> names.add(g.name()));
        return names;
    }

    /** The add dialog's name field, after typing name in it. */
    private EditText typeGroupName(String name) {
        activity.findViewById(R.id.add_button).performClick();
        EditText field = (EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
        field.setText(name);
        return field;
    }

    private void addGroup(String name) {
        typeGroupName(name);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void groupAddedWithADeviceIsMadeOnTheDeviceWithUpTo30AsciiCharacters() throws Exception {
        User user = open(true);
        EditText name = typeGroupName("H\u00fctte " + "x".repeat(40));
        assertEquals("Htte " + "x".repeat(24), name.getText().toString());
        name.setText("Hut crew");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settled();
        assertEquals(List.of("Hut crew"), names(Group.groupsForDevice(user.lastConnectedDevice())));
        assertEquals("Hut crew", ((TextView) list.getChildAt(2).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void groupNamedLikeAnotherIsRefusedWithTheServersMessage() throws Exception {
        User user = open(false, "Hut crew");
        addGroup("Hut crew");
        alertWith("A group with this name already exists");
        assertEquals(List.of("Hut crew"), names(Group.groupsForUser(user)));
    }

    @Test
    public void deletedGroupLeavesTheListAndTheAccount() throws Exception {
        User user = open(false, "Hut crew", "Summit team");
        activity.findViewById(R.id.edit_button).performClick();
        list.getChildAt(3).findViewById(R.id.delete_row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the groups stored", () -> Group.groupsForUser(user).size() == 1);
        assertEquals(1, ContactGroup.groupsFromContactGroupResponse(api(api -> api::getContactGroups).toJson()).size());
    }

    @Test
    public void dragsMoveGroupsOntoWithinAndOffTheDevice() throws Exception {
        User user = open(true, "Hut crew", "Summit team");
        activity.findViewById(R.id.edit_button).performClick();
        // list rows: refresh header, device header, other header, the two groups
        drag(list, 3, 1);
        settled();
        assertEquals(List.of("Hut crew"), names(Group.groupsForDevice(user.lastConnectedDevice())));
        drag(list, 4, 1);
        settled();
        assertEquals(List.of("Summit team", "Hut crew"), names(Group.groupsForDevice(user.lastConnectedDevice())));
        drag(list, 2, 3);
        settled();
        assertEquals(List.of("Hut crew", "Summit team"), names(Group.groupsForDevice(user.lastConnectedDevice())));
        drag(list, 3, 4);
        settled();
        assertEquals(List.of("Hut crew"), names(Group.groupsForDevice(user.lastConnectedDevice())));
    }

    @Test
    public void pullToRefreshShowsGroupsMadeElsewhere() throws Exception {
        User user = open(false);
        api(api -> l -> api.createContactGroup("Made on the web", l));
        pull(list);
        assertTrue(((PullToRefreshListView) list).isRefreshing());
        waitFor("the refresh done", () -> !((PullToRefreshListView) list).isRefreshing());
        assertEquals(List.of("Made on the web"), names(Group.groupsForUser(user)));
        assertEquals("Made on the web", ((TextView) list.getChildAt(3).findViewById(R.id.text)).getText().toString());
    }
}
