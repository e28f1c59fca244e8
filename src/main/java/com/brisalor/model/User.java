/*
 * Holds a user's profile read from a user response. Unlike the other models, hydrateFromJson takes
 * the whole response and unwraps "userResponse" and then "user" itself, so it must be given the
 * outer object. Each known key present in the inner object sets its field, and absent keys leave
 * fields untouched. The id and the password are never set from JSON here.
 */
package com.brisalor.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModel{

	private String _firstName;
	private String _lastName;
	private String _email;
	private String _username;
	private String _password;
	private String _country;
	private String _businessRegion;
	private String _businessUnit;
	private String _language;
	private String _timezone;
	/**
	 * Stays false until a "tilesAuthorized" key is read.
	 */
	private boolean _tilesAuthorized;
	
	private static final String TAG = "USER";
	
	public User(){
		
	}
	
	public void setLastName(String name){
		_lastName = name;
	}
	public String getLastName(){
		return _lastName;
	}
	
	public void setFirstName(String name){
		_firstName = name;
	}
	public String getFirstName(){
		return _firstName;
	}
	
	public void setEmail(String email){
		_email = email;
	}
	public String getEmail(){
		return _email;
	}
	
	public void setUserName(String name){
		_username = name;
	}
	public String getUserName(){
		return _username;
	}
	
	public void setPassword(String password){
		_password = password;
	}
	public String getPassword(){
		return _password;
	}
	
	public void setCountry(String country){
		_country = country;
	}
	public String getCountry(){
		return _country;
	}
	
	public void setBusinessRegion(String region){
		_businessRegion = region;
	}
	public String getBusinessRegion(){
		return _businessRegion;
	}
	
	public void setBusinessUnit(String unit){
		_businessUnit = unit;
	}
	public String getBusinessUnit(){
		return _businessUnit;
	}
	
	public void setLanguage(String language){
		_language = language;
	}
	public String getLanguage(){
		return _language;
	}
	
	public void setTimezone(String zone){
		_timezone = zone;
	}
	public String getTimezone(){
		return _timezone;
	}
	
	public void setTilesAuthorized(boolean authorized){
		_tilesAuthorized = authorized;
	}
	public boolean getTilesAuthorized(){
		return _tilesAuthorized;
	}
	
	@Override
	public boolean hydrateFromJson(final JSONObject responseJson) {
		if(responseJson == null)
			return false;
		try{
			final JSONObject userJson = responseJson.getJSONObject("userResponse").getJSONObject("user");
			
			if(userJson.has("lastName"))
				setLastName(userJson.getString("lastName"));
			
			if(userJson.has("firstName"))
				setFirstName(userJson.getString("firstName"));
			
			if(userJson.has("email"))
				setEmail(userJson.getString("email"));
			
			if(userJson.has("userName"))
				setUserName(userJson.getString("userName"));
			
			if(userJson.has("country"))
				setCountry(userJson.getString("country"));
			
			if(userJson.has("businessRegion"))
				setBusinessRegion(userJson.getString("businessRegion"));
			
			if(userJson.has("businessUnit"))
				setBusinessUnit(userJson.getString("businessUnit"));
			
			if(userJson.has("language"))
				setLanguage(userJson.getString("language"));
			
			if(userJson.has("timeZone"))
				setTimezone(userJson.getString("timeZone"));
			
			if(userJson.has("tilesAuthorized"))
				setTilesAuthorized(userJson.getBoolean("tilesAuthorized"));
			
		}catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Takes the same outer response as hydrateFromJson and returns its result, which is false for
	 * null.
	 */
	public boolean hydrateFromUserResponse(JSONObject responseJson){
		if(responseJson == null)
			return false;
		
		// hydrateFromJson unwraps userResponse/user itself
		return hydrateFromJson(responseJson);
	}
	
	/**
	 * Joins the first and last name with a space. An unset part appears as the text "null", so a
	 * first name "A" with no last name gives "A null".
	 */
	public String describe(){
		return getFirstName() + " " + getLastName();
	}
	
	public void logAttributes(){
		Log.e(TAG, "" + getId());
		Log.e(TAG, "" + getFirstName());
		Log.e(TAG, "" + getLastName());
		Log.e(TAG, "" + getEmail());
		Log.e(TAG, "" + getUserName());
		Log.e(TAG, "" + getCountry());
		Log.e(TAG, "" + getBusinessRegion());
		Log.e(TAG, "" + getBusinessUnit());
		Log.e(TAG, "" + getLanguage());
		Log.e(TAG, "" + getTimezone());
		Log.e(TAG, getTilesAuthorized() ? "TRUE" : "FALSE");
	}
	
}
