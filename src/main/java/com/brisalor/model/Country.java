/*
 * Turns a country list response into Country models. countriesFromCountryResponse unwraps the
 * "countryRepsonse" object, takes its "country" array and builds one Country per element, keeping
 * only those whose hydrateFromJson succeeds. Each model holds a name, a long and a short code, and
 * an integer trunk prefix.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country extends BaseModel{

	private static final String TAG = "COUNTRY";
	
	private String _name;
	private String _code;
	private String _shortCode;
	private int _trunk;
	
	public void setName(String name){
		_name = name;
	}
	public String getName(){
		return _name;
	}
	
	public void setCode(String code){
		_code = code;
	}
	public String getCode(){
		return _code;
	}
	
	public void setShortCode(String code){
		_shortCode = code;
	}
	public String getShortCode(){
		return _shortCode;
	}
	
	public void setTrunkPrefix(int prefix){
		_trunk = prefix;
	}
	public int getTrunkPrefix(){
		return _trunk;
	}
	
	@Override
	public boolean hydrateFromJson(JSONObject object) {
		try{
			
			if(object.has("trunkCode"))
				setTrunkPrefix(object.getInt("trunkCode"));
			if(object.has("countryName"))
				setName(object.getString("countryName"));
			if(object.has("countryCode"))
				setCode(object.getString("countryCode"));
			if(object.has("countryCodeShort"))
				setShortCode(object.getString("countryCodeShort"));
			return true;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	
	public void logAttributes(){
		Log.e(TAG, "" + getId());
		Log.e(TAG, "" + getName());
		Log.e(TAG, "" + getCode());
		Log.e(TAG, "" + getShortCode());
	}
	
	/**
	 * Returns null for a null response, a missing wrapper object, a null from Json.getArray or any
	 * JSONException. An empty array gives an empty list.
	 */
	public static ArrayList<Country> countriesFromCountryResponse(final JSONObject repsonse){
		if(repsonse == null)
			return null;
		
		ArrayList<Country> countries = new ArrayList<Country>();
		
		try{
			final JSONObject map = repsonse.getJSONObject("countryRepsonse");
			final JSONArray arr = Json.getArray(map, "country");
			if(arr == null) 
				return null;
			
			final int count = arr.length();
			
			for(int i = 0; i < count; i++){
				JSONObject obj = arr.getJSONObject(i);
				Country country = new Country();
				// An element that fails to hydrate is skipped rather than failing the whole list.
				if(country.hydrateFromJson(obj))
					countries.add(country);
			}
				
			
			
			
		}catch(JSONException e){
			return null;
		}
		
		
		return countries;
	}
}
