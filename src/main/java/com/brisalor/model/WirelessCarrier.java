/*
 * Builds wireless carrier models from a response nested three levels deep:
 * "wirelessCarriersResponse", then "wirelessCarriers", then the "wirelessCarrier" array. Each
 * element sets the carrier's numeric id, name, SMS email domain and country code. Only elements
 * that hydrate are kept in the returned list.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WirelessCarrier extends BaseModel {

	private static final String TAG = "WIRELESS_CARRIER";
	
	private String _name;
	private String _domain;
	private String _countryCode;
	
	public void setName(String name){
		_name = name;
	}
	public String getName(){
		return _name;
	}
	
	public void setSmsEmailDomain(String domain){
		_domain = domain;
	}
	public String getSmsEmailDomain(){
		return _domain;
	}
	
	public void setCountryCode(String countryCode){
		_countryCode = countryCode;
	}
	public String getCountryCode(){
		return _countryCode;
	}

	@Override
	public boolean hydrateFromJson(JSONObject object) {
		if(object == null)
			return false;
		try{
			
			if(object.has("carrierId"))
				setId(object.getInt("carrierId"));
			if(object.has("carrierName"))
				setName(object.getString("carrierName"));
			if(object.has("smsEmailDomain"))
				setSmsEmailDomain(object.getString("smsEmailDomain"));
			if(object.has("countryCode"))
				setCountryCode(object.getString("countryCode"));
			
			
			return true;
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void logAttributes(){
		Log.e(TAG, "" + getId());
		Log.e(TAG, "" + getName());
		Log.e(TAG, "" + getCountryCode());
		Log.e(TAG, "" + getSmsEmailDomain());
	}
	
	/**
	 * Returns null for a null response, a missing wrapper object at either level, a null array or
	 * any JSONException. An empty array gives an empty list.
	 */
	public static ArrayList<WirelessCarrier> carriersFromWirelessCarrierResponse(final JSONObject response){
		if(response == null)
			return null;
		
		ArrayList<WirelessCarrier> carriers = new ArrayList<WirelessCarrier>();
		
		try{
			final JSONObject wirelessCarriersResponse = response.getJSONObject("wirelessCarriersResponse");
			final JSONObject wirelessCarriersJson = wirelessCarriersResponse.getJSONObject("wirelessCarriers");
			final JSONArray jsoncarriers = Json.getArray(wirelessCarriersJson, "wirelessCarrier");
			if(jsoncarriers == null)
				return null;
			final int count = jsoncarriers.length();
			
			for(int i = 0; i < count; i++){
				JSONObject jcarrier = jsoncarriers.getJSONObject(i);
				WirelessCarrier carrier = new WirelessCarrier();
				// A carrier that fails to hydrate is left out, while the rest of the list is still
				// returned.
				if(carrier.hydrateFromJson(jcarrier))
					carriers.add(carrier);
			}
			
			
		}catch(JSONException e){
			return null;
		}
		
		
		
		
		return carriers;
	}
	
}
