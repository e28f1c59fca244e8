/*
 * Provides a screen of tappable TextViews, most of which send one fixed request through
 * CommunicationManager with hard-coded sample arguments and print what comes back. onCreate
 * inflates R.layout.popup, and init then looks up each view and registers the activity as its
 * click listener, so init depends on the layout already being set. onClick finds the tapped View
 * by comparing references against the fields and runs the matching branch. Results go to standard
 * output or the Android log, and a SpotException is caught and its stack trace printed. The single
 * handler field is passed to every CommunicationManager.getInstance call, and its handleMessage
 * ignores any Message it receives.
 */
package com.velretor.spotconnect.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.request.AddressEntity;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactAddresessEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactResponseEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceFirmwareResponseEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.PreDefMessageEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.UserInfoEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.util.Vector;

public class HttpActivity extends Activity implements View.OnClickListener
{

    /**
     * Each field holds one TextView from the popup layout. All of them stay null until init()
     * assigns them, and onClick relies on these exact references to tell which view was tapped, so
     * a field that is never assigned can never match a click.
     */
    TextView get_Location_Information_tv=null;
    TextView feedinfo_tv=null;
    TextView tv3=null;
    TextView feed_messages_tv=null;
    TextView deviceinfo_tv=null;
    TextView devicemessage_tv=null;
    TextView locationupload_tv=null;
    TextView MessageDeliveryStatus_tv=null;
    TextView GetDeviceContactGroups_tv=null;
    TextView AddContactGrouptoDevice_tv=null;
    TextView UpdateContactGroupIndex_tv=null;
    TextView getDevicePredefinedMessages_tv=null;
    TextView AddDevicePredefinedMessages_tv=null;
    TextView UpdatePredefinedMessageIndex_tv=null;
    TextView GetUserInformation_tv=null;
    TextView GetContacts_tv=null;
    TextView CreateContact_tv=null;
    TextView GetSingleContactbyid_tv=null;
    TextView UpdateContact_tv=null;
    TextView GetContactGroups_tv=null;
    TextView CreateContactGroup_tv=null;
    TextView GetContactGroupsbyid_tv=null;
    TextView AddAddressContactGroup_tv=null;
    TextView GetWirelessCarrierdetails_tv=null;
    TextView GetDeviceFirmwaredetails_tv=null;
    TextView GetFirmwareVersion_tv=null;
    TextView GetUserContactAddresses_tv=null;
    TextView GetLatestAvalDeviceFirmwarVersion_tv=null;
    TextView DownloadLatesDeviFirmwaVersion_tv=null;
    TextView UpdateDeviceFirmwareStatus_tv=null;
    TextView GetDeviceTypeLatestFirmVer_tv=null;
    TextView DownloadFirmwareVersion_tv=null;
    TextView GetPredefindedMessagesTextView=null;
    TextView DeleteContactGroupTextView=null;
	TextView DeletePredefinedMessageTextView=null;
	TextView RemoveDevicePredefinedMessageTextView=null;
	TextView addPredefMessageTextView=null;
	TextView updatePredefMessageTextView=null;
    TextView addNewContactGroupToDeviceTextView=null;
	TextView removeContactTextView=null;
    
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires super.onCreate to be called; the platform raises an error if an
        // override skips it, so this call must stay and must come before any view work.
        super.onCreate(savedInstanceState);
        // setContentView must run before init(): findViewById only searches the inflated
        // hierarchy, so calling init first would return null for every id and the first
        // setOnClickListener call would throw NullPointerException.
        setContentView(R.layout.popup);
        init();
    }
    
    /**
     * Pairs each field with its view by resource id, casts it to TextView and registers this
     * activity as the listener. The cast throws ClassCastException if an id resolves to a view
     * that is not a TextView, and a missing id yields null and a NullPointerException on the next
     * line. One listener instance serves every view, which is why onClick has to branch on the
     * View argument.
     */
    private void init(){
    	
    	addNewContactGroupToDeviceTextView = (TextView)findViewById(R.id.add_new_contactgroup_to_device_tv);
    	addNewContactGroupToDeviceTextView.setOnClickListener(this);
    	
        get_Location_Information_tv = (TextView)findViewById(R.id.get_Location_Information_tv);
        get_Location_Information_tv.setOnClickListener(this);
        
        feedinfo_tv = (TextView)findViewById(R.id.feedinfo_tv);
        feedinfo_tv.setOnClickListener(this);
        
        tv3 = (TextView)findViewById(R.id.tv3);
        tv3.setOnClickListener(this);
        
        feed_messages_tv = (TextView)findViewById(R.id.feed_messages_tv);
        feed_messages_tv.setOnClickListener(this);
        
        deviceinfo_tv = (TextView)findViewById(R.id.deviceinfo_tv);
        deviceinfo_tv.setOnClickListener(this);
        
        devicemessage_tv = (TextView)findViewById(R.id.devicemessage_tv);
        devicemessage_tv.setOnClickListener(this);
        
        locationupload_tv = (TextView)findViewById(R.id.locationupload_tv);
        locationupload_tv.setOnClickListener(this);
        
        MessageDeliveryStatus_tv = (TextView)findViewById(R.id.MessageDeliveryStatus_tv);
        MessageDeliveryStatus_tv.setOnClickListener(this);
        
        GetDeviceContactGroups_tv = (TextView)findViewById(R.id.GetDeviceContactGroups_tv);
        GetDeviceContactGroups_tv.setOnClickListener(this);
        
        AddContactGrouptoDevice_tv = (TextView)findViewById(R.id.AddContactGrouptoDevice_tv);
        AddContactGrouptoDevice_tv.setOnClickListener(this);
        
        UpdateContactGroupIndex_tv = (TextView)findViewById(R.id.UpdateContactGroupIndex_tv);
        UpdateContactGroupIndex_tv.setOnClickListener(this);
        
        getDevicePredefinedMessages_tv = (TextView)findViewById(R.id.getDevicePredefinedMessages_tv);
        getDevicePredefinedMessages_tv.setOnClickListener(this);
        
        AddDevicePredefinedMessages_tv = (TextView)findViewById(R.id.AddDevicePredefinedMessages_tv);
        AddDevicePredefinedMessages_tv.setOnClickListener(this);
        
        UpdatePredefinedMessageIndex_tv = (TextView)findViewById(R.id.UpdatePredefinedMessageIndex_tv);
        UpdatePredefinedMessageIndex_tv.setOnClickListener(this);
        
        GetUserInformation_tv = (TextView)findViewById(R.id.GetUserInformation_tv);
        GetUserInformation_tv.setOnClickListener(this);
        
        GetContacts_tv = (TextView)findViewById(R.id.GetContacts_tv);
        GetContacts_tv.setOnClickListener(this);
        
        CreateContact_tv = (TextView)findViewById(R.id.CreateContact_tv);
        CreateContact_tv.setOnClickListener(this);
        
        GetSingleContactbyid_tv = (TextView)findViewById(R.id.GetSingleContactbyid_tv);
        GetSingleContactbyid_tv.setOnClickListener(this);    
        
        UpdateContact_tv = (TextView)findViewById(R.id.UpdateContact_tv);
        UpdateContact_tv.setOnClickListener(this);  
        
        GetContactGroups_tv = (TextView)findViewById(R.id.GetContactGroups_tv);
        GetContactGroups_tv.setOnClickListener(this);  
        
        CreateContactGroup_tv = (TextView)findViewById(R.id.CreateContactGroup_tv);
        CreateContactGroup_tv.setOnClickListener(this);
        
        GetContactGroupsbyid_tv = (TextView)findViewById(R.id.GetContactGroupsbyid_tv);
        GetContactGroupsbyid_tv.setOnClickListener(this);
        
        AddAddressContactGroup_tv = (TextView)findViewById(R.id.AddAddressContactGroup_tv);
        AddAddressContactGroup_tv.setOnClickListener(this);
        
        GetWirelessCarrierdetails_tv = (TextView)findViewById(R.id.GetWirelessCarrierdetails_tv);
        GetWirelessCarrierdetails_tv.setOnClickListener(this);
        
        GetDeviceFirmwaredetails_tv = (TextView)findViewById(R.id.GetDeviceFirmwaredetails_tv);
        GetDeviceFirmwaredetails_tv.setOnClickListener(this);
        
        GetFirmwareVersion_tv = (TextView)findViewById(R.id.GetFirmwareVersion_tv);
        GetFirmwareVersion_tv.setOnClickListener(this);
        
        GetUserContactAddresses_tv = (TextView)findViewById(R.id.GetUserContactAddresses_tv);
        GetUserContactAddresses_tv.setOnClickListener(this);
        
        GetLatestAvalDeviceFirmwarVersion_tv = (TextView)findViewById(R.id.GetLatestAvalDeviceFirmwarVersion_tv);
        GetLatestAvalDeviceFirmwarVersion_tv.setOnClickListener(this);
        
        DownloadLatesDeviFirmwaVersion_tv = (TextView)findViewById(R.id.DownloadLatesDeviFirmwaVersion_tv);
        DownloadLatesDeviFirmwaVersion_tv.setOnClickListener(this);
        
        UpdateDeviceFirmwareStatus_tv = (TextView)findViewById(R.id.UpdateDeviceFirmwareStatus_tv);
        UpdateDeviceFirmwareStatus_tv.setOnClickListener(this);
        
        GetDeviceTypeLatestFirmVer_tv = (TextView)findViewById(R.id.GetDeviceTypeLatestFirmVer_tv);
        GetDeviceTypeLatestFirmVer_tv.setOnClickListener(this);
        
        DownloadFirmwareVersion_tv = (TextView)findViewById(R.id.DownloadFirmwareVersion_tv);
        DownloadFirmwareVersion_tv.setOnClickListener(this);
        
        
        // Ids from here on mix naming styles, so each field must be matched to its layout id
        // exactly as written, or findViewById returns null.
        GetPredefindedMessagesTextView = (TextView)findViewById(R.id.GetPredefindedMessagesTextView);
        GetPredefindedMessagesTextView.setOnClickListener(this);
        
        DeleteContactGroupTextView = (TextView)findViewById(R.id.DeleteContactGroupTextView);
        DeleteContactGroupTextView.setOnClickListener(this);
        
        DeletePredefinedMessageTextView =(TextView)findViewById(R.id.DeletePredefinedMessageTextView);
        DeletePredefinedMessageTextView.setOnClickListener(this);
        
        RemoveDevicePredefinedMessageTextView = (TextView)findViewById(R.id.RemoveDevicePredefinedMessageTextView);
        RemoveDevicePredefinedMessageTextView.setOnClickListener(this);
        
        addPredefMessageTextView=(TextView)findViewById(R.id.AddPredefMessage_tv);
        addPredefMessageTextView.setOnClickListener(this); 
        
        updatePredefMessageTextView =(TextView)findViewById(R.id.UpdatePredefMessage_tv);
        updatePredefMessageTextView.setOnClickListener(this);  
        
        removeContactTextView =(TextView)findViewById(R.id.removeContact_tv);
        removeContactTextView.setOnClickListener(this);

    }

    
    /**
     * Created as the activity object is built, so with the no-argument constructor it binds to the
     * Looper of the constructing thread, normally the main thread. handleMessage has an empty
     * body, so anything CommunicationManager posts here is received and dropped without effect on
     * the screen.
     */
    Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg){
		}
	};
    
    
    /**
     * Called on the UI thread for every registered view. The long else-if chain compares the
     * clicked View by reference with each field, and the first match runs. Every request branch
     * wraps its call in try/catch for SpotException only, so any unchecked exception from
     * CommunicationManager leaves onClick and reaches the framework, except in the
     * location-information branch.
     */
    @Override
    public void onClick(View v) {
        
        if(v == addNewContactGroupToDeviceTextView){
            // A SpotException from this call is caught and its stack trace is printed.
            try {
                // getInstance is called afresh in each branch with this activity and the shared
                // handler rather than being kept in a field. The group name is a fixed literal, so
                // repeated taps send the same name each time.
                CommunicationManager.getInstance(this,handler).addNewContactGroupToDevice(0, "Test_Android_Group");
            } catch (SpotException e) {
                e.printStackTrace();
            }
        }
    	else if(v == get_Location_Information_tv)
        {
            // This branch catches Exception instead of SpotException, so a runtime failure inside
            // getLocationInfomation is printed here rather than propagating out of onClick as it
            // would in the other branches.
            try
            {
            	// Passes one fixed string and two null arguments; how nulls are treated is decided
            	// inside CommunicationManager.
            	CommunicationManager.getInstance(this,handler).getLocationInfomation("EEbw",null,null);
            }
            catch (Exception e) {
            	e.printStackTrace();
			}
                      
        }       
  
        else if (v == feedinfo_tv || v == tv3 || v == feed_messages_tv) {
        
        }             
               
        else if (v == deviceinfo_tv)
        {
            try
            {
            	CommunicationManager.getInstance(this,handler).getDeviceInfomation();
            	
            }
            catch (SpotException e) {
				e.printStackTrace();
			}
        }               
	   
        else if(v == devicemessage_tv)
        {


        } 
        	   
        else if(v == locationupload_tv)
        {
            try
            {
                // Builds an ordered batch of two sample location messages. Vector keeps insertion
                // order, so messageEntity is element 0 and messageEntity1 element 1 when the batch
                // reaches uploadLocationToServer.
                Vector<MessageEntity> messageEntityVector = new Vector<MessageEntity>();
                MessageEntity messageEntity= new MessageEntity();
                // Coordinates are set as Strings, not numbers, so any parsing or range handling
                // happens after the batch is handed over. The two sent times differ by exactly 1
                // (1283191951 and 1283191952), so the entries stay distinct.
                messageEntity.setMsgSentTime(1283191951);
                messageEntity.setMessageType(4);
                messageEntity.setMessageType(4);
                messageEntity.setLatitude("104.24");
                messageEntity.setLongitude("80.1");
                messageEntity.setAltitude("86.1");
                messageEntityVector.add(messageEntity);
                
                MessageEntity messageEntity1= new MessageEntity();
                messageEntity1.setMsgSentTime(1283191952);
                messageEntity1.setMessageType(4);
                messageEntity1.setLatitude("102.24");
                messageEntity1.setLongitude("82.1");
                messageEntity1.setAltitude("81.1");
                messageEntityVector.add(messageEntity1);
                // The upload returns nothing that is used here; success is only visible through
                // whatever CommunicationManager reports, and a SpotException ends up in the catch
                // below.
                CommunicationManager.getInstance(this,handler).uploadLocationToServer(messageEntityVector);
            }
            catch (SpotException e) {
				e.printStackTrace();
			}
        }        
        
        else if(v == MessageDeliveryStatus_tv)
        {
            try
            {
        	 
            	// Builds two sample messages for syncMessageStatusHistory. They differ in message
            	// type (4 versus 1), destination numbers (2/1 versus 3/3), text and coordinates,
            	// so the call receives two different kinds of entry in one Vector.
            	Vector<MessageEntity> messageEntityVector = new Vector<MessageEntity>();
    			MessageEntity messageEntity= new MessageEntity();
    				
    			messageEntity.setLatitude("104.24");
    			messageEntity.setLongitude("80.1");
    			messageEntity.setMessageType(4);
    			messageEntity.setPredefinedMessageNo(0);
    			messageEntity.setToDestinationNo(2);
    			messageEntity.setToSocialDestinationNo(1);
    			messageEntity.setMsgSentTime(1209558035);
    			messageEntity.setMessageText("Help Me1");
    			messageEntity.setCancelCheckInOrRefPtTime(0);
    			
    			messageEntityVector.add(messageEntity);
    			
				MessageEntity messageEntity1= new MessageEntity();
				
				messageEntity1.setLatitude("124.24");
				messageEntity1.setLongitude("-450.1");
				messageEntity1.setMessageType(1);
				messageEntity1.setPredefinedMessageNo(0);
				messageEntity1.setToDestinationNo(3);
				messageEntity1.setToSocialDestinationNo(3);
				// This value needs the L suffix because 1311147793355 is greater than
				// Integer.MAX_VALUE (2147483647); the earlier literal 1209558035 fits in an int
				// and is widened to the setter's long parameter automatically.
				messageEntity1.setMsgSentTime(1311147793355L);
				messageEntity1.setMessageText("I m in US1");
				messageEntity1.setCancelCheckInOrRefPtTime(0);
				
				messageEntityVector.add(messageEntity1);
				// Enum.valueOf needs the exact declared constant name and throws
				// IllegalArgumentException otherwise. "CANCELHELP_MODE" matches the constant
				// referenced on the next line, so the lookup succeeds and the log line shows that
				// constant's getCode() result.
				Log.i("LOGIC TEST", " VALUE: " + GlobalConstants.CommunicatorMode.valueOf("CANCELHELP_MODE").getCode());
				// Enum.name() returns the identifier exactly as declared, here CANCELHELP_MODE,
				// and String.equals is case-sensitive. The comparison with "CancelHelp_Mode"
				// therefore evaluates to false and the else branch logs.
				if(GlobalConstants.CommunicatorMode.CANCELHELP_MODE.name().equals("CancelHelp_Mode")){
					Log.i("LOGIC TEST", "TRUEE");
				}else{
					Log.i("LOGIC TEST", "FALSEEEE");
				}
    			// Runs after the diagnostic logging, so the log lines above appear even when the
    			// sync call then throws a SpotException.
    			CommunicationManager.getInstance(this,handler).syncMessageStatusHistory(messageEntityVector);

            }
            catch (SpotException e) {
				e.printStackTrace();
			}
        }
        
        else if(v == GetDeviceContactGroups_tv)
        {
        	try
        	{
        		// The result may be null, so the loop is guarded; an empty Vector simply prints
        		// nothing.
        		Vector<DeviceGroupEntity> resultVec= CommunicationManager.getInstance(this,handler).getDeviceContactGroups();
	            
	            if(resultVec!=null)
	            {
	               for(int i=0;i<resultVec.size();i++)
	               {
	            	   // The cast is redundant because the Vector is already typed
	            	   // DeviceGroupEntity. It cannot fail for elements the typed Vector holds.
	            	   DeviceGroupEntity groupEntity = (DeviceGroupEntity)resultVec.elementAt(i);     
	                   
	                   System.out.println("GroupEntity.getGroupId() : "+groupEntity.getGroupId()); 
	               }
	            }
        	}
        	catch (SpotException e) {
				e.printStackTrace();
			}
        }
        
        else if(v == AddContactGrouptoDevice_tv)
        {
        
        }
        
        else if(v == UpdateContactGroupIndex_tv)
        {
            try
            {
                // Returns a single GroupEntity rather than a Vector. Null is handled by skipping
                // all printing, and the group's address list and device list are each null-checked
                // separately before use.
                GroupEntity groupEntity= CommunicationManager.getInstance(this,handler).updateContactGroupIndex(2788, 0);
                
                if(groupEntity!=null)
                {
                    Vector<AddressEntity> addVec= groupEntity.getAddress();
                    
                    if(addVec!=null)
                    {
                        for(int i=0;i<addVec.size();i++)
                        {
                            AddressEntity addressEntity= (AddressEntity)addVec.elementAt(i);
                            
                            System.out.println("addressEntity.getAddressId() : "+addressEntity.getAddressId());
                        }
                        
                    }
                    
                    // Group devices come back as plain Strings, unlike addresses, which are
                    // AddressEntity objects.
                    Vector<String> stuff= groupEntity.getGroupDevices();
                    
                    if(stuff!=null)
                    {
                        for(int i=0;i<stuff.size();i++)
                        {
                            
                        }
                        
                    }
                    
                    
                    
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        
        }
        
        else if(v == getDevicePredefinedMessages_tv)
        {
            try
            {
                // Prints only each message's id. A null result or an empty Vector produces no
                // output and no error.
                Vector<PreDefMessageEntity> predefVec= CommunicationManager.getInstance(this,handler).getDevicePredefinedMessages();
                
                if(predefVec!=null)
                {
                    for(int i=0;i<predefVec.size();i++)
                    {
                        PreDefMessageEntity predefEntity= (PreDefMessageEntity)predefVec.elementAt(i);
                        
                        System.out.println("predef.getMsgId : "+predefEntity.getMsgId());
                    }
                }
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == AddDevicePredefinedMessages_tv)
        {


        }
        
        else if(v == addPredefMessageTextView){
        	try
            {
        		// Sends one fixed text and receives a Vector of PreDefMessageEntity back. The same
        		// null-guarded id-printing loop is used for the add, update and fetch branches, so
        		// their output cannot be told apart in the console.
        		Vector<PreDefMessageEntity> predefVec= CommunicationManager.getInstance(this,handler).addPredefinedMessage("throw some light i am in trouble");
                if(predefVec!=null)
                {
                	for(int i=0;i<predefVec.size();i++){
                		PreDefMessageEntity predefEntity= (PreDefMessageEntity)predefVec.elementAt(i);
                        System.out.println("predef.getMsgId : "+predefEntity.getMsgId());
                	}
                }
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
            
        }else if(v == updatePredefMessageTextView){
        	try
            {
        		// Takes a numeric message id plus the replacement text. The id is a fixed literal,
        		// so the call only affects whichever message carries that id on the server side.
        		Vector<PreDefMessageEntity> predefVec= CommunicationManager.getInstance(this,handler).updatePredefinedMessage(17698, "I am waiting for 2hour to complete");
                if(predefVec!=null)
                {
                	for(int i=0;i<predefVec.size();i++){
                		PreDefMessageEntity predefEntity= (PreDefMessageEntity)predefVec.elementAt(i);
                        System.out.println("predef.getMsgId : "+predefEntity.getMsgId());
                	}
                }
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == UpdatePredefinedMessageIndex_tv)
        {
            try
            {
                // Moves the message with a fixed id to index 0 and receives the resulting list
                // back as a Vector.
                Vector<PreDefMessageEntity> predefVec= CommunicationManager.getInstance(this,handler).updatePredefinedMessageIndex(15410, 0);
                
                if(predefVec!=null)
                {
                    for(int i=0;i<predefVec.size();i++)
                    {
                        PreDefMessageEntity predefEntity=(PreDefMessageEntity)predefVec.elementAt(i);
                        
                       // The getDevicePreDefIDs result is neither stored nor printed, so this loop
                       // produces no output.
                       predefEntity.getDevicePreDefIDs();
                    }
                    
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }        }
        
        else if(v == GetUserInformation_tv)
        {
            try
            {
                // Although named for user information, the result is a Vector, and the loop prints
                // the business unit of each UserInfoEntity in order.
                Vector<UserInfoEntity> userInfoVec= CommunicationManager.getInstance(this,handler).getUserInfomation();
                
                if(userInfoVec!=null)
                {
                    for(int j=0;j<userInfoVec.size();j++)
                    {
                       UserInfoEntity userInfoEntity= (UserInfoEntity)userInfoVec.elementAt(j);
                       System.out.println("userInfoEntity.getBussinessUnit() : "+userInfoEntity.getBussinessUnit());
                    }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == GetContacts_tv)
        {
            try
            {
                // All four arguments are null. CommunicationManager decides what null means for
                // each of them, so this branch tests the call with no filters supplied.
                Vector<ContactEntity> resultVec=CommunicationManager.getInstance(this,handler).getContacts(null, null, null, null);
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        ContactEntity contactsEntity = (ContactEntity)resultVec.elementAt(i);
                        System.out.println("contactsEntity.getContactId() : "+contactsEntity.getContactId());
                    }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == CreateContact_tv)
        {
            try
            {
                // createContact is called with null, and the response's Vector is read but not
                // kept. A null response would make the next line throw NullPointerException, which
                // the SpotException catch does not handle.
                ContactResponseEntity resultVecEntity = CommunicationManager.getInstance(this,handler).createContact(null);
                
                resultVecEntity.getContactResponseVec();
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == GetSingleContactbyid_tv)
        {
            try
            {
                // Fetches one contact by a fixed id but still receives a Vector. For each contact
                // the nested loop prints the ids of the groups it belongs to, with both levels
                // null-checked.
                Vector<ContactEntity> resultVec = CommunicationManager.getInstance(this,handler).getContact(1693);
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                       ContactEntity contactEntity= (ContactEntity)resultVec.elementAt(i);
                       Vector<GroupEntity> vec= contactEntity.getGroupContacts();
                       
                       if(vec!=null)
                       {
                           for(int j=0;j<vec.size();j++)
                           {
                               GroupEntity groupContactEntity =(GroupEntity)vec.elementAt(j);
                               System.out.println("groupContactEntity.getGroupId()"+groupContactEntity.getGroupId());
                           }
                       }
                    }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == UpdateContact_tv)
        {
            try
            {
                // Passes sample last name, first name, email and phone strings followed by two
                // fixed integer ids. The reply is walked exactly as in the single-contact branch,
                // printing each contact's group ids.
                Vector<ContactEntity> resultVec= CommunicationManager.getInstance(this,handler).updateContact("Doe", "Jane", "jane.doe@mail.example", "1234567890",2284 , 1705);
                
                if(resultVec!=null)
                {
                   for(int i=0;i<resultVec.size();i++)
                   {
                      ContactEntity contactEntity= (ContactEntity)resultVec.elementAt(i);
                      Vector<GroupEntity> vec= contactEntity.getGroupContacts();
                      
                      if(vec!=null)
                      {
                          for(int j=0;j<vec.size();j++)
                          {
                             GroupEntity groupContactEntity =(GroupEntity)vec.elementAt(j);
                             System.out.println("groupContactEntity.getGroupId()"+groupContactEntity.getGroupId());
                          }
                       }
                   }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }        }
        
        else if(v == GetContactGroups_tv)
        {
        }
        
        else if(v == CreateContactGroup_tv)
        {
            try
            {
                // Creates a group from a name and a fixed integer and receives a Vector of
                // GroupEntity back. Only the device list of each group is read here, and nothing
                // from it is printed.
                Vector<GroupEntity> resultVec= CommunicationManager.getInstance(this,handler).createContactGroup("SPOT!", 2788);
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        GroupEntity groupEntity=(GroupEntity)resultVec.elementAt(i);
                       
                        Vector<String> element=groupEntity.getGroupDevices();
                        if(element!=null)
                        {
                            for(int j=0;j<element.size();j++)
                            {
                                
                            }
                        }
                        
                        
                    }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }        }
        
        else if(v == GetContactGroupsbyid_tv)
        {
            try
            {
                // Fetches one group by a fixed id as a Vector. For each group the nested loop
                // prints its address ids, and the device list is checked but not printed.
                Vector<GroupEntity> resultVec= CommunicationManager.getInstance(this,handler).getContactGroup(2788);
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        GroupEntity groupEntity=(GroupEntity)resultVec.elementAt(i);
                        
                        Vector<AddressEntity> contactVec =groupEntity.getAddress();
                        if(contactVec!=null)
                        {
                            for(int j=0;j<contactVec.size();j++)
                            {
                                 AddressEntity addressEnt=(AddressEntity)contactVec.elementAt(j);
                                 System.out.println("addressEnt.getAddressId() : "+addressEnt.getAddressId());
                            }
                        }
                        Vector<String> element= groupEntity.getGroupDevices();
                        
                        if(element!=null)
                        {
                            for(int j=0;j<element.size();j++)
                            {
                                
                            }
                        }
                    }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }        }
        
        else if(v == AddAddressContactGroup_tv)
        {
            try
            {
                // Two address ids go in one int array, so a single call covers both. The reply's
                // groups are walked and every address id is printed.
                Vector<GroupEntity> resultVec=CommunicationManager.getInstance(this,handler).addAddressToContactGroup(2788, new int[]{5450,7008});
                                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        GroupEntity groupEntity= (GroupEntity)resultVec.elementAt(i);
                        
                        Vector<AddressEntity> contactVec=groupEntity.getAddress();
                        
                        if(contactVec!=null)
                        {
                            for(int j=0;j<contactVec.size();j++)
                            {
                                
                                 AddressEntity addressEnt=(AddressEntity)contactVec.elementAt(j);
                                 System.out.println("addressEnt.getAddressId() : "+addressEnt.getAddressId());
                                 
                            }
                        }
                    }
                }
                
                // This second step reads the local group-address table directly through
                // DatabaseManager for a different fixed group id. It runs after the server call
                // returns, and it prints only when the result is non-null and non-empty.
                Vector<AddressEntity> addressEntities=DatabaseManager.getInstance(this).m_GroupAddressTable.getGroupAddresses(2292) ;
                if(addressEntities!=null&&addressEntities.size()>0)
                {
                	for(AddressEntity addressEntity:addressEntities)
                	{
                		System.out.println("AddressId :"+addressEntity.getAddressId());
                	}
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }        }
        
        else if(v == GetWirelessCarrierdetails_tv)
        {
            try
            {
                // Lists wireless carriers and prints each name together with its index, so the
                // output order matches the Vector order.
                Vector<WirelessCarrierEntity> resultVec =CommunicationManager.getInstance(this,handler).getWirelessCarrierResponse();
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                       WirelessCarrierEntity wrEntity= (WirelessCarrierEntity)resultVec.elementAt(i);
                        
                       System.out.println("wrEntity.getCarrierName : [ "+i+"] " +wrEntity.getCarrierName());
                    
                    }
                }
                
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == GetDeviceFirmwaredetails_tv)
        {

        }
        
        else if(v == GetFirmwareVersion_tv)
        {
            try
            {
                // The firmware id is passed as the String "1", not an int. The loop prints the
                // major field of each DeviceFirmwareResponseEntity together with its index.
                Vector<DeviceFirmwareResponseEntity> resultVec=CommunicationManager.getInstance(this,handler).getFirmwareVersionByFirmwareIDResponse("1");
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        DeviceFirmwareResponseEntity frEntity=(DeviceFirmwareResponseEntity)resultVec.elementAt(i);
                    
                        System.out.println("wrEntity.getMajor() : [ "+i+"] " +frEntity.getMajor());
                    
                    }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }        }
        
        else if(v == GetUserContactAddresses_tv)
        {
            try
            {
                // Returns ContactAddresessEntity items, and the contact id is printed for each
                // one. The "wrEntity" text in the output label is only a label and does not change
                // what is printed.
                Vector<ContactAddresessEntity> resultVec=CommunicationManager.getInstance(this,handler).getUserContactAddress();
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        ContactAddresessEntity frEntity=(ContactAddresessEntity)resultVec.elementAt(i);
                                               
                        System.out.println("wrEntity.getContactId() : [ "+i+"] " +frEntity.getContactId());
                    }
                }
                
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        
        }
        
        else if(v == GetLatestAvalDeviceFirmwarVersion_tv)
        {
            try
            {
                // The device id is a fixed String that is passed unchanged to the lookup.
                String deviceId="0-81360";
                Vector<DeviceFirmwareResponseEntity> resultVec=CommunicationManager.getInstance(this,handler).getLatestAvailableDeviceFirmwareVersionByIdResponse(deviceId);
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        DeviceFirmwareResponseEntity frEntity=(DeviceFirmwareResponseEntity)resultVec.elementAt(i);
                    
                        System.out.println("wrEntity.getMajor() : [ "+i+"] " +frEntity.getMajor());
                    
                    }
                }
                
            }
            catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == DownloadLatesDeviFirmwaVersion_tv)
        {

        }
        
        else if(v == UpdateDeviceFirmwareStatus_tv)
        {

        }
        
        else if(v == GetDeviceTypeLatestFirmVer_tv)
        {
            try
            {
                String deviceType="SPOT2";
                // The lookup is keyed by a device type string instead of a device id. The result
                // is printed the same way as in the other firmware branches.
                Vector<DeviceFirmwareResponseEntity> resultVec=CommunicationManager.getInstance(this,handler).getDeviceTypeLatestDeviceFirmwareVersionResponse(deviceType);
                
                if(resultVec!=null)
                {
                    for(int i=0;i<resultVec.size();i++)
                    {
                        DeviceFirmwareResponseEntity frEntity=(DeviceFirmwareResponseEntity)resultVec.elementAt(i);
                        
                        System.out.println("wrEntity.getMajor() : [ "+i+"] " +frEntity.getMajor());
                        
                    }
                }

            } catch (SpotException e) {
                e.printStackTrace();
            }
        }
        
        else if(v == DownloadFirmwareVersion_tv)
        {
            try
            {
                // The return value of the download call is not kept, so any result reaches the app
                // only through whatever CommunicationManager does with the handler or its own
                // storage.
                CommunicationManager.getInstance(this,handler).getDownloadFirmwareVersionByFirmwareIdResponse("1");
            } catch (SpotException e) {
                e.printStackTrace();
            }
        }
     
        else if(v == GetPredefindedMessagesTextView){
        	
         	 try {
                 // Requests predefined messages from the server and then reads the local
                 // predefined-message table. The table read is not stored, and it runs right after
                 // the call returns.
                 CommunicationManager.getInstance(this,handler).getPredefinedMessages();
                 DatabaseManager.getInstance(this).m_PredefinedMessageInfoTable.retrieveAllPredefinedMessagesInfo();
	          	
                 
    		} catch (SpotException e) {
    			e.printStackTrace();
    		}
         }
         
        
        // From here on the branches are separate if statements outside the else-if chain. They are
        // tested on every click, including clicks already handled above, and each one still runs
        // only when the View reference matches its own field.
        if(v == DeleteContactGroupTextView)
        {
        	try {
				// Deletes a contact group by a fixed integer id. The response is not inspected, so
				// only a SpotException shows up, as a printed stack trace.
				CommunicationManager.getInstance(this,handler).deleteContactGroup(2541);
			} catch (SpotException e) {
				e.printStackTrace();
			}
        }
        
        if(v ==  DeletePredefinedMessageTextView ){
        	
        	try {
				// Deletes a predefined message by a fixed id, and the outcome is not checked here.
				CommunicationManager.getInstance(this,handler).deletePredefinedMessage(17198);
			} catch (SpotException e) {
				e.printStackTrace();
			}
          	  	
        }
        
         if(v == RemoveDevicePredefinedMessageTextView){
        	
        	try {
				// Passes a different fixed id to removeDevicePredefinedMessage than the delete
				// branch uses, so the two buttons act on separate messages.
				CommunicationManager.getInstance(this,handler).removeDevicePredefinedMessage(17196);
			} catch (SpotException e) {
				e.printStackTrace();
			}
        } 
         
         if(v == removeContactTextView){
         	
         	try {
         		// Takes one integer id and an int array of two further ids, so several entries are
         		// removed in a single call.
         		CommunicationManager.getInstance(this,handler).removeContact(4545, new int[]{2,3});
 			} catch (SpotException e) {
 				e.printStackTrace();
 			}
         } 
        
        
    }
    
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged to Activity, so key handling is exactly the platform default,
        // including Back finishing the activity.
        return super.onKeyDown(keyCode, event);
    }
   
    
    @Override
    public void takeKeyEvents(boolean get) {
    
        // Only forwards the flag to Activity, which decides whether the activity window receives
        // key events directly.
        super.takeKeyEvents(get);
    }

}
