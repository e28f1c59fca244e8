/*
 * Builds predefined text messages from two kinds of response. The general list reads
 * "predefinedMessage" under "PredefMessagesResponse" and gives messages with no device attached.
 * The per-device list reads the same array under "devicePredefMessagesResponse" and records, in
 * the inherited device-index map, the slot each message holds on the given device.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredefinedMessage extends DeviceAssociate {

	private String _text;

	private static final String TAG = "PREDEFINED_MESSAGE";
	
	public void setText(String text){
		_text = text;
	}
	public String getText(){
		return _text;
	}
	
	
	@Override
	public boolean hydrateFromJson(JSONObject object) {
		if(object == null)
			return false;
		try{
			if(object.has("id"))
				setId(object.getInt("id"));
			
			if(object.has("text"))
				setText(object.getString("text"));
			
			
			return true;
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		
		return false;
	}
	
	public void logAttributes(){
		Log.e(TAG, "" + getId());
		Log.e(TAG, "" + getText());
		logIndices();
	}
	
	/**
	 * Returns null for a null response, a missing wrapper, a null array or any JSONException.
	 * Messages that fail to hydrate are skipped.
	 */
	public static ArrayList<PredefinedMessage> messagesFromPredefinedMessageReponse(final JSONObject response){
		if(response == null)
			return null;
		ArrayList<PredefinedMessage> messages = new ArrayList<PredefinedMessage>();
		
		try{
			final JSONObject responseObject = response.getJSONObject("PredefMessagesResponse");
			final JSONArray jsonMessages = Json.getArray(responseObject, "predefinedMessage");
            if(jsonMessages == null)
                return null;
			final int count = jsonMessages.length();
			for(int i = 0; i < count; i++){				
				JSONObject jsonmessage = jsonMessages.getJSONObject(i);
				PredefinedMessage message = new PredefinedMessage();
				if(message.hydrateFromJson(jsonmessage))
					messages.add(message);
			}
		}catch(JSONException e){
			return null;
		}
		
		return messages;
	}

    /**
     * deviceEsn becomes the device id key. For example, element {"id":7,"index":2} read for device
     * 1001 gives a message whose indexForDevice(1001) is 2. Elements without "index" are dropped.
     */
    public static ArrayList<PredefinedMessage> messagesFromDevicePredefinedMessageReponse(int deviceEsn, final JSONObject response){
        if(response == null)
            return null;

        ArrayList<PredefinedMessage> messages = new ArrayList<PredefinedMessage>();

        try{
            final JSONObject responseObject = response.getJSONObject("devicePredefMessagesResponse");
            final JSONArray array = Json.getArray(responseObject, "predefinedMessage");
            if(array == null)
                return null;
            final int count = array.length();
            for(int i = 0; i < count; i++){
                // make the model
                JSONObject obj = array.getJSONObject(i);
                PredefinedMessage message = new PredefinedMessage();
                if(message.hydrateFromJson(obj)){
                    // make sure there is an index
                    if(obj.has("index")){
						// Adding the message before reading the index does no harm: if getInt
						// throws, the catch returns null and the partly built list is discarded.
						messages.add(message);

                        // add the device
                        int index = obj.getInt("index");
						message.addDevice(deviceEsn, index);
					}
				}
            }
        }catch(JSONException e){
            return null;
        }

        return messages;
    }
	
	
}
