/*
 * Exercises CommunicationManager's web calls against WebApiStandIn, which each test starts and
 * stops. Setup puts a user, password, region and communicator ID into the shared singletons before
 * getting the manager, and the calls then run synchronously: results come back as return values,
 * refusals as a SpotException carrying an error code. Some tests also read DatabaseManager to
 * check what a call stored.
 */
package com.velretor.spotconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiStandIn;

// CommunicationManager's web calls against the web API stand-in, as the app makes them; accounts in stubs/standin/webapi-data.json.
@RunWith(RobolectricTestRunner.class)
public class WebApiCallsTest {
    private Activity activity;
    private CommunicationManager api;

    @Before
    public void signIn() throws Exception {
        WebApiStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKSharedData.getInstance().setUserId("hiker");
        SDKSharedData.getInstance().setUserPassword("trail-mix-42");
        SDKSharedData.getInstance().setUserBussinessRegion("REG_USA");
        CommunicatorInfo.getInstance().setCommunicatorID("0-1234567");
        api = CommunicationManager.getInstance(activity, new Handler(Looper.getMainLooper()));
    }

    @After
    public void stopApi() {
        WebApiStandIn.stop();
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The password is one character off the one set in signIn, which must be refused with
        // E-0328.
        SDKSharedData.getInstance().setUserPassword("trail-mix-41");
        try {
            api.checkUserAuthenticationInfo();
            fail();
        } catch (SpotException e) {
            assertEquals("E-0328", e.getErrorCode());
        }
    }

    @Test
    public void deviceGroupsAndMessagesAreStoredLocally() throws Exception {
        api.addNewContactGroupToDevice(-1, "Family");
        api.addNewPredefinedMessageToDevice("On my way");
        // Deleting the database here means the rows checked below can only have been written by
        // the two get calls, from what the web API returns.
        activity.deleteDatabase("spotDatabase");

        api.getDeviceContactGroups();
        api.getDevicePredefinedMessages();
        DatabaseManager db = DatabaseManager.getInstance(activity);
        // The first group and the first message added land at index 1.
        assertEquals("Family", db.m_GroupAddedInDeviceTable.getGroupNameByGroupIndex(1));
        assertEquals("On my way", db.m_PredefinedMessageAddedInDeviceTable.getPredefinedMsgByMsgIndex(1));
    }

    @Test
    public void movedDeviceMessageIsStoredAtItsNewIndex() throws Exception {
        api.addNewPredefinedMessageToDevice("On my way");
        // The returned list holds both messages; its second entry gives the id of "Home safe".
        int id = api.addNewPredefinedMessageToDevice("Home safe").get(1).getMsgId();

        // Moving "Home safe" to index 1 pushes "On my way" from 1 to 2.
        api.updatePredefinedMessageIndex(id, 1);
        DatabaseManager db = DatabaseManager.getInstance(activity);
        assertEquals("Home safe", db.m_PredefinedMsgTable.getPreDefinedMessageText(1));
        assertEquals("On my way", db.m_PredefinedMsgTable.getPreDefinedMessageText(2));
    }

    @Test
    public void errorBodyReachesTheAppWithItsCode() {
        try {
            // No group has been added in this test, unlike the one that stores groups locally, and
            // this call must throw.
            api.getDeviceContactGroups();
            fail();
        } catch (SpotException e) {
            assertEquals(1026, e.getExecptionType());
            assertEquals("E-0308", e.getErrorCode());
        }
    }

    @Test
    public void postAfterStatusSyncSendsItsOwnBody() throws Exception {
        // The contact id comes back as a string and is parsed because updateContact takes an int.
        int id = Integer.parseInt(api.createContact("Lee", "Park", null, null, -1).get(0).getContactId());
        MessageEntity message = new MessageEntity();
        message.setMsgSentTime(1700000000000L);
        message.setMessageType(1);
        Vector<MessageEntity> messages = new Vector<MessageEntity>();
        messages.add(message);
        // A status sync with one message goes first, so the update that follows must carry its own
        // body: its reply has to show the new first name.
        api.syncMessageStatusHistory(messages);

        assertEquals("Leigh", api.updateContact("Leigh", null, null, null, -1, id).get(0).getfName());
    }
}
