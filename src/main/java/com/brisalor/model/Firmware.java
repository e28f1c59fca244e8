/*
 * Builds firmware records from a response whose "deviceFirmwareResponse" entry is itself the
 * array, with no inner wrapper object to unwrap. Each element becomes a Firmware holding a major
 * and minor version, a device type and a location. Only elements that hydrate are kept.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Firmware extends BaseModel {

	private static final String TAG = "FIRMWARE";
	
	private int _major;
	private int _minor;
	private String _device;
	private String _location;
	
	/**
	 * -1 marks a version number that the JSON did not supply, since hydrateFromJson leaves absent
	 * keys untouched.
	 */
	public Firmware(){
		_major = -1;
		_minor = -1;
	}
	
	public void setMajor(int major){
		_major = major;
	}
	public int getMajor(){
		return _major;
	}
	
	public void setMinor(int minor){
		_minor = minor;
	}
	public int getMinor(){
		return _minor;
	}
	
	public void setDevice(String device){
		_device = device;
	}
	public String getDevice(){
		return _device;
	}
	
	public void setLocation(String location){
		_location = location;
	}
	public String getLocation(){
		return _location;
	}



	
	@Override
	public boolean hydrateFromJson(JSONObject object) {
		try{
			
			if(object.has("major"))
				setMajor(object.getInt("major"));
			
			if(object.has("minor"))
				setMinor(object.getInt("minor"));
			
			if(object.has("deviceType"))
				setDevice(object.getString("deviceType"));
			
			if(object.has("location"))
				setLocation(object.getString("location"));
			
			
			return true;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	
	public void logAttributes(){
		Log.e(TAG, "" + getMajor());
		Log.e(TAG, "" + getMinor());
		Log.e(TAG, "" + getDevice());
		Log.e(TAG, "" + getLocation());
	}
	
	/**
	 * Returns null for a null response, a null array or any JSONException, and an empty list for
	 * an empty array.
	 */
	public static ArrayList<Firmware> firmwareFromFirmwareResponse(final JSONObject response){
		if(response == null)
			return null;
		
		ArrayList<Firmware> firmwares = new ArrayList<Firmware>();
		
		try{
			final JSONArray arr = Json.getArray(response, "deviceFirmwareResponse");
			if(arr == null)
				return null;
			final int count = arr.length();
			for(int i = 0; i < count; i++){
				JSONObject obj = arr.getJSONObject(i);
				Firmware firmware = new Firmware();
				if(firmware.hydrateFromJson(obj))
					firmwares.add(firmware);
			}
		}catch(JSONException e){
			return null;
		}
		return firmwares;
	}
	
}
