/*
 * Models one device together with two keyed collections: its social networks and its enabled
 * services ("features"). hydrateFromJson fills the scalar fields and turns the "deviceId" string
 * into the numeric id. It then builds a SocialNetwork for each "enabledSocialNetworks" element and
 * a Service for each "enabledFeatures" element, storing each by its name. isSocialNetworkEnabled
 * and isServiceEnabled look up those maps by name and report the entry's active or valid flag. Two
 * static factories read either a single device or a device array from the "deviceResponse"
 * wrapper.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device extends BaseModel{

	private static String TAG = "Device";
	
	private String _type;
	private String _name;
	private String _profileInUse;
	private String _socialUrl;
	
	// SOCIAL NETWORKS
	public class SocialNetwork{
		private String _name;
		private String _attemptDate;
		private boolean _active;
		
		public void logAttributes(){
            Log.e("SOCIAL NETWORK", "Name: " + getName() );
            Log.e("SOCIAL NETWORK", "AttemptDate: " + getAttemptDate() );
            Log.e("SOCIAL NETWORK", "Active: " + (isActive() ? "ACTIVE" : "NOT ACTIVE"));
        }
		
		public void setName(String name){
			_name = name;
		}
		public String getName(){
			return _name;
		}
		
		public void setActive(boolean active){
			_active = active;
		}
		public void setActive(String active){
			// Only the status text "ACTIVE", in any letter case, sets the flag. Any other value,
			// such as "inactive", clears it, and a null argument throws NullPointerException.
			_active = active.equalsIgnoreCase("ACTIVE");
		}
		public boolean isActive(){
			return _active;
		}
		
		public void setAttemptDate(String date){
			_attemptDate = date;
		}
		public String getAttemptDate(){
			return _attemptDate;
		}
		
		
		/**
		 * Returns false only when a getter throws JSONException, and the caller then drops this
		 * network.
		 */
		public boolean hydrateFromJson(JSONObject json){
			try{
				
				if(json.has("socialSite"))
					setName(json.getString("socialSite"));
				if(json.has("status"))
					setActive(json.getString("status"));
				if(json.has("lastAttemptDate"))
					setAttemptDate(json.getString("lastAttemptDate"));
				
				return true;
			}catch(JSONException e){
				// must return false
			}
			
			return false;
		}
	}
	/**
	 * Keyed by network name, so adding a second network with the same name replaces the first.
	 */
	private HashMap<String, SocialNetwork> _socialNetworks = new HashMap<String, SocialNetwork>();
	
	public void addSocialNetwork(SocialNetwork network){
		_socialNetworks.put(network.getName(), network);
	}
	/**
	 * An unknown name returns false, the same result as an inactive network.
	 */
	public boolean isSocialNetworkEnabled(String networkName){
		if(_socialNetworks.containsKey(networkName)){
			SocialNetwork network = _socialNetworks.get(networkName);
			return network.isActive();
			
		}else
			return false;
	}
	/**
	 * Returns the field itself, so a caller's changes alter this device's state.
	 */
	public HashMap<String, SocialNetwork> getSocialNetworks(){
		return _socialNetworks;
	}
	
	
	
	public class Service{
        private String _name;
        private String _type;
        private boolean _valid;
        private String _endDate;

        public void logAttributes(){
        	Log.e("Service", "Name: " + getName() );
            Log.e("Service", "End Date: " + getEndEffectiveDate() );
            Log.e("Service", "Type: " + getType());
            Log.e("Service", "Valid: " + (isValid() ? "VALID" : "NOT VALID"));
        }
       
        
        public void setName(String name){
        	_name = name;
        }
        public String getName(){
        	return _name;
        }
        
        public void setValid(String valid){
        	// Only "VALID", in any case, sets the flag. For example, "INVALID" or "expired" gives
        	// false.
        	_valid = valid.equalsIgnoreCase("VALID");
        }
        public void setValid(boolean valid){
        	_valid = valid;
        }
        public boolean isValid(){
        	return _valid;
        }
        
        public void setEndEffectiveDate(String date){
        	_endDate = date;
        }
        public String getEndEffectiveDate(){
        	return _endDate;
        }

        public void setType(String type){
        	_type = type;
        }
        public String getType(){
        	return _type;
        }
        
        /**
         * Reads "feature" as the name, which is also the key used by addService and
         * isServiceEnabled.
         */
        public boolean hydrateFromJson(JSONObject json){
        	try{
        		if(json.has("feature"))
        			setName(json.getString("feature"));
        		if(json.has("type"))
        			setType(json.getString("type"));
        		if(json.has("status"))
        			setValid(json.getString("status"));
        		if(json.has("endEffectiveDate"))
        			setEndEffectiveDate(json.getString("endEffectiveDate"));
        		
        		return true;
        	}catch(JSONException e){	
        		// we must return false;
        	}
        	
        	return false;
        }

    }
	
	/**
	 * Follows the same replace-on-duplicate-name rule as the social network map.
	 */
	private HashMap<String, Service> _services = new HashMap<String, Service>();
	
	public void addService(Service service){
		_services.put(service.getName(), service);
	}
	public boolean isServiceEnabled(String serviceName){
		if(_services.containsKey(serviceName)){
			Service service = _services.get(serviceName);
			return service.isValid();
		}else
			return false;
	}
	public HashMap<String, Service> getServices(){
		return _services;
	}
	
	
	public void setType(String type){
		_type = type;
	}
	public String getType(){
		return _type;
	}
	
	public void setName(String name){
		_name = name;
	}
	public String getName(){
		return _name;
	}
	
	public void setProfile(String profile){
		_profileInUse = profile;
	}
	public String getProfile(){
		return _profileInUse;
	}
	
	public void setSocialUrl(String url){
		_socialUrl = url;
	}
	public String getSocialUrl(){
		return _socialUrl;
	}
	
	
	public static String TRACK_SERVICE = "ALARMTRACK";
	public static String ROADSIDE_SERVICE = "ROADSIDEASSIST";
	public static String SEASIDE_SERVICE = "BOATASSIST";
	public static String FREEFORM_TEXT_SERVICE = "FREEFORMTEXT";
	
	public static String FACEBOOK_SETTING = "FACEBOOK";
	public static String TWITTER_SETTING = "TWITTER";
	

	@Override
	public boolean hydrateFromJson(JSONObject object) {
		if(object == null)
			return false;
		
		try{
			if(object.has("deviceId")){
                String deviceId = object.getString("deviceId");
				setId(parseDeviceString(deviceId));
            }
			
			if(object.has("deviceType"))
				setType(object.getString("deviceType"));
			
			if(object.has("socialURL"))
                setSocialUrl(object.getString("socialURL"));
			
            if(object.has("deviceName"))
                setName(object.getString("deviceName"));

            if(object.has("profileInUse"))
                setProfile(object.getString("profileInUse"));
        
            // A null array simply means no networks, and elements that fail to hydrate are
            // skipped.
            JSONArray jsonarr = Json.getArray(object, "enabledSocialNetworks");
            if(jsonarr != null){
	            int count = jsonarr.length();
	            for(int i = 0; i < count; i++){
	                JSONObject jobj = jsonarr.getJSONObject(i);
	                SocialNetwork network = new SocialNetwork();
	                if(network.hydrateFromJson(jobj))
	                	addSocialNetwork(network);
	            }
            }
            
            jsonarr = Json.getArray(object, "enabledFeatures");
            if(jsonarr != null){
	            int count = jsonarr.length();
	            for(int i = 0; i < count; i++){
	                JSONObject jobj = jsonarr.getJSONObject(i);
	                Service service = new Service();
	                if(service.hydrateFromJson(jobj))
	                	addService(service);
	            }
            }
            
        }catch(JSONException e){
        	return false;
        }
		
		return true;
	}
	
	
	public void logAttributes(){
		Log.e(TAG, "Name: " + getName());
		Log.e(TAG, "Type: " + getType());
		Log.e(TAG, "Profile: " + getProfile());
		Log.e(TAG, "SocialUrl: " + getSocialUrl());
		
		for(String key : _services.keySet()){
			_services.get(key).logAttributes();
		}
		
		for(String key : _socialNetworks.keySet()){
			_socialNetworks.get(key).logAttributes();
		}
	}
	
	
	/**
	 * Expects "deviceResponse" to hold a single "device" object. Returns null when the response is
	 * null, when either key is missing, or when hydration fails.
	 */
	public static Device deviceFromDeviceResponse(final JSONObject response){
		if(response == null)
			return null;
		
		Device device;
		
		try{
            JSONObject devicejson = response.getJSONObject("deviceResponse").getJSONObject("device");
            device = new Device();
            if(device.hydrateFromJson(devicejson))
                return device;
            
        }catch(JSONException e){
           return null; 
        }
		return null;
	}

	/**
	 * Uses the same wrapper but reads "device" as an array. Returns null for a null response, a
	 * null array or any JSONException. Otherwise it returns a list sized to the array that holds
	 * only the devices that hydrated.
	 */
	public static ArrayList<Device> devicesFromDeviceResponse(final JSONObject response){
		if(response == null)
			return null;
		try{
            JSONObject deviceResponse = response.getJSONObject("deviceResponse");
            JSONArray devices = Json.getArray(deviceResponse, "device");
            if(devices == null)
                return null;
            int count = devices.length();
            ArrayList<Device> devicelist = new ArrayList<Device>(count);
            for(int i = 0; i < count; i++){
                JSONObject obj = devices.getJSONObject(i);
                Device device = new Device();
                if(device.hydrateFromJson(obj))
                    devicelist.add(device);
            }
            return devicelist;
        }catch(JSONException e){
            
        }
        return null;
	}

	/**
	 * Drops the first two characters and parses the rest as a decimal int, so "XY42" gives 42. A
	 * string shorter than two characters throws StringIndexOutOfBoundsException, and a non-digit
	 * remainder throws NumberFormatException.
	 */
	public static int parseDeviceString(String deviceString){
		String deviceId = deviceString.substring(2);
		return Integer.parseInt(deviceId);
	}
	
}
