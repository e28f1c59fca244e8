/*
 * Turns app requests into either Bluetooth command packets for the connected communicator or HTTP
 * calls to the service, and copies most HTTP results into the local database. The Bluetooth
 * methods check CommunicatorInfo for a connection and build a packet with BluetoothPacketFramer.
 * They then pass it, with the caller's Handler, to BluetoothManager; when disconnected they post
 * message 1543 to that Handler instead. The HTTP methods check for a communicator or user ID and
 * build a path. Some first store a request body on the shared HttpManager, then call
 * getServerData, parse the reply with HttpResponseHandler and write tables reached through
 * DatabaseManager. The Activity and Handler given to the latest getInstance call are used by every
 * method that needs a context or a handler.
 */
package com.velretor.spotconnect.sdk.communicationhandler;

import android.app.Activity;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.httphandler.HttpManager;
import com.velretor.spotconnect.sdk.httphandler.HttpResponseHandler;
import com.velretor.spotconnect.sdk.locationhandler.GPSLocationManager;
import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.error.ErrorEntity;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactAddresessEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactResponseEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceFirmwareResponseEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GetLocationEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.MessageStatusEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.PreDefMessageEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.UserInfoEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton entry point. The codes passed to SpotException follow one pattern across the methods:
 * 1024 when a required ID or argument is missing, 1025 when building a JSON body or making the
 * HTTP call fails, 1028 when HttpResponseHandler cannot parse the reply or reports a failed
 * request, and 1029 when a database write fails. Some database steps sit inside the same try block
 * as the HTTP call. In those, the 1029 is caught by the request handler and rethrown as 1025,
 * keeping its error code such as "DB-Err-101".
 */
public class CommunicationManager 
{
	/**
	 * Created lazily by the first getInstance call and never replaced, so every caller shares one
	 * instance and its two static caller fields.
	 */
	private static CommunicationManager sGSCommunicationManagerObject 	= null;
	/**
	 * Static, and overwritten on every getInstance call. The Bluetooth methods and the
	 * disconnected notice therefore go to the handler of whichever caller obtained the instance
	 * last, even when an older reference to the instance is used.
	 */
	private static Handler mCallerHandler = null;
	/**
	 * Same lifetime as mCallerHandler. It supplies the context for GPSLocationManager and
	 * DatabaseManager, so getInstance must have been called with a usable Activity before any
	 * method that touches those.
	 */
	private static Activity mCallerActivity = null;

	
	/**
	 * Private so that instances come only from getInstance, which also binds the caller fields the
	 * methods rely on.
	 */
	private CommunicationManager(){
		
	}
	
	/**
	 * Returns the shared instance and rebinds both static caller fields to the arguments on each
	 * call, not only the first. The handler must be non-null for the Bluetooth methods, because
	 * they post to it directly whenever the communicator is disconnected.
	 */
	public static CommunicationManager getInstance(Activity callerActivity,Handler callerActivityHandler)
	{
		if(sGSCommunicationManagerObject == null)
		{
			sGSCommunicationManagerObject = new CommunicationManager();
		}
		mCallerHandler = callerActivityHandler;
		mCallerActivity = callerActivity;
		return sGSCommunicationManagerObject;
	}
	
	/**
	 * Sends a free-text or preset message through the communicator. Returns the wall-clock time in
	 * milliseconds taken right after the packet is handed to BluetoothManager, or 0 when no
	 * communicator is connected. The mode, message, group and social IDs and payload type pass
	 * unchanged to BluetoothPacketFramer; this method only chooses which packet builder to use and
	 * whether phone coordinates go in.
	 */
	public long sendMessage(String sFreeText,int communicatorMode,int iMessageId,int iGroupId,int iSocialId,boolean bUsePhoneGPS,int iPayloadType) throws SQLException, SpotException
	{
		byte[] message = null;
	    long lon = 0, lat = 0, msgSentTime = 0;
		
		// Every Bluetooth method below gates on this same flag. Only the connected branch builds a
		// packet, so nothing is handed to BluetoothManager while disconnected.
		if(CommunicatorInfo.getInstance().isCommunicatorConnected())
		{
			// Phone coordinates are used only when the caller asks for them and GPSLocationManager
			// currently has an RMC fix. If either is false, the else branch builds a packet
			// without phone coordinates and lat and lon stay at 0.
			if(bUsePhoneGPS && GPSLocationManager.getInstance(mCallerActivity).getGPRMCLocation() != null) //Fetch GPS coordinates of the phone
			{
				// Latitude and longitude arrive already scaled to 24-bit values by
				// GPSLocationManager. The altitude is rounded to the nearest whole number before
				// packing, so 152.6 becomes 153 and 152.4 becomes 152.
				lon = GPSLocationManager.getInstance(mCallerActivity).getLongitudeIn24bits();
				lat = GPSLocationManager.getInstance(mCallerActivity).getLatitudeIn24bits();
				long alt = (long)Math.round(GPSLocationManager.getInstance(mCallerActivity).getGPRMCAltitude());
				BluetoothPacketFramer bluetoothPacketFramerObj = new BluetoothPacketFramer();
				message=bluetoothPacketFramerObj.createSendThisMessagePacket(lat,lon,sFreeText,communicatorMode,iMessageId,iGroupId,iSocialId,alt,iPayloadType);
			}
			else
			{
				BluetoothPacketFramer bluetoothPacketFramerObj = new BluetoothPacketFramer();
				// Packet built without any position from the phone; only the text, mode, IDs and
				// payload type are supplied.
				message=bluetoothPacketFramerObj.createSendThisMessageWithGPSPacket(sFreeText,communicatorMode,iMessageId,iGroupId,iSocialId,iPayloadType);
			}
			// The handler bound by the latest getInstance call travels with the packet into
			// BluetoothManager.
			BluetoothManager.getInstance().sendCommandPacket(message,mCallerHandler);//Passing called activity handler
			// The timestamp is taken after sendCommandPacket returns, so it marks the hand-off to
			// the Bluetooth layer, not delivery by the communicator.
			Date msgTime = new Date();
			msgSentTime = msgTime.getTime();
			
			if(lat != 0 && lon != 0)
			{
				String msgLatitude = "" + GPSLocationManager.getInstance(mCallerActivity).getLocation().getLatitude();
				String msgLongitude = "" + GPSLocationManager.getInstance(mCallerActivity).getLocation().getLongitude();
			}
		}
		else
		{
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
		
		return msgSentTime;
	}
	
	/**
	 * Asks the communicator to enter newMode. Nothing is recorded locally, unlike the overload
	 * that also takes a cancel time.
	 */
	public void changeCommunicatorMode(GlobalConstants.CommunicatorMode newMode) {
		if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
			byte[] messageData = new BluetoothPacketFramer()
					.createEnterModePacket(newMode);
			BluetoothManager.getInstance().sendCommandPacket(messageData,
					mCallerHandler);
		} else {
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
	}
	
	/**
	 * Same mode change, followed by MessageInfoTable.updateCancelTime with cancelCheckinTime and
	 * the current time in milliseconds. The database write comes only after the packet is handed
	 * off and only when connected, so the disconnected path leaves the table untouched.
	 */
	public void changeCommunicatorMode(GlobalConstants.CommunicatorMode newMode, long cancelCheckinTime)
	{
		if(CommunicatorInfo.getInstance().isCommunicatorConnected())
		{
			byte[] messageData = new BluetoothPacketFramer().createEnterModePacket(newMode);
			BluetoothManager.getInstance().sendCommandPacket(messageData,mCallerHandler);
			DatabaseManager.getInstance(mCallerActivity).m_MessageInfoTable.updateCancelTime(cancelCheckinTime, new Date().getTime());
		}
		else
		{
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
	}
	
	/**
	 * Requests a status report from the communicator. The return value is true on both branches,
	 * so it carries no result; callers learn of a disconnected communicator only from message 1543
	 * on their handler. Each branch also writes a line to the SDK log file before acting.
	 */
	public boolean getCommunicatorStatus() {
		SpotSDKLogger.getInstance().logToFile(Level.INFO,
				"CommunicationManager getCommunicatorStatus()");

		if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {

			SpotSDKLogger
					.getInstance()
					.logToFile(Level.INFO,
							"CommunicationManager getCommunicatorStatus() DEVICE IS CONNECTED");
			byte[] messageData = new BluetoothPacketFramer()
					.createQueryStatusPacket();
			BluetoothManager.getInstance().sendCommandPacket(messageData,
					mCallerHandler);
		} else {
			SpotSDKLogger
					.getInstance()
					.logToFile(Level.INFO,
							"CommunicationManager getCommunicatorStatus() DEVICE_NOTCONNECTED");
			mCallerHandler
					.sendEmptyMessage(1543);
		}

		return true;
	}
	
	
	/**
	 * Switches the communicator's GPS on or off by sending one of two packets. As with the other
	 * Bluetooth commands, the boolean result is always true and the disconnected case is reported
	 * only through the handler.
	 */
	public boolean switchCommunicatorGPS(boolean bSwitchOn)
	{
		if(CommunicatorInfo.getInstance().isCommunicatorConnected())
		{
			byte[] messageData = null;
			
			if(bSwitchOn)
			{
				 messageData = new BluetoothPacketFramer().createTurnOnGPSPacket();
			}
			else
			{
				 messageData = new BluetoothPacketFramer().createTurnOffGPSPacket();
			}
			BluetoothManager.getInstance().sendCommandPacket(messageData,mCallerHandler);
		}
		else
		{
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
		return true;
	}

	/**
	 * Queries the communicator's GPS and passes iSecondsToLeaveGPSOn into the packet unchanged. No
	 * range check is made here, so zero or negative values reach BluetoothPacketFramer as given.
	 */
	public boolean getCommunicatorGPSStatus(int iSecondsToLeaveGPSOn)
	{
		if(CommunicatorInfo.getInstance().isCommunicatorConnected())
		{
			byte[] messageData = new BluetoothPacketFramer().createQueryGPSPacket(iSecondsToLeaveGPSOn);
			BluetoothManager.getInstance().sendCommandPacket(messageData,mCallerHandler);
		}
		else
		{
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
		return true;
	}
	
	/**
	 * Sends the clear-buffer packet. It acts on the communicator only and does not touch any local
	 * message table.
	 */
	public boolean clearPendingMessages()
	{
		if(CommunicatorInfo.getInstance().isCommunicatorConnected())
		{
			byte[] messageData = new BluetoothPacketFramer().createClearBufferPacket();
			BluetoothManager.getInstance().sendCommandPacket(messageData,mCallerHandler);
		}
		else
		{
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
		return true;
	}
	
	
	/**
	 * Sends a location query to the communicator. Unlike getLocationInfomation, it makes no HTTP
	 * call and returns only true.
	 */
	public boolean getCommunicatorLocation()
	{
		if(CommunicatorInfo.getInstance().isCommunicatorConnected())
		{
			byte[] messageData = new BluetoothPacketFramer().createQueryLocationPacket();
			BluetoothManager.getInstance().sendCommandPacket(messageData,mCallerHandler);
		}
		else
		{
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
		return true;
	}
	
	/**
	 * Sends the ESN query packet. Any ID the device answers with is not read here; the HTTP
	 * methods below read the communicator ID from CommunicatorInfo instead.
	 */
	public boolean getCommunicatorId()
	{
		
		if(CommunicatorInfo.getInstance().isCommunicatorConnected())
		{
			byte[] messageData = new BluetoothPacketFramer().createQueryEsnPacket();
			BluetoothManager.getInstance().sendCommandPacket(messageData,mCallerHandler);
		}
		else
		{
			mCallerHandler.sendEmptyMessage(1543); // device not connected
		}
		return true;
	}

	
	/**
	 * Fetches location details for encodedId from a public path. The communicator ID must be known
	 * even though it is not part of the path. Up to two extra segments follow in fixed order. With
	 * encodedId "abc", latitude "12.5" and longitude "77.1" the path is
	 * "/public/location/abc/12.5/77.1". With latitude null, the longitude alone follows the ID:
	 * "/public/location/abc/77.1".
	 */
	public GetLocationEntity getLocationInfomation(String encodedId, String latitude, String longitude) throws SpotException{
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
		String reqestURL =  "/public/location/" + encodedId; 

		// Add latitude in Request
		if(latitude != null){
			reqestURL += "/" + latitude;
		}
		// Add longitude
		if(longitude != null){
			reqestURL += "/" + longitude;
		}
		
		String serverResponse =null;
			try {
				// A SpotException from HttpManager is rethrown as 1025 keeping its code, message
				// and text; any other exception becomes 1025 with only its message. Nearly the
				// same pair of handlers wraps the other getServerData calls in this class.
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);

			}
		
		GetLocationEntity locationEntity = null;
		try {
			// A reply that is not valid JSON becomes 1028. A null result from the parser is
			// returned as is.
			locationEntity = new HttpResponseHandler().parseLocInfoPageContent(serverResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SpotException(1028,null,e.getMessage(),null);
		}
	
		return locationEntity;
	}
		
	
	/**
	 * Loads the connected communicator's record by its ID, stores it with addDeviceInfoFields and
	 * returns it. The database write happens only after a successful request and parse, so either
	 * failure leaves the device table unchanged.
	 */
	public DeviceEntity getDeviceInfomation() throws SpotException{
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 ){
			throw new SpotException(1024,null,"Device Id not found",null);
		}
		String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID(); 
		
		String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);

			}
		
			
		DeviceEntity orderEntity = null;
		try {
			orderEntity = new HttpResponseHandler().parseDeviceInfoEntity(serverResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		
		
		// Insert Device information in Database, information related to Device
		try {
			// Any exception here, not only SpotException, is reported as 1029 with the underlying
			// message.
			DatabaseManager.getInstance(mCallerActivity).m_DeviceInfoTable.addDeviceInfoFields(orderEntity);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SpotException(1029,null,e.getMessage(),null);
		}
			
		return orderEntity;
	}
	
	/**
	 * Posts a batch of location messages for the connected communicator and ignores the reply
	 * text. Each MessageEntity becomes {"message":{unixTime, messageType, latitude, longitude,
	 * altitude}} in a JSON array, so two entries yield an array of two such wrappers in input
	 * order.
	 */
	public void uploadLocationToServer(Vector<MessageEntity> locationEntity) throws SpotException{
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
		String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/message"; 
		JSONArray requestEntity = null;
		try {
			
			for(int index = 0; index < locationEntity.size() ; index ++){
				
				MessageEntity locationInfo = locationEntity.get(index);
				
				JSONObject messageObject = new JSONObject();
				messageObject.put("unixTime",locationInfo.getMsgSentTime());
				messageObject.put("messageType",locationInfo.getMessageType());
				messageObject.put("latitude",locationInfo.getLatitude());
				messageObject.put("longitude",locationInfo.getLongitude());
				messageObject.put("altitude",locationInfo.getAltitude());
				
				JSONObject finalObject = new JSONObject();
				finalObject.put("message",messageObject);
				// The array is created on the first element, so an empty vector leaves
				// requestEntity null and no body is stored before the request.
				if(requestEntity == null)
					requestEntity = new JSONArray();
				
				requestEntity.put(finalObject);
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new SpotException(1025,null,e.getMessage(),null);
		}
		
		// The body travels through the shared HttpManager rather than as an argument, so
		// setRequestEntity must come before getServerData. When it is skipped, whatever body
		// HttpManager already holds is not replaced here.
		if(requestEntity !=null)
			HttpManager.getInstance().setRequestEntity(requestEntity);
		
			try {
				// The response string is not kept, so success here means only that getServerData
				// did not throw.
				HttpManager.getInstance().getServerData(reqestURL,2,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);

			}
			
	}
	
	/**
	 * Sends the same per-message JSON as uploadLocationToServer, but to the message-status path
	 * with request kind 1, and passes the reply to parseMsgDelivaryStatus. Only a failed request
	 * throws. A reply that fails to parse is printed, and the method then returns normally.
	 */
	public void checkMessageStatus (Vector<MessageEntity> locationEntity)throws SpotException{
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
		String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/message-status"; 
		JSONArray requestEntity = null;
	
		try {
			
			for(int index = 0; index < locationEntity.size() ; index ++){
				
				 MessageEntity locationInfo = locationEntity.get(index);
				
				JSONObject messageObject = new JSONObject();
				messageObject.put("unixTime",locationInfo.getMsgSentTime());
				messageObject.put("messageType",locationInfo.getMessageType());
				messageObject.put("latitude",locationInfo.getLatitude());
				messageObject.put("longitude",locationInfo.getLongitude());
				messageObject.put("altitude",locationInfo.getAltitude());
					
					
				JSONObject finalObject = new JSONObject();
				finalObject.put("message",messageObject);
					
				if(requestEntity == null)
					requestEntity = new JSONArray();
					
				requestEntity.put(finalObject);
			}
		
		} catch (JSONException e) {
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);
		}
			
		if(requestEntity !=null){
			HttpManager.getInstance().setRequestEntity(requestEntity);
		}
		String serverResponse =null;
		
		try {
			serverResponse = HttpManager.getInstance().getServerData(reqestURL,1,true);
		} catch (SpotException e) {
			e.printStackTrace();
			throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
			
		 }catch(Exception e){
			e.printStackTrace();
			throw new SpotException(1025,null,e.getMessage(),null);
		
		 }	
			try {
				new HttpResponseHandler().parseMsgDelivaryStatus(serverResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Reads the groups loaded on the connected communicator, stores them in the group table and
	 * records each group's slot on the device. The group table write comes first and the
	 * device-link write second. If the first fails the second is skipped, and either failure
	 * becomes 1029 with code "DB-Err-101". A null or empty list skips both writes and is returned
	 * unchanged.
	 */
	public Vector<DeviceGroupEntity> getDeviceContactGroups() throws SpotException{
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0){
			throw new SpotException(1024,null,"Device Id not found",null);
		}
		
		String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/group"; 
		
		String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			Vector<DeviceGroupEntity> contactGroupVec = null;
			try {
				contactGroupVec = new HttpResponseHandler().parseDeviceContactGroup(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
			
				if(contactGroupVec != null && contactGroupVec.size() > 0){
					try {
						// Store the contact information in Local DB.
						DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.addGroup(contactGroupVec);
						
						// Parallel arrays: position i in both holds the ID and index of the same
						// group. For example, groups (7, slot 0) and (12, slot 3) give groupId {7,
						// 12} and groupIndex {0, 3}.
						int[] groupId = new int[contactGroupVec.size()];
						int[] groupIndex = new int[contactGroupVec.size()];
						
						for(int index = 0 ; index < contactGroupVec.size(); index ++){
							groupId[index] = contactGroupVec.get(index).getGroupId();
							groupIndex[index] = contactGroupVec.get(index).getGroupIndex();
						}
						
						// Update group add in the the database.
						DatabaseManager.getInstance(mCallerActivity).m_GroupAddedInDeviceTable.addGroupAddedInDevice(groupId, groupIndex);
						
					} catch (SpotException e) {
						throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
					}
				}
				
				return contactGroupVec;
	}
	/**
	 * Creates a group on the connected communicator from a form body and syncs the returned group
	 * list into the same two tables as getDeviceContactGroups. Only groupName is checked; a null
	 * or empty name throws 1024 before any request is made.
	 */
	public void addNewContactGroupToDevice(int groupId, String groupName) throws SpotException
	{ 
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
			String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/group"; 
		if((groupName == null || groupName.length() <= 0  )){
			throw new SpotException(1024,null,"Group Id || Group Name not found",null);
		}
		
		String serverResponse =null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("groupName", ""+ groupName));

		// groupId is optional and only positive values are sent. A value of 0 or -1 sends just
		// groupName, whereas createContactGroup also sends 0.
		if(groupId > 0){
			nameValuePairs.add(new BasicNameValuePair("groupId", ""+groupId ));
		}
			
		// Set right before the request, because HttpManager carries the body between the two
		// calls.
		HttpManager.getInstance().setRequestEntity(nameValuePairs);
		
		try {
			
			serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
		
		} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
		}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);

		}
			
			Vector<DeviceGroupEntity> contactGroupVec = null;
			try {
				contactGroupVec = new HttpResponseHandler().parseDeviceContactGroup(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
			
				if(contactGroupVec != null && contactGroupVec.size() > 0){
					try {
						// Store the contact information in Local DB.
						DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.addGroup(contactGroupVec);
						
						int[] groupid = new int[contactGroupVec.size()];
						int[] groupIndex = new int[contactGroupVec.size()];
						
						for(int index = 0 ; index < contactGroupVec.size(); index ++){
							groupid[index] = contactGroupVec.get(index).getGroupId();
							groupIndex[index] = contactGroupVec.get(index).getGroupIndex();
						}
						
						// Update group add in the the database.
						DatabaseManager.getInstance(mCallerActivity).m_GroupAddedInDeviceTable.addGroupAddedInDevice(groupid, groupIndex);
						
					} catch (SpotException e) {
						throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
					}
				}
	}
	
	 /**
	  * Places an existing group, named by ID in the path, on the connected communicator at
	  * groupIndex, and stores the returned groups as getDeviceContactGroups does. The try/finally
	  * empties the parameter list after the request and database steps, whether they succeed or
	  * throw.
	  */
	 public Vector<DeviceGroupEntity>  addExistingContactGroupToDevice(int groupId,int groupIndex) throws SpotException{
		 
			Vector<DeviceGroupEntity> contactGroupVec = null;

			if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
				throw new SpotException(1024,null,"Device Id not found",null);
			
				String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/group/" + groupId; 
			
			String serverResponse =null;
			List<NameValuePair> nameValuePairs = null;
			try{
				// A negative index sends no parameters at all. The list stays null, and null is
				// what setRequestEntity receives.
				if(groupIndex >= 0){
					nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("index", ""+ groupIndex));
				}
				
				HttpManager.getInstance().setRequestEntity(nameValuePairs);
			
				try {
					
					serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
				
				} catch (SpotException e) {
						e.printStackTrace();
						throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
						
				}catch(Exception e){
						e.printStackTrace();
						throw new SpotException(1025, null,e.getMessage(),null);
		
				}
				
				
				try {
					contactGroupVec = new HttpResponseHandler().parseDeviceContactGroup(serverResponse);
				} catch (JSONException e) {
					throw new SpotException(1028,null,e.getMessage(),null);
				}
				
				
				if(contactGroupVec != null && contactGroupVec.size() > 0){
					try {
						// Store the contact information in Local DB.
						DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.addGroup(contactGroupVec);
						
						int[] groupIdArray = new int[contactGroupVec.size()];
						int[] groupIndexArray = new int[contactGroupVec.size()];
						
						for(int index = 0 ; index < contactGroupVec.size(); index ++){
							groupIdArray[index] = contactGroupVec.get(index).getGroupId();
							groupIndexArray[index] = contactGroupVec.get(index).getGroupIndex();
						}
						
						// Update group add in the the database.
						DatabaseManager.getInstance(mCallerActivity).m_GroupAddedInDeviceTable.addGroupAddedInDevice(groupIdArray, groupIndexArray);
						
					} catch (SpotException e) {
						throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
					}
				}
			} finally{
				if(nameValuePairs != null)
					nameValuePairs.clear();
			}
				return contactGroupVec;
	 }
	 
	// change the index of a group added.
		public GroupEntity updateContactGroupIndex(int groupId, int newGroupIndex) throws SpotException{

			// Changes the device slot of one group with request kind 1 and an "index" parameter.
			// It then stores the single returned GroupEntity in four places: group info, the
			// device link, group addresses and group-to-device relations. The last two are written
			// only when the entity carries a non-empty list.
			GroupEntity groupEntity = null;
			if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
				throw new SpotException(1024,null,"Device Id not found",null);
			
				String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/group/" + groupId; 
			
			String serverResponse =null;
			List<NameValuePair> nameValuePairs = null;
			try{
				if(newGroupIndex >= 0){
					nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("index", ""+ newGroupIndex));
				}
				HttpManager.getInstance().setRequestEntity(nameValuePairs);
			
				try {
					
					serverResponse = HttpManager.getInstance().getServerData(reqestURL,1,true);
				
				} catch (SpotException e) {
						e.printStackTrace();
						throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
						
				}catch(Exception e){
						e.printStackTrace();
						throw new SpotException(1025, null,e.getMessage(),null);
		
				}
				
				try {
					groupEntity = new HttpResponseHandler().parseContactGroupToDeviceResponse(serverResponse);
				} catch (JSONException e) {
					throw new SpotException(1028,null,e.getMessage(),null);
				}
				
				
					if(groupEntity != null){
						try {
							// Store the contact information in Local DB.
							DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.addGroup(groupEntity.getGroupId(),groupEntity.getGroupName());
							// Update group add in the the database.
							DatabaseManager.getInstance(mCallerActivity).m_GroupAddedInDeviceTable.addGroupAddedInDevice(groupEntity.getGroupId(), groupEntity.getGroupIndex());
							
							if(groupEntity.getAddress() != null && groupEntity.getAddress().size() > 0){
								// Addresses and device relations are keyed by the groupId
								// argument, while the info and device-link rows above use the ID
								// taken from the response.
								DatabaseManager.getInstance(mCallerActivity).m_GroupAddressTable.addGroupAddress(groupId, groupEntity.getAddress());
							}
							if(groupEntity.getGroupDevices() != null && groupEntity.getGroupDevices().size() > 0){
								// The device ID list is wrapped into a one-row two-dimensional
								// array so it matches the bulk form used for several groups. new
								// int[]{groupId} supplies the matching single group ID.
								DatabaseManager.getInstance(mCallerActivity).m_GroupToDeviceRelationTable.addGroupToDeviceRelationDetail(new int[]{groupId},new String[][] {groupEntity.getGroupDevices().toArray(new String[groupEntity.getGroupDevices().size()])});
							}
							
						} catch (SpotException e) {
							throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
						}
					}
			} finally{
				if(nameValuePairs != null)
					nameValuePairs.clear();
			}
				return groupEntity;
		}

	 
	/**
	 * Removes a group from the connected communicator with request kind 3. The result is true only
	 * when the reply text is exactly "Executed Successfully". Any other text returns false and
	 * leaves the local device-link table untouched.
	 */
	public boolean removeDeviceContactGroup(int groupId) throws SpotException
	{
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
			String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/group/" + groupId; 
		
		String serverResponse =null;
		
		try {
			
			serverResponse = HttpManager.getInstance().getServerData(reqestURL,3,true);
		
			boolean request_status;
			if(serverResponse != null && serverResponse.equals("Executed Successfully") ){
				
				request_status = true;
				try {
					// This delete sits inside the request's try, so its 1029 is caught by the
					// handler below and rethrown as 1025 with code "DB-Err-101".
					DatabaseManager.getInstance(mCallerActivity).m_GroupAddedInDeviceTable.deleteGroupFromDevice(groupId);
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
				
			}else{
				request_status = false;
			}
			
			return request_status;
		} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
		}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);
			}
	}
	
	/**
	 * Loads the communicator's preset messages, stores their text in the info table and their
	 * ID-to-slot pairs in the device table, and returns the parsed list. An empty list still runs
	 * both writes, with zero-length arrays.
	 */
	public Vector<PreDefMessageEntity>  getDevicePredefinedMessages() throws SpotException{

		Vector<PreDefMessageEntity> predefVec = null;
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
			String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/predef"; 
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
					
			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);
			}
			
			try {
				predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
					try {
						// Store the message information in DB
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.addPredefinedMessages(predefVec);
	
						// Same parallel-array layout as for groups: position i holds one message's
						// ID and its slot. Message 4 in slot 2 gives messageId[i] = 4 and
						// messageIndex[i] = 2.
						int[] messageId = new int[predefVec.size()];
						int[] messageIndex = new int[predefVec.size()];
						
						for(int index = 0 ; index < predefVec.size(); index ++){
							messageId[index] = predefVec.get(index).getMsgId();
							messageIndex[index] = predefVec.get(index).getIndex();
						}
						
						// Updated the message in database.
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageAddedInDeviceTable.addPredefinedMsgInDevice(messageId, messageIndex);;
						
					} catch (Exception e) {
						throw new SpotException(1029,null,e.getMessage(),null);
					} 
				return predefVec;
	}
	
	/**
	 * Puts an existing preset message, named in the path, onto the communicator at a chosen slot,
	 * and stores the returned list as getDevicePredefinedMessages does. A negative slot sends no
	 * parameter. The finally block empties the list after the return value has been computed.
	 */
	public Vector<PreDefMessageEntity>  addExistingPredefinedMessagesToDevice(int predefinedMessageId,int predefinedMessageIndex) throws SpotException{

		Vector<PreDefMessageEntity> predefVec = null;

		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
		String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/predef/"+predefinedMessageId; 
		
		String serverResponse =null;
		
		List<NameValuePair> nameValuePairs = null; 
		try{
			if(predefinedMessageIndex >= 0){
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("index", ""+ predefinedMessageIndex));
			}
			 
			HttpManager.getInstance().setRequestEntity(nameValuePairs);
		
			try {
			
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
		
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
			
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);
			}
			
			try {
				predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
					try {
						// Store the message information in DB
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.addPredefinedMessages(predefVec);

						int[] messageId = new int[predefVec.size()];
						int[] messageIndex = new int[predefVec.size()];
						
						for(int index = 0 ; index < predefVec.size(); index ++){
							messageId[index] = predefVec.get(index).getMsgId();
							messageIndex[index] = predefVec.get(index).getIndex();
						}
						
						// Updated the message in database.
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageAddedInDeviceTable.addPredefinedMsgInDevice(messageId, messageIndex);;
						
					} catch (Exception e) {
						throw new SpotException(1029,null,e.getMessage(),null);
					} 
			return predefVec;
		} finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		} 
	}
	
	/**
	 * Moves a preset message to a new slot with request kind 1 and updates the stored messages
	 * through m_PredefinedMsgTable. The ID check is inside the try, so the finally block also runs
	 * when that check throws, finding the list still null.
	 */
	public Vector<PreDefMessageEntity>  updatePredefinedMessageIndex(int predefinedMessageId,int newPredefinedMessageIndex) throws SpotException{
		Vector<PreDefMessageEntity> predefVec = null;
		List<NameValuePair> nameValuePairs = null;
		try{
			if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
				throw new SpotException(1024,null,"Device Id not found",null);
				
			String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/predef/"+predefinedMessageId; 
				
			String serverResponse =null;
				
			// Negative slots are clamped rather than omitted: -3 is sent as index "0".
			// addExistingPredefinedMessagesToDevice instead drops a negative index.
			if(newPredefinedMessageIndex < 0){
				newPredefinedMessageIndex = 0;
			}
			
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("index", ""+ newPredefinedMessageIndex));
			HttpManager.getInstance().setRequestEntity(nameValuePairs);
				
			try {
					
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,1,true);
				
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
					
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);
				}
					
			
				try {
				predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
				} catch (JSONException e) {
					throw new SpotException(1028,null,e.getMessage(),null);
				}
		
					try {
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMsgTable.updatePredefinedMessages(predefVec);
					} catch (Exception e) {
						throw new SpotException(1029,null,e.getMessage(),null);
					}
		} finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		}
						return predefVec;	
	}
	
	/**
	 * Creates a preset message at user level with request kind 2 and stores the returned list in
	 * m_PredefinedMsgTable. A communicator ID must be known even though the path is built from the
	 * user ID. Empty text throws 1024 before any request is made.
	 */
	public Vector<PreDefMessageEntity> addPredefinedMessage(String msgText) throws SpotException{
		Vector<PreDefMessageEntity> predefVec = null;
		List<NameValuePair> nameValuePairs = null;
		try{
			
			if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
				throw new SpotException(1024,null,"Device Id not found",null);
		
			if(msgText == null || msgText.length() == 0)
				throw new SpotException(1024,null,"Predefined Message Text Should Not Be Empty",null);
		
			// The path ends with a slash and has no message ID, unlike updatePredefinedMessage,
			// which appends one.
			String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() + "/predef/"; 
				
			String serverResponse =null;
				
				// Always true at this point, because null text has already thrown above; so the
				// list is created on every request that gets this far.
				if(msgText != null){
					nameValuePairs = new ArrayList<NameValuePair>(2);
			
					nameValuePairs.add(new BasicNameValuePair("text", "" + msgText));
				}
				HttpManager.getInstance().setRequestEntity(nameValuePairs);
					
				try {
						
					serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
					
				} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
						
				}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);
				}
				
			
					try {
						predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
					} catch (JSONException e) {
						throw new SpotException(1028,null,e.getMessage(),null);
					}
			
					
					try {
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMsgTable.addPredefinedMessages(predefVec);
					} catch (Exception e) {
						throw new SpotException(1029,null,e.getMessage(),null);
					}

		} finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		}
			return predefVec;
	}

	/**
	 * Changes the text of a user-level preset message with request kind 2, then refreshes both the
	 * info table and the device slot table from the reply. The same preconditions as
	 * addPredefinedMessage apply: a known communicator ID and non-empty text.
	 */
	public Vector<PreDefMessageEntity>  updatePredefinedMessage(int predefinedMessageId, String messageText) throws SpotException{
		Vector<PreDefMessageEntity> predefVec = null;
		List<NameValuePair> nameValuePairs = null;
		try {
			if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
				throw new SpotException(1024,null,"Device Id not found",null);
		
			if(messageText == null || messageText.length() == 0)
				throw new SpotException(1024,null,"Predefined Message Text Should Not Be Empty",null);
		
			String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() + "/predef/"+predefinedMessageId; 
				
			String serverResponse =null;
			if(messageText != null){
				nameValuePairs = new ArrayList<NameValuePair>(2);		
				nameValuePairs.add(new BasicNameValuePair("text", "" + messageText));
			}
				
			HttpManager.getInstance().setRequestEntity(nameValuePairs);
				
				try {
						
					serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
					
				} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
						
				}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);
				}
				
			
					try {
						predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
					} catch (JSONException e) {
						throw new SpotException(1028,null,e.getMessage(),null);
					}
				
						try {
							DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.updatePredefinedMessageInfo(predefVec);
							
							int[] messageId = new int[predefVec.size()];
							int[] messageIndex = new int[predefVec.size()];
							
							for(int index = 0 ; index < predefVec.size(); index ++){
								messageId[index] = predefVec.get(index).getMsgId();
								messageIndex[index] = predefVec.get(index).getIndex();
							}
							
							// Used for updating the information.
							DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageAddedInDeviceTable.addPredefinedMsgInDevice(messageId, messageIndex);;
							
						} catch (Exception e) {
							throw new SpotException(1029,null,e.getMessage(),null);
						}
		}finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		}
						return predefVec;
			
	}

	/**
	 * Removes a preset message from the communicator only. On the exact "Executed Successfully"
	 * reply it deletes the device slot row and leaves the message's entry in the info table, which
	 * deletePredefinedMessage is the one to remove.
	 */
	public boolean removeDevicePredefinedMessage(int predefId) throws SpotException{
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
			String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/predef/"+ predefId; 
		
		String serverResponse =null;
		
		try {
			
			serverResponse = HttpManager.getInstance().getServerData(reqestURL,3,true);
		
			boolean request_status;
			if(serverResponse != null && serverResponse.equals("Executed Successfully") ){
				
				request_status = true;
				try {
					// Inside the request's try, so a failure here is rewrapped as 1025 by the
					// handler below.
					DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageAddedInDeviceTable.deletePredefinedMsgFromDevice(predefId);
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
				
			}else{
				request_status = false;
			}
			
			return request_status;
		} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
		}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);
			}
	}

	/**
	 * Fetches the signed-in user's profile and stores the first entry's eight fields in the user
	 * table. Later entries, if any, are returned but not stored. Needs a non-empty user ID from
	 * SDKSharedData.
	 */
	public Vector<UserInfoEntity> getUserInfomation() throws SpotException{
		
		Vector<UserInfoEntity> userInfoVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId(); 
		
		String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);
			}
			
		
		try {
			userInfoVec = new HttpResponseHandler().parseGetUserInfoData(serverResponse);
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
	
			if(userInfoVec != null && userInfoVec.size() > 0){
				
				UserInfoEntity userInfoEntity = userInfoVec.get(0);
				
				try {
					// Store the user information in DB
					DatabaseManager.getInstance(mCallerActivity).m_UserInfoTable.addUserInfomation( 
							userInfoEntity.getUserName(),
							userInfoEntity.getFirstName(),
							userInfoEntity.getLastName(),
							userInfoEntity.getEmailAddress(),
							userInfoEntity.getBussinessUnit(),
							userInfoEntity.getLangPref(),
							userInfoEntity.getTimeZonePref(),
							userInfoEntity.getBussinessRegion()
							);
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}

			}
			
			return userInfoVec;	
	}
	
	/**
	 * Checks the stored user ID and password against a public path. On a parsed reply it stores
	 * the profile as getUserInfomation does. The password goes into the query string through
	 * Uri.encode, so "a b&c" becomes "a%20b%26c" and cannot split the query.
	 */
	public Vector<UserInfoEntity> checkUserAuthenticationInfo() throws SpotException{
		
		Vector<UserInfoEntity> userInfoVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		String reqestURL =  "/public/user/" + SDKSharedData.getInstance().getUserId(); 
		reqestURL = reqestURL + "?password=" + Uri.encode(SDKSharedData.getInstance().getUserPassword());
		
		String serverResponse =null;
			try {
				// Called with false as the last argument, unlike most requests here.
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,false);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(SocketException e){
				e.printStackTrace();
				throw new SpotException(1025,"ConnectionTimeOut",e.getMessage(),null);
			} catch (UnknownHostException e){
				e.printStackTrace();
				throw new SpotException(1025,"ConnectionTimeOut",e.getMessage(),null);
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);
			}
			
		
		try {
			userInfoVec = new HttpResponseHandler().parseGetUserInfoData(serverResponse);
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
	
			if(userInfoVec != null && userInfoVec.size() > 0){
				
				UserInfoEntity userInfoEntity = userInfoVec.get(0);
				
				try {
					// Store the user information in DB
					DatabaseManager.getInstance(mCallerActivity).m_UserInfoTable.addUserInfomation( 
							userInfoEntity.getUserName(),
							userInfoEntity.getFirstName(),
							userInfoEntity.getLastName(),
							userInfoEntity.getEmailAddress(),
							userInfoEntity.getBussinessUnit(),
							userInfoEntity.getLangPref(),
							userInfoEntity.getTimeZonePref(),
							userInfoEntity.getBussinessRegion()
							);
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
				
				
			}
			
			return userInfoVec;	
	}
	
	/**
	 * Fetches the user's contacts, optionally filtered, and stores them locally. Each non-null
	 * filter is URL-encoded and followed by "&", except phoneNumber. So lastName "Lee" alone gives
	 * "/user/U/contact?lastName=Lee&", while a call with all four ends with the phone value. With
	 * no filters the request is unfiltered, and the stored contacts are replaced instead of added
	 * to.
	 */
	public Vector<ContactEntity> getContacts(String firstName, String lastName, String email, String phoneNumber) throws SpotException{

		Vector<ContactEntity> contactVec = null;
		
		boolean removeOldEntries = false;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/contact"; 

		
		/*
		firstName – filter contact list by first name.
		lastName – filter contact list by last name.
		email – filter contact list by any of the email addresses for that contact.
		phoneNumber – filter contact list by phone number.
		*/
		
		reqestURL += "?";
		if(firstName != null){
			reqestURL += "fisrtName=" + Uri.encode(firstName);
			reqestURL += "&"; 
		}
		
		if(lastName != null){
			reqestURL += "lastName=" + Uri.encode(lastName);
			reqestURL += "&";
		}
		
		if(email != null){
			reqestURL += "email=" + Uri.encode(email);
			reqestURL += "&";
		}
		
		if(phoneNumber != null){
			reqestURL += "phoneNumber=" + Uri.encode(phoneNumber);
		}
		
		// No filter given: the full list replaces the stored contacts.
		if(reqestURL.endsWith("?")){
			removeOldEntries = true;
			// Strips the lone "?" so the unfiltered path is exactly ".../contact".
			reqestURL = reqestURL.substring(0,reqestURL.length()-1);
		}
		
			String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
			
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);
			
			}
			
		try {
			ContactResponseEntity contactResponseEntity = null;
			contactResponseEntity = new HttpResponseHandler().parseGetContacts(serverResponse);
			
			if(contactResponseEntity!=null){
				// A reply flagged as failed becomes 1028 carrying the first ErrorEntity's code,
				// description and text. When the reply lists no errors, a plain "Request Failed"
				// is used.
				if(contactResponseEntity.isRequestFailed()){
					contactVec = contactResponseEntity.getContactResponseVec();
					Vector<ErrorEntity> error = contactResponseEntity.getErrorVec();
					if(error != null && error.size() >= 1){
						throw new SpotException(1028,error.get(0).getCode(),error.get(0).getErrorDesc(),error.get(0).getErrorText());
					}else{
						throw new SpotException(1028,null,"Request Failed",null);
					}
				}else{
					contactVec = contactResponseEntity.getContactResponseVec();
				}
			}
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		
		if(contactVec != null && contactVec.size() > 0){
			try {
				// removeOldEntries is true only for the unfiltered call, so a filtered search adds
				// to the stored contacts instead of replacing them.
				DatabaseManager.getInstance(mCallerActivity).m_UserContactTable.addUserContact(contactVec,removeOldEntries);
			} catch (SpotException e) {
				throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
			}
		}
		
		
		return contactVec;
	
	}
	
	/**
	 * Creates one contact with request kind 2 and stores only the first returned contact. The
	 * finally block empties the parameter list on every exit. The stored row needs a numeric
	 * contact ID: Integer.parseInt on a non-numeric value throws NumberFormatException, which the
	 * SpotException handler below does not catch.
	 */
	public Vector<ContactEntity> createContact(String firstName, String lastName, String email, String phoneNumber, int phoneCarrierId) throws SpotException{
		
		Vector<ContactEntity> contactVec = null;
		
		List<NameValuePair> nameValuePairs = null;
		try {

		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/contact"; 

		nameValuePairs = new ArrayList<NameValuePair>(2);
		if(firstName != null){
			nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
		}
		if(lastName != null){
			nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
		}
		if(email != null){
			nameValuePairs.add(new BasicNameValuePair("email", email));
		}
		if(phoneNumber != null){
			nameValuePairs.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		}
		// Zero counts as a carrier ID here; only negative values, such as -1, leave the parameter
		// out.
		if(phoneCarrierId >= 0){
			nameValuePairs.add(new BasicNameValuePair("phoneCarrierId", ""+phoneCarrierId));
		}
		
		HttpManager.getInstance().setRequestEntity(nameValuePairs);
		
			String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
			
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);
			}
			
		try {
			ContactResponseEntity contactResponseEntity = null;
			contactResponseEntity = new HttpResponseHandler().parseGetContacts(serverResponse);

			if(contactResponseEntity!=null){
				if(contactResponseEntity.isRequestFailed()){
					contactVec = contactResponseEntity.getContactResponseVec();
					Vector<ErrorEntity> error = contactResponseEntity.getErrorVec();
					if(error != null && error.size() >= 1){
						throw new SpotException(1028,error.get(0).getCode(),error.get(0).getErrorDesc(),error.get(0).getErrorText());
					}else{
						throw new SpotException(1028,null,"Request Failed",null);
					}
				}else{
					contactVec = contactResponseEntity.getContactResponseVec();
				}
			}
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		
		if(contactVec != null && contactVec.size() > 0){
				try {
					
					// Add contact to database
					ContactEntity contactEntity = contactVec.get(0);
					
					DatabaseManager.getInstance(mCallerActivity).m_UserContactTable.addUserContact(
							Integer.parseInt(contactEntity.getContactId()), 
							contactEntity.getfName(), 
							contactEntity.getlName(),
							contactEntity.getFromEmailAddressId(),
							contactEntity.getEmail(),
							contactEntity.getFromPhoneAddressId(),
							contactEntity.getPhoneNum(),
							contactEntity.getPhoneCarrierId(), 
							contactEntity.getPhoneCarrier());
				
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
				}
		}


		return contactVec;
	
		}finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		}
	}	
	
	/**
	 * Creates many contacts from address-book entries in one JSON request and returns the whole
	 * parsed response rather than just the contacts. Each entry becomes {"contact":{...}}.
	 * firstName and lastName are always included, email and phoneNumber only when selected, and
	 * wirelessCarrierId only when greater than 0.
	 */
	public ContactResponseEntity createContact(Vector<AddressBookContactEntity> contactEntityVec) throws SpotException{
		
		Vector<ErrorEntity> errorEntities = null;
		Vector<ContactEntity> contactVec = null;
		
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		// A null or empty vector is rejected before the path is built, so no request is made
		// without a body.
		if(contactEntityVec == null || contactEntityVec.size() == 0)
			throw new SpotException(1024,null,"Parameter not valid",null);

		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/contact"; 
		JSONArray requestEntity = null;
		
		  
		try{
				for(int index =0; index < contactEntityVec.size() ; index ++){
				 
					AddressBookContactEntity contactEntity = contactEntityVec.get(index);
					
					
					JSONObject messageObject = new JSONObject();
					messageObject.put("firstName",contactEntity.getFirstName());
					messageObject.put("lastName",contactEntity.getLastName());
					if(contactEntity.getSelectedEmailAddress() != null)
						messageObject.put("email",contactEntity.getSelectedEmailAddress());
				
					if(contactEntity.getSelectedPhoneNumber() != null)
						messageObject.put("phoneNumber",contactEntity.getSelectedPhoneNumber());
					// Only values above 0 are sent, so a carrier ID of 0 is left out here, while
					// the single createContact sends it.
					if(contactEntity.getWirelessCarrierId() > 0)
						messageObject.put("wirelessCarrierId",contactEntity.getWirelessCarrierId());
				
					JSONObject finalObject = new JSONObject();
					finalObject.put("contact",messageObject);
					if(requestEntity == null)
						requestEntity = new JSONArray();
					
					requestEntity.put(finalObject);
				}
			} catch (JSONException e) {
					e.printStackTrace();
					throw new SpotException(1025,null,e.getMessage(),null);
			}
		
		if(requestEntity != null)
			HttpManager.getInstance().setRequestEntity(requestEntity);
		
		String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
				throw new SpotException(1025, null,e.getMessage(),null);

			}
		ContactResponseEntity contactResponseEntity = null;
		try {
			contactResponseEntity = new HttpResponseHandler().parseGetContacts(serverResponse);

			if(contactResponseEntity!=null){
				if(contactResponseEntity.isRequestFailed()){
					contactVec = contactResponseEntity.getContactResponseVec();
					errorEntities = contactResponseEntity.getErrorVec();
					if(errorEntities != null && errorEntities.size() >= 1){
						throw new SpotException(1028,errorEntities.get(0).getCode(),errorEntities.get(0).getErrorDesc(),errorEntities.get(0).getErrorText());
					}else{
						throw new SpotException(1028,null,"Request Failed",null);
					}
				}else{
					contactVec = contactResponseEntity.getContactResponseVec();
				}
			}
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
			
		}finally{
			// errorEntities is assigned only on the failure branch, and that branch always throws
			// after copying the first error's fields. Clearing it therefore never affects the
			// error list of a response returned to the caller.
			if(errorEntities != null)
				errorEntities.clear();
		}
		
		if(contactVec != null && contactVec.size() > 0){
			try {
			
				// Add contacts to database
				DatabaseManager.getInstance(mCallerActivity).m_UserContactTable.addUserContact(contactVec,false);
				
			} catch (SpotException e) {
				throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
			}
		}
		
		return contactResponseEntity;
	}	

	/**
	 * Loads one contact, or all contacts when contactId is -1, and stores the result. Only the -1
	 * call replaces the stored contacts; a single fetch passes false for removeOldEntries.
	 */
	public Vector<ContactEntity> getContact(int contactId) throws SpotException{

		Vector<ContactEntity> contactVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		String reqestURL;
		boolean removeOldEntries;
		// -1 fetches all contacts and replaces the stored ones.
		if(contactId == -1){
			 reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/contact"; 
			 removeOldEntries = true;
		}else{
			 reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/contact/" + contactId; 
			 removeOldEntries = false;
		}
			String serverResponse =null;
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
		try {
			contactVec = new HttpResponseHandler().parseGetSingleContact(serverResponse);
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		
		if(contactVec != null && contactVec.size() > 0){
			
				try {
					// Store the contact information in Local DB.
					DatabaseManager.getInstance(mCallerActivity).m_UserContactTable.addUserContact(contactVec,removeOldEntries);
					
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
		}
		
		return contactVec;
	}
	
	/**
	 * Posts the same [{"address":{"addressId":n}}] array as addAddressToContactGroup, but to the
	 * group path without "/address". Stores the returned addresses under the groupId argument. Its
	 * return type is void, so the parsed groups are not handed back.
	 */
	@Deprecated
	public void assignContactToContactGroup(int groupId, int[] addressId) throws SpotException{
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/group/"+groupId; 
		JSONArray requestEntity = null;
		
		try {
				// For addressId {5, 9} the body is
				// [{"address":{"addressId":5}},{"address":{"addressId":9}}]. An empty array leaves
				// requestEntity null, and no new body is set.
				for(int index =0; index < addressId.length ; index ++){
				
				JSONObject  addressIdObject = new JSONObject();
				addressIdObject.put("addressId",addressId[index]);
				
				JSONObject finalObject = new JSONObject();
				finalObject.put("address",addressIdObject);
				
				if(requestEntity == null)
					requestEntity = new JSONArray();
				
				requestEntity.put(finalObject);
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new SpotException(1025,null,e.getMessage(),null);
		}
		
		if(requestEntity !=null)
			HttpManager.getInstance().setRequestEntity(requestEntity);
		
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			Vector<GroupEntity> contactGroupVec = null;
			try {
				contactGroupVec = new HttpResponseHandler().parseAddressToContactGroupResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				if(contactGroupVec != null && contactGroupVec.size() > 0){
					
					for(GroupEntity entity : contactGroupVec){
						
						if(entity != null){
							try {
								if(entity.getAddress() != null && entity.getAddress().size() > 0){
									// Add address contact in database.
									DatabaseManager.getInstance(mCallerActivity).m_GroupAddressTable.addGroupAddress(groupId,entity.getAddress());
								}
							} catch (SpotException e) {
								throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
							}
						}
						
					}
				}
	}
	
	/**
	 * Updates a contact with request kind 1, then rebuilds its local row and refreshes every group
	 * it belongs to. Only non-null fields are sent, and the carrier goes out as
	 * "wirelessCarrierId" when it is zero or more.
	 */
	public Vector<ContactEntity> updateContact(String firstName, String lastName, String email, String phoneNumber, int phoneCarrierId, int contactId) throws SpotException{
		
		Vector<ContactEntity> contactVec = null;
		
		List<NameValuePair> nameValuePairs = null;
		try {
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() + "/contact/" + contactId; 

		nameValuePairs = new ArrayList<NameValuePair>(2);
		
		if(firstName != null)
			nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
		if(lastName != null)
			nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
		if(email != null)
			nameValuePairs.add(new BasicNameValuePair("email", email));
		if(phoneNumber != null)
			nameValuePairs.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		if(phoneCarrierId >= 0)
			nameValuePairs.add(new BasicNameValuePair("wirelessCarrierId", ""+phoneCarrierId));
		
		HttpManager.getInstance().setRequestEntity(nameValuePairs);
		String serverResponse =null;
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,1,true);
			
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);

			}
			
		try {
			contactVec = new HttpResponseHandler().parseGetSingleContact(serverResponse);
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		if(contactVec != null && contactVec.size() > 0){
			
				ContactEntity contactEntity = contactVec.get(0);
				
				// Delete an entity from the DB,
				try {
					// The row is deleted and then added again from the reply's fields rather than
					// updated in place. Either step failing becomes 1029 with code "DB-Err-101".
					DatabaseManager.getInstance(mCallerActivity).m_UserContactTable.deleteUserContact(Integer.parseInt(contactEntity.getContactId()));
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
				
				// Store the contact information in database.
				try {
					
					// Add a contact in the database.
					DatabaseManager.getInstance(mCallerActivity).m_UserContactTable.addUserContact(
							Integer.parseInt(contactEntity.getContactId()), 
							contactEntity.getfName(), 
							contactEntity.getlName(),
							contactEntity.getFromEmailAddressId(),
							contactEntity.getEmail(),
							contactEntity.getFromPhoneAddressId(),
							contactEntity.getPhoneNum(),
							contactEntity.getPhoneCarrierId(), 
							contactEntity.getPhoneCarrier());
					
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
					
				}
				
				// Each group ID is passed to getContactGroup, which makes its own request and
				// resyncs that group's addresses and device links. A contact in three groups costs
				// three extra requests, and any failure stops the loop and becomes 1029.
				Vector<GroupEntity> groupContact = contactEntity.getGroupContacts();
				
				if(groupContact != null && groupContact.size() > 0){
					for(GroupEntity groupEntity : groupContact){
						
						if(groupEntity != null){
							try {
								// Refresh the stored data of each group the contact belongs to.
								getContactGroup(groupEntity.getGroupId());
							} catch (SpotException e) {
								throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
							}
						}
					}
				}
			}
			
			return contactVec;
		} finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		}
	}	
	
	/**
	 * Deletes a contact with request kind 3. On the exact "Executed Successfully" reply it removes
	 * the contact row, its contact-to-group relations and each listed address from the
	 * group-address table. Unlike most methods here, failures are rethrown without printing a
	 * stack trace.
	 */
	public boolean removeContact(int contactId, int[] addressId) throws SpotException{
		

		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() + "/contact/" + contactId; 
		
		String serverResponse =null;
		
		try {
			
			serverResponse = HttpManager.getInstance().getServerData(reqestURL,3,true);
			
			boolean request_status;
			if(serverResponse != null && serverResponse.equals("Executed Successfully") ){
				
				request_status = true;
				try{
					DatabaseManager.getInstance(mCallerActivity).m_UserContactTable.deleteUserContact(contactId);
					DatabaseManager.getInstance(mCallerActivity).m_ContactToGroupRelation.deleteContactToGroupRelationDetail(contactId);
					// addressId must not be null. A null array throws NullPointerException here,
					// which the catch(Exception) below turns into 1025 after the server has
					// already confirmed the deletion.
					for(int index=0; index < addressId.length; index ++){
						int id=addressId[index];
						// Each address is removed with -1 as the group argument and the ID
						// converted to text, so 42 becomes "42".
						DatabaseManager.getInstance(mCallerActivity).m_GroupAddressTable.removeGroupAddresses(-1, ""+id);
					}
				}catch(SpotException e){
					
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
				
			}else{
				request_status = false;
			}
			
			return request_status;
		} catch (SpotException e) {
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

		}catch(Exception e){
			throw new SpotException(1025, null,e.getMessage(),null);
		}
	}
	
	/**
	 * Creates a user-level group with request kind 2 and stores only the first returned group's ID
	 * and name. groupName is sent only when non-null, and groupId when zero or more; so 0 is sent
	 * here, while addNewContactGroupToDevice would omit it.
	 */
	public Vector<GroupEntity> createContactGroup(String groupName,int groupId) throws SpotException{
		
		Vector<GroupEntity> contactGroupVec = null;
		List<NameValuePair> nameValuePairs = null;
		
		try {

		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/group";
		
		nameValuePairs = new ArrayList<NameValuePair>(2);
		if(groupName != null){
			nameValuePairs.add(new BasicNameValuePair("groupName", groupName));
		}
		
		if(groupId >= 0){
			nameValuePairs.add(new BasicNameValuePair("groupId", ""+ groupId));
		}
		
		HttpManager.getInstance().setRequestEntity(nameValuePairs);
		
		String serverResponse =null;
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
				
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);
				
			}
			
			
			try {
				contactGroupVec = new HttpResponseHandler().parseGetContactGroups(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
			if(contactGroupVec != null && contactGroupVec.size() > 0){
				
				// Only the first group of the reply is stored, under its own ID and name from the
				// response.
				GroupEntity groupEntity = contactGroupVec.get(0);
				try {
					// Add group in the database
					DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.addGroup(groupEntity.getGroupId(),groupEntity.getGroupName());
				
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
				
			}
			
			return contactGroupVec;
		} finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		}
	}	
	
	/**
	 * Loads one group and resyncs its stored addresses and device relations from the reply,
	 * returning the parsed list. updateContact calls it once for each group a contact belongs to.
	 */
	public Vector<GroupEntity> getContactGroup(int groupId) throws SpotException{

		Vector<GroupEntity> contactGroupVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/group/" + groupId;

		String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			
		try {
			contactGroupVec = new HttpResponseHandler().parseGetContactGroups(serverResponse);
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		
		if(contactGroupVec != null && contactGroupVec.size() > 0){
			
				// Only the first returned group is synced, and its rows are keyed by the groupId
				// argument, not by the ID in the reply.
				GroupEntity groupEntity = contactGroupVec.get(0);
				// Store the contact in the database.
				if(groupEntity != null){
					
					try {
						
							if(groupEntity.getAddress() != null && groupEntity.getAddress().size() > 0){
								
									DatabaseManager.getInstance(mCallerActivity).m_GroupAddressTable.addGroupAddress(groupId,groupEntity.getAddress());
									
							}else{  
							
								// When all contact delete from group. delete the address from group-address table.
								DatabaseManager.getInstance(mCallerActivity).m_GroupAddressTable.removeGroupAddresses(groupId, null);
								
							}

						// for deleting group to device relation.
						DatabaseManager.getInstance(mCallerActivity).m_GroupToDeviceRelationTable.deleteGroupToDeviceRelationDetail(groupId);
					
						// The relations for the group have just been deleted and are re-added only
						// from the reply, so a reply that lists no devices leaves the group with
						// none stored.
						if(groupEntity.getGroupDevices() != null && groupEntity.getGroupDevices().size() > 0){
							
							DatabaseManager.getInstance(mCallerActivity).m_GroupToDeviceRelationTable.addGroupToDeviceRelationDetail(new int[]{groupId},new String[][] {groupEntity.getGroupDevices().toArray(new String[groupEntity.getGroupDevices().size()])});
						}

					} catch (SpotException e) {
						throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
					}
				}
	
				
			}
			
			return contactGroupVec;
	}
	

	/**
	 * Lists the user's groups that are not on the connected communicator, passing its ID as
	 * excludeDevice, and replaces the stored group table with the result. Only the user ID is
	 * checked before the path is built.
	 */
	public Vector<GroupEntity> getContactGroupExcludingDevice() throws SpotException{
		
		Vector<GroupEntity> contactGroupVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/group?excludeDevice="+ CommunicatorInfo.getInstance().getCommunicatorID();

		String serverResponse =null;
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			
		try {
			contactGroupVec = new HttpResponseHandler().parseGetContactGroups(serverResponse);
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		
		if(contactGroupVec != null && contactGroupVec.size() > 0){
			
				// gId and gName are parallel: position i holds the ID and name of the i-th group,
				// and a null entry leaves 0 and null at its position.
				int gId[] = new int[contactGroupVec.size()];
				String gName[] = new String[contactGroupVec.size()];
				String sDeviceId[][] = new String[contactGroupVec.size()][];
				
				for(int index = 0 ; index < contactGroupVec.size(); index ++){
				GroupEntity groupEnt = contactGroupVec.elementAt(index);
					
				if(groupEnt != null){
					gId[index] = groupEnt.getGroupId();
					gName[index] = groupEnt.getGroupName();
				}
				
				Vector<String> deviceIds =  groupEnt.getGroupDevices();
				if(deviceIds != null && deviceIds.size() > 0){
					sDeviceId[index] = new String[deviceIds.size()];
					for(int deviceIndex = 0; deviceIndex < deviceIds.size(); deviceIndex ++){
						sDeviceId[index][deviceIndex] = deviceIds.get(deviceIndex);
					}
				}
			}
			try {
				// Replace the stored groups with the received ones.
				DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.deleteGroup(-1);
				// The add follows the delete with no transaction around them here, so a failed add
				// is reported as 1029 after the delete has already run.
				DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.addGroup(gId, gName);
				
			} catch (SpotException e) {
				throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
			}
			
			}
			
			return contactGroupVec;
}

	/**
	 * Deletes a user-level group with request kind 3. On the exact "Executed Successfully" reply
	 * it removes the group from the group table; otherwise it returns false and changes nothing
	 * locally.
	 */
	public boolean deleteContactGroup(int groupId) throws SpotException{
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/group/" + groupId;
		
		String serverResponse =null;
		
		try {
			
			serverResponse = HttpManager.getInstance().getServerData(reqestURL,3,true);
		
			boolean request_status;
			if(serverResponse != null && serverResponse.equals("Executed Successfully") ){
				
				request_status = true;
				try {
					DatabaseManager.getInstance(mCallerActivity).m_GroupInfoTable.deleteGroup(groupId);
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
				}
				
				
			}else{
				request_status = false;
			}
			
			return request_status;
		} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

		}catch(Exception e){
			e.printStackTrace();
			throw new SpotException(1025, null,e.getMessage(),null);
			}
	}
	
	/**
	 * Loads all of the user's preset messages and replaces the stored info table with their IDs
	 * and texts. The raw reply is also written to the Android log before parsing.
	 */
	public Vector<PreDefMessageEntity>  getPredefinedMessages() throws SpotException{

		Vector<PreDefMessageEntity> predefVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/predef"; 
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
				Log.i("Logic", "Server response for getPredefinedMessages---> " + serverResponse);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);
			}
			
			try {
				predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				if(predefVec != null && predefVec.size() > 0){

					int[] messageId = new int[predefVec.size()];
					String[] messageText = new String[predefVec.size()];
					
					for(int index = 0 ; index < predefVec.size(); index ++){
						PreDefMessageEntity msgEnt = predefVec.elementAt(index);
						if(msgEnt != null){
							messageId[index] = msgEnt.getMsgId();
							messageText[index] = msgEnt.getText();
						}
					}
					
					try {
						// Store the message information in DB
						
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.deleteAllPredefinedMessages();
						// The delete runs first, so after both calls the table holds exactly the
						// IDs and texts from this reply.
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.addPredefinedMessages(messageId, messageText);
						
					} catch (SpotException e) {
						throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
					}
					
				}
				return predefVec;
	}
	
	/**
	 * Same as getPredefinedMessages, but it excludes messages already on the connected
	 * communicator and adds results without clearing the table first. A database error is passed
	 * to SpotException(e) rather than mapped to 1029.
	 */
	public Vector<PreDefMessageEntity>  getPredefinedMessagesExcludingDevice() throws SpotException{

		Vector<PreDefMessageEntity> predefVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/predef?excludeDevice=" + CommunicatorInfo.getInstance().getCommunicatorID(); 
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);
			}
			
			try {
				predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				if(predefVec != null && predefVec.size() > 0){

					int[] messageId = new int[predefVec.size()];
					String[] messageText = new String[predefVec.size()];
					
					for(int index = 0 ; index < predefVec.size(); index ++){
						PreDefMessageEntity msgEnt = predefVec.elementAt(index);
						if(msgEnt != null){
							messageId[index] = msgEnt.getMsgId();
							messageText[index] = msgEnt.getText();
						}
					}
					
					try {
						// Store the message information in DB
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.addPredefinedMessages(messageId, messageText);
						
					} catch (SpotException e) {
						throw new SpotException(e);
					}

				}
				return predefVec;
	}
	
	/**
	 * Adds addresses to a user-level group by posting [{"address":{"addressId":n}}] entries.
	 * Stores each returned group's addresses under the groupId argument. Entities that are null or
	 * have no addresses are skipped.
	 */
	public Vector<GroupEntity>  addAddressToContactGroup(int groupId, int[] addressId) throws SpotException{
		
		Vector<GroupEntity> contactGroupVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/group/"+groupId+"/address"; 
		JSONArray requestEntity = null;
		
		try {
				for(int index =0; index < addressId.length ; index ++){
				
				JSONObject  addressIdObject = new JSONObject();
				addressIdObject.put("addressId",addressId[index]);
				
				JSONObject finalObject = new JSONObject();
				finalObject.put("address",addressIdObject);
				
				if(requestEntity == null)
					requestEntity = new JSONArray();
				
				requestEntity.put(finalObject);
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new SpotException(1025,null,e.getMessage(),null);
		}
		
		if(requestEntity !=null)
			HttpManager.getInstance().setRequestEntity(requestEntity);
		
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				contactGroupVec = new HttpResponseHandler().parseAddressToContactGroupResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
			
				if(contactGroupVec != null && contactGroupVec.size() > 0){
					
					// Store the address information in database.
					for(GroupEntity entity : contactGroupVec){
						
						if(entity != null){
							try {
								if(entity.getAddress() != null && entity.getAddress().size() > 0){
									// Add address contact in database.
									DatabaseManager.getInstance(mCallerActivity).m_GroupAddressTable.addGroupAddress(groupId,entity.getAddress());
								}
							} catch (SpotException e) {
								throw new SpotException(1029,"DB-Err-101","Exception in inserting element","Exception in inserting element");
							}
						}
						
					}
				}
				
					return contactGroupVec;
	}
	
	
	/**
	 * Deletes a user-level preset message with request kind 3 and, on the exact success reply,
	 * removes it from the info table. A database failure becomes 1029 with the underlying message
	 * and empty text, then is rewrapped as 1025 by the handler below.
	 */
	public boolean deletePredefinedMessage(int predefId) throws SpotException{
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/predef/"+ predefId; 
		
		String serverResponse =null;
		
		try {
			
			serverResponse = HttpManager.getInstance().getServerData(reqestURL,3,true);
		
			boolean request_status;
			if(serverResponse != null && serverResponse.equals("Executed Successfully") ){
				request_status = true;
				
				try {
					DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.deletePredefinedMessage(predefId);;
				} catch (SpotException e) {
					throw new SpotException(1029,"DB-Err-101",e.getMessage(),""); 
				}
				
			}else{
				request_status = false;
			}
			
			return request_status;
		} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

		}catch(Exception e){
			e.printStackTrace();
			throw new SpotException(1025, null,e.getMessage(),null);

		}
	}
	
	/**
	 * Fetches the user's addresses and returns them parsed. Unlike most fetches here, nothing is
	 * stored locally.
	 */
	public Vector<ContactAddresessEntity> getUserContactAddress() throws SpotException{
		
		Vector<ContactAddresessEntity> contactAddressVec = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/address"; 
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				contactAddressVec = new HttpResponseHandler().parseGetContactAddressResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				return contactAddressVec;
	}

	
	/**
	 * Removes addresses from a user-level group one request at a time and reports whether all of
	 * them succeeded. A communicator ID must be known. The start value is false for a null or
	 * empty array, so having nothing to remove returns false. For {"7","9"}, where 7 succeeds and
	 * 9 does not, the result is false, yet 7's local row is already removed.
	 */
	public boolean removeAddressfromContactGroup(int groupId, String[] addressId) throws SpotException{
		
		boolean requestCompleteStatus = addressId != null && addressId.length > 0;
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
		if(addressId != null){
			for(String ids : addressId){
				
				String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/group/" + groupId + "/address/" + ids; 
				
				String serverResponse =null;
				
				try {
					
					serverResponse = HttpManager.getInstance().getServerData(reqestURL,3,true);
					
					boolean request_status;
					if(serverResponse != null && serverResponse.equals("Executed Successfully") ){
						request_status = true;
						try {
							// The local row goes only after the server confirms. A database
							// failure here is rewrapped as 1025 by the handler below, which ends
							// the loop at this address.
							DatabaseManager.getInstance(mCallerActivity).m_GroupAddressTable.removeGroupAddresses(groupId, ids);
						} catch (SpotException e) {
							throw new SpotException(1029,"DB-Err-101","Exception in retrieving element","Exception in retrieving element");
						}
						
					}else{
						request_status = false;
					}
						// Once false, it stays false: later successes cannot undo an earlier
						// failure, but the loop still continues through the remaining addresses.
						requestCompleteStatus = requestCompleteStatus && request_status;
					
				} catch (SpotException e) {
						e.printStackTrace();
						throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

				}catch(Exception e){
						e.printStackTrace();
						throw new SpotException(1025, null,e.getMessage(),null);

				}
			}
		}
		
		return requestCompleteStatus;
	}
	
	/**
	 * Loads the public list of wireless carriers and stores a non-null result. No ID is required,
	 * and a database failure here is not mapped to 1029 but propagates as thrown.
	 */
	public Vector<WirelessCarrierEntity>  getWirelessCarrierResponse() throws SpotException{

		Vector<WirelessCarrierEntity> wirelessCarrierEntity = null;
		
		String reqestURL =  "/public/global/wirelessCarriers"; 
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				wirelessCarrierEntity = new HttpResponseHandler().parseGetWirelessCarrierResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				// Copy data in database
				
				if(wirelessCarrierEntity != null){
					DatabaseManager.getInstance(mCallerActivity).m_WirelessCarrierTable.addWirelessCarriers(wirelessCarrierEntity);
				}
				
				return wirelessCarrierEntity;
	}
	
	
	/**
	 * Reads the current firmware record for deviceId. Both the user ID and deviceId must be
	 * non-empty, and nothing is stored locally.
	 */
	public Vector<DeviceFirmwareResponseEntity>  getCurrentDeviceFirmwareVersionResponse(String deviceId) throws SpotException{

		Vector<DeviceFirmwareResponseEntity> deviceFirmwreInfo = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		if(deviceId == null || deviceId.length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);

		String reqestURL =  "/device/" + deviceId + "/firmware";
		
		String serverResponse =null;

			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				deviceFirmwreInfo = new HttpResponseHandler().parseGetCurrentDeviceFirmwareResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				return deviceFirmwreInfo;
	}
	
	/**
	 * Same checks and parser as the current-firmware call, but on the ".../firmware/latest" path.
	 */
	public Vector<DeviceFirmwareResponseEntity>  getLatestAvailableDeviceFirmwareVersionByIdResponse(String deviceId) throws SpotException{

		Vector<DeviceFirmwareResponseEntity> deviceFirmwreInfo = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		if(deviceId == null || deviceId.length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);

		String reqestURL =  "/device/" + deviceId + "/firmware/latest";
		
		String serverResponse =null;

			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				deviceFirmwreInfo = new HttpResponseHandler().parseGetCurrentDeviceFirmwareResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				return deviceFirmwreInfo;
	}
	
	/**
	 * Requests the latest firmware download for deviceId. The response is not read and the method
	 * returns null in every case, so success shows only as the absence of an exception.
	 */
	public String  getDownloadLatestDeviceFirmwareVersionResponse(String deviceId) throws SpotException{

		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		if(deviceId == null || deviceId.length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);

		String reqestURL =  "/device/" + deviceId + "/firmware/latest/download";

			try {
				
				HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
				return null;
	}
	
	/**
	 * Reports a firmware update attempt for deviceId as a form body with request kind 2. Each of
	 * firmwareVersion, attemptedDate and status is sent only when non-null, so three nulls send an
	 * empty parameter list.
	 */
	public Vector<DeviceFirmwareResponseEntity>  putUpdateDeviceFirmwareVersionResponse(String deviceId, String firmwareVersion, String attemptedDate, String status) throws SpotException{

		Vector<DeviceFirmwareResponseEntity> deviceFirmwreInfo = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		if(deviceId == null || deviceId.length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);

		String reqestURL =  "/device/" + deviceId + "/firmware"; 
		
		String serverResponse =null;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			if(firmwareVersion != null){
				nameValuePairs.add(new BasicNameValuePair("firmwareVersion",firmwareVersion));
			}
			if(attemptedDate != null){
				nameValuePairs.add(new BasicNameValuePair("attemptedDate", attemptedDate));
			}
			if(status != null){
				nameValuePairs.add(new BasicNameValuePair("status", status));
			}
			
			HttpManager.getInstance().setRequestEntity(nameValuePairs);
			
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,2,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				deviceFirmwreInfo = new HttpResponseHandler().parseGetCurrentDeviceFirmwareResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				return deviceFirmwreInfo;
	}
	
	/**
	 * Looks up the latest firmware for a device type through a public query parameter and reuses
	 * the firmware parser. The user ID is still required.
	 */
	public Vector<DeviceFirmwareResponseEntity>  getDeviceTypeLatestDeviceFirmwareVersionResponse(String deviceType) throws SpotException{

		Vector<DeviceFirmwareResponseEntity> deviceFirmwreInfo = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		if(deviceType == null || deviceType.length() == 0 )
			throw new SpotException(1024,null,"Device Type not found",null);

		String reqestURL =  "/public/global/firmware?deviceType="+deviceType;
		
		String serverResponse =null;

			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				deviceFirmwreInfo = new HttpResponseHandler().parseGetCurrentDeviceFirmwareResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				return deviceFirmwreInfo;
	}
	
	/**
	 * Reads one firmware record by firmwareId from the public path. The user ID is still required.
	 */
	public Vector<DeviceFirmwareResponseEntity>  getFirmwareVersionByFirmwareIDResponse(String firmwareId) throws SpotException{

		Vector<DeviceFirmwareResponseEntity> deviceFirmwreInfo = null;
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		if(firmwareId == null || firmwareId.length() == 0 )
			throw new SpotException(1024,null,"Firmware Id not found",null);

		String reqestURL =  "/public/global/firmware/" +firmwareId;
		
		String serverResponse =null;

			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			try {
				deviceFirmwreInfo = new HttpResponseHandler().parseGetCurrentDeviceFirmwareResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
				return deviceFirmwreInfo;
	}
	
	/**
	 * Requests the download for a firmware ID. Like the device download, it returns null in every
	 * case and signals failure only through SpotException.
	 */
	public String  getDownloadFirmwareVersionByFirmwareIdResponse(String firmwareId) throws SpotException{

		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);

		if(firmwareId == null || firmwareId.length() == 0 )
			throw new SpotException(1024,null,"Firmware Id not found",null);

		String reqestURL =  "/public/global/firmware/" +firmwareId + "/download";

			try {
				
				HttpManager.getInstance().getServerData(reqestURL,0,true);
				
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
				return null;
	}
	
	/**
	 * Loads the public country list, with false as the last request argument, and stores the
	 * parsed result in the ISD-code table. No user or device ID is required.
	 */
	public Vector<CountryISDCodeEntity> getCountries() throws SpotException{

		String reqestURL =  "/public/global/country";
		
		String serverResponse =null;

			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,false);
			
			} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());

			}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);

			}
			
			Vector<CountryISDCodeEntity> countryEntity = null;
			try {
				countryEntity = new HttpResponseHandler().parseGetCountriesResponse(serverResponse);
			} catch (JSONException e) {
				throw new SpotException(1028,null,e.getMessage(),null);
			}
			
			// Keep the country ISD codes in the database for later use.
			DatabaseManager.getInstance(mCallerActivity).m_CountriesISDCodeTable.addCountryISDCodes(countryEntity);
			
				return countryEntity;
	}

	/**
	 * Sends the delivery history of local messages with request kind 1 and writes the returned
	 * statuses back to the message table. The body has the shape {"messages":{"deviceTime":<now
	 * ms>,"message":[...]}}, with one element per MessageEntity in input order. Both request and
	 * reply are written to the delivery-confirmation log.
	 */
	public void syncMessageStatusHistory (Vector<MessageEntity> locationEntity)throws SpotException{
		
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
		String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/message-status.json"; 

		JSONArray requestEntity = null;
		JSONObject finalObject = null;
		
	
		try {
				
				for(int index = 0; index < locationEntity.size() ; index ++){
				
					MessageEntity messageEntity = locationEntity.get(index);
					
					JSONObject messageObject = new JSONObject();
					// The sent time goes out twice, as externalId and as sentTime. Statuses parsed
					// from such replies expose getExternalId, which
					// uploadMessageHighFidelityTrackingPoints uses to look up a tracking session.
					messageObject.put("externalId",messageEntity.getMsgSentTime());
					messageObject.put("latitude", messageEntity.getLatitude());
					messageObject.put("longitude",messageEntity.getLongitude());
					messageObject.put("type",messageEntity.getMessageType());
					messageObject.put("predefinedMessageNumber",messageEntity.getPredefinedMessageNo());
					messageObject.put("toDestinationNumber",messageEntity.getToDestinationNo());
					messageObject.put("socialDestinationNumber",messageEntity.getToSocialDestinationNo());
					messageObject.put("messageText",messageEntity.getMessageText());
					messageObject.put("sentTime",messageEntity.getMsgSentTime());
					messageObject.put("cancelTime",messageEntity.getCancelCheckInOrRefPtTime());
					
					if(requestEntity == null)
						requestEntity = new JSONArray();
					
					
					
					requestEntity.put(messageObject);
					
				}
				
				// Add message array to the JSON object.
				JSONObject messageObject = new JSONObject();
				messageObject.put("deviceTime",new Date().getTime());
				// For an empty vector requestEntity is still null, and org.json's put with a null
				// value removes the key, so the body then holds only deviceTime.
				messageObject.put("message",requestEntity);
						
				// Final JSON Object send to server.
				finalObject = new JSONObject();
				finalObject.put("messages",messageObject);
				
				SpotSDKLogger.getInstance().logForDeliveryConfirmation(Level.INFO,"====== REQUEST ======");
				SpotSDKLogger.getInstance().logForDeliveryConfirmation(Level.INFO,finalObject.toString());
				
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SpotException(1025,null,e.getMessage(),null);
		}
		
		
		if(finalObject !=null){
			HttpManager.getInstance().setRequestEntity(finalObject);
			Log.i("LOGIC TEST", "JSONObject: "+finalObject);
		}
		
		
		String serverResponse =null;
		
			try {
				
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,1,true);
				Log.i("LOGIC TEST", "sServerResponse: "+serverResponse);
				SpotSDKLogger.getInstance().logForDeliveryConfirmation(Level.INFO,"====== RESPONSE ======");
				SpotSDKLogger.getInstance().logForDeliveryConfirmation(Level.INFO,serverResponse);
				
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);
			}
			
				Vector<MessageStatusEntity> messageStatusEntity = null;
				HttpResponseHandler handler = new HttpResponseHandler();				
				try {
					messageStatusEntity = handler.parseSyncMessageStatusHistoryResponse(serverResponse);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new SpotException(1028,null,e.getMessage(),null);
				}
					
				
				if(messageStatusEntity != null ){
						// Delivery statuses are written only when parsing returned a list, and the
						// list is cleared afterwards.
						DatabaseManager.getInstance(mCallerActivity).m_MessageInfoTable.updateMessageDeliveryStatus(messageStatusEntity);
					}
			if(messageStatusEntity != null){
				messageStatusEntity .clear();
			}
		// Reached only when every step above finished without throwing, so a failed sync leaves
		// this flag as it was.
		SDKSharedData.getInstance().setDebuggerEnable(false);
	}
	
	/**
	 * Adds a new preset message directly to the connected communicator with request kind 1. It
	 * then replaces the stored message info with the reply and records each message's slot. Empty
	 * text throws 1024 before any request is made.
	 */
	public Vector<PreDefMessageEntity>  addNewPredefinedMessageToDevice(String newMessageText) throws SpotException{
		Vector<PreDefMessageEntity> predefVec = null;
		List<NameValuePair> nameValuePairs = null;
		try{
			if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
				throw new SpotException(1024,null,"Device Id not found",null);
		
			if(newMessageText == null || newMessageText.length() == 0)
				throw new SpotException(1024,null,"Predefined Message Text Should Not Be Empty",null);
		
			String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/predef" ; 
				
			String serverResponse =null;
				
				if(newMessageText != null){
					nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("text", "" + newMessageText));
				}
				HttpManager.getInstance().setRequestEntity(nameValuePairs);
					
				try {
						
					serverResponse = HttpManager.getInstance().getServerData(reqestURL,1,true);
					
				} catch (SpotException e) {
					e.printStackTrace();
					throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
						
				}catch(Exception e){
					e.printStackTrace();
					throw new SpotException(1025, null,e.getMessage(),null);
				}
				
			
					try {
						predefVec = new HttpResponseHandler().parsePreDefMsgs(serverResponse);
					} catch (JSONException e) {
						throw new SpotException(1028,null,e.getMessage(),null);
					}
			
					
					try {
						// The info table is cleared first, so it ends up holding exactly the
						// returned list; the slot table is only added to.
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.deleteAllPredefinedMessages();
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageInfoTable.addPredefinedMessages(predefVec);
						
						int[] messageId = new int[predefVec.size()];
						int[] messageIndex = new int[predefVec.size()];
						
						for(int index = 0 ; index < predefVec.size(); index ++){
							messageId[index] = predefVec.get(index).getMsgId();
							messageIndex[index] = predefVec.get(index).getIndex();
						}
						
						// Updated the message in database.
						DatabaseManager.getInstance(mCallerActivity).m_PredefinedMessageAddedInDeviceTable.addPredefinedMsgInDevice(messageId, messageIndex);;
						
					} catch (Exception e) {
						throw new SpotException(1029,null,e.getMessage(),null);
					}
		
		} finally{
			if(nameValuePairs != null)
				nameValuePairs.clear();
		}
			return predefVec;
	}
	
	// Upload Messages to server.
	public void uploadMessageHighFidelityTrackingPoints(Vector<MessageEntity> locationEntity,boolean isPassiveTracking) throws SpotException{
		
		// Uploads tracking points for the connected communicator and applies the returned delivery
		// statuses. Each point sends latitude, longitude and altitude, with accuracy, speed and
		// course fixed at 0.0. The batch is tagged PASSIVE or ACTIVE according to
		// isPassiveTracking. The database updates sit inside the request's try, so their failures
		// also surface as 1025.
		if(CommunicatorInfo.getInstance().getCommunicatorID() == null || CommunicatorInfo.getInstance().getCommunicatorID().length() == 0 )
			throw new SpotException(1024,null,"Device Id not found",null);
		
		String reqestURL =  "/device/" + CommunicatorInfo.getInstance().getCommunicatorID() +"/message-tracking.json"; 

		JSONArray requestEntity = null;
		JSONObject finalObject = null;
		
	
		try {
				
				for(int index = 0; index < locationEntity.size() ; index ++){
				
					MessageEntity messageEntity = locationEntity.get(index);
					
					JSONObject messageObject = new JSONObject();
					messageObject.put("externalId",messageEntity.getMsgSentTime());
					messageObject.put("latitude", messageEntity.getLatitude());
					messageObject.put("longitude",messageEntity.getLongitude());
					messageObject.put("altitude",messageEntity.getAltitude());
					messageObject.put("horizontalAccuracy",0.0); 
					messageObject.put("verticalAccuracy",0.0); 
					messageObject.put("speed",0.0);
					messageObject.put("course",0.0);
					messageObject.put("sentTime",messageEntity.getMsgSentTime());
						
					if(requestEntity == null)
						requestEntity = new JSONArray();
											
					requestEntity.put(messageObject);
					
				}
				
				// Add message array to the JSON object.
				JSONObject messageObject = new JSONObject();
				if(isPassiveTracking)
				{
					messageObject.put("trackingType","PASSIVE");
				}
				else
				{
					messageObject.put("trackingType","ACTIVE");
				}
				messageObject.put("message",requestEntity);
						
				// Final JSON Object send to server.
				finalObject = new JSONObject();
				finalObject.put("messages",messageObject);
				
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SpotException(1025,null,e.getMessage(),null);
		}
		
		if(finalObject !=null){
			HttpManager.getInstance().setRequestEntity(finalObject);
			Log.i("LOGIC TEST", "JSONObject: "+finalObject);
		}
		
		Vector<MessageStatusEntity> messageStatusEntity = null;
		
			try {
				
				String serverResponse = HttpManager.getInstance().getServerData(reqestURL,1,true);
				
				HttpResponseHandler handler = new HttpResponseHandler();				
				try {
					// A reply that fails to parse is only printed. messageStatusEntity then stays
					// null, and both database steps are skipped without an error.
					messageStatusEntity = handler.parseSyncMessageStatusHistoryResponse(serverResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				if(messageStatusEntity != null ){
					// The session is found from the first status's externalId alone, so the whole
					// batch is treated as one tracking session. For passive uploads, that
					// session's type is set to 3 before the delivery statuses are written.
					long sessionID = DatabaseManager.getInstance(mCallerActivity).m_MessageInfoTable.retrieveTrackSessionId(messageStatusEntity.get(0).getExternalId());
					if(isPassiveTracking)
					{
						// Passive points change the type of the tracking session.
						DatabaseManager.getInstance(mCallerActivity).m_TrackingSessionInfoTable.updateTrackingSessionType(sessionID,3);
					}
						DatabaseManager.getInstance(mCallerActivity).m_MessageInfoTable.updateMessageDeliveryStatus(messageStatusEntity);
				}
				
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);
			}
			
			if(messageStatusEntity != null){
				messageStatusEntity .clear();
			}
	}
	
		/**
		 * Asks whether the user may download tile tileNumber and returns the parsed boolean. For
		 * tileNumber 42 the path is "/user/<id>/tile-download/42.json". A request failure throws
		 * 1025 and an unparsable reply throws 1028, so false comes only from a parsed reply.
		 */
		public boolean isMessageTilesAuthorized(long tileNumber) throws SpotException{
		
		if(SDKSharedData.getInstance().getUserId() == null || SDKSharedData.getInstance().getUserId().length() == 0 )
			throw new SpotException(1024,null,"User Id not found",null);
		
		String reqestURL =  "/user/" + SDKSharedData.getInstance().getUserId() +"/tile-download/"+ tileNumber +".json"; 

		String serverResponse =null;
	
			try {
				serverResponse = HttpManager.getInstance().getServerData(reqestURL,0,true);
			} catch (SpotException e) {
				e.printStackTrace();
				throw new SpotException(1025,e.getErrorCode(),e.getMessage(),e.getErrorText());
			}catch(Exception e){
				e.printStackTrace();
				throw new SpotException(1025,null,e.getMessage(),null);
			}
			
		boolean isMsgTileCheck = false;
		try {
			isMsgTileCheck = new HttpResponseHandler().parseMessageTilesAuthorizedResponse(serverResponse);
		} catch (JSONException e) {
			throw new SpotException(1028,null,e.getMessage(),null);
		}
		return isMsgTileCheck;
	}
	
}
