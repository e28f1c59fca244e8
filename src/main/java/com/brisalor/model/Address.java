/*
 * Models one contact address (email, phone number with trunk prefix, wireless carrier, label, type
 * and free text) and builds it from server JSON. hydrateFromJson copies each field only when its
 * key is present and leaves the -1 or null defaults otherwise. It also splits a string phone
 * number into prefix and number. addressesFromResponse unwraps addressResponse, normalizes its
 * address entries with Json.getArray and keeps those that hydrate.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address extends BaseModel
{
	private String _email;
	/**
	 * -1 marks an unset number; the same sentinel is used for the carrier id, contact id and trunk
	 * prefix.
	 */
	private long _phoneNumber=-1;
	private String _wirelessCarrier;
	private int _carrierId=-1;
	private String _text;
	private int _contactId=-1;
	private String _label;
	private String _type;
	private int _trunkPrefix=-1;
	
	public Address()
	{
		
	}
	public void setEmail(String email){_email = email;}
	public String getEmail(){return _email;}
	
	public void setPhoneNumber(long phoneNumber){_phoneNumber = phoneNumber;}
	public long getPhoneNumber(){return _phoneNumber;}
	
	public void setTrunkPrefix(int code){_trunkPrefix = code;}
	public int getTrunkPrefix(){return _trunkPrefix;}
	
	public void setWirelessCarrier(String carrier){_wirelessCarrier = carrier;}
	public String getWirelessCarrier(){return _wirelessCarrier;}
	
	public void setWirelessCarrierId(int carrierId){_carrierId = carrierId;}
	public int getWirelessCarrierId(){return _carrierId;}
	
	public void setContactId(int id){_contactId = id;}
	public int getContactId(){return _contactId;}
	
	
	public void setLabel(String label){_label = label;}
	public String getLabel(){return _label;}

	public void setAddressText(String text){_text = text;}
	public String getAddressText(){return _text;}
	
	public void setType(String type){_type = type;}
	public String getType(){return _type;}
	
	
	@Override
	public boolean hydrateFromJson(JSONObject object)
	{
		if(object == null) return false;
		
		// A JSONException from any getter, such as a non-numeric addressId, makes this return
		// false, but fields set before the failure stay set.
		try
		{
			if(object.has(Json.ADDRESS_ID))
			{
				// This sets the BaseModel id that equals compares, so an address with no addressId
				// stays at INVALID_ID.
				setId(object.getInt(Json.ADDRESS_ID));
			}
			if(object.has(Json.CONTACT_ID))
			{
				setContactId(object.getInt(Json.CONTACT_ID));
			}
			if(object.has(Json.ADDRESS_EMAIL))
			{
				setEmail(object.getString(Json.ADDRESS_EMAIL));
			}
			if(object.has(Json.ADDRESS_PHONENUMBER))
			{
				Object phone = object.get(Json.ADDRESS_PHONENUMBER);
				if(phone instanceof String)
				{
					
					String phoneStr = (String)phone;
					// Spaces are removed first, so "+1-555 123 4567" becomes "+1-5551234567" and
					// parses to 5551234567 with prefix 1.
					if(phoneStr!=null){phoneStr = phoneStr.replace(" ", "");}
					
					if(phoneStr != null && phoneStr.startsWith("+1-"))
					{
						try
						{
							// Any other leftover dash or character makes parsing fail. The error
							// is only logged, the phone and prefix keep -1, and hydration still
							// returns true.
							setPhoneNumber(Long.parseLong(phoneStr.replace("+1-","")));
							setTrunkPrefix(1);
						}catch(Exception exc)
						{
							Log.e("BrisaLor " + Json.ADDRESS_PHONENUMBER, "Invalid phone number! " + phoneStr + " =" + exc.getMessage());
						}
					}
					else
					{
						// Other numbers are split on dashes, so "+44-2071234567" gives prefix 44
						// and number 2071234567; any parts after the second are ignored.
						String[] numberParts = phoneStr.split("-");
						//		Country Code varies by country
						//		Except USA (+1-) 
						int phoneIndex = 0;
						
						// Logs each part at error level; this loop does not affect the parsed
						// result.
						for(String str : numberParts)
						{
							Log.e("BrisaLor " + Json.ADDRESS_PHONENUMBER,  "Part " + phoneIndex + " " + str);
							phoneIndex++;
							
						}
						
						if(numberParts.length > 1)
						{
							try
							{
								// The number is set before the prefix, so if the prefix part fails
								// to parse, the number is kept and the prefix stays -1.
								setPhoneNumber(Long.parseLong(numberParts[1]));
								// substring(1) drops the first character of the prefix part,
								// whatever that character is.
								setTrunkPrefix(Integer.parseInt(numberParts[0].substring(1)));
							}catch(Exception exc)
							{
								Log.e("BrisaLor " + Json.ADDRESS_PHONENUMBER, "Invalid phone number! " + phoneStr + " =" + exc.getMessage());
							}
							
						}
						else
						{
						
							// A string with no dash, such as "2071234567", leaves the phone unset,
							// and hydration still succeeds.
							Log.e("BrisaLor " + Json.ADDRESS_PHONENUMBER, "Invalid phone number! " + phoneStr);
						
						}
					}
				}
				else // You have a phone as a number and you can't trunk etc
				{
					setPhoneNumber(object.getLong(Json.ADDRESS_PHONENUMBER));
				}
			}
			if(object.has(Json.ADDRESS_WIRELESS_CARRIER))
			{
				setWirelessCarrier(object.getString(Json.ADDRESS_WIRELESS_CARRIER));
			}
			if(object.has(Json.ADDRESS_WIRELESS_CARRIER_ID))
			{
				setWirelessCarrierId(object.getInt(Json.ADDRESS_WIRELESS_CARRIER_ID));
			}
			if(object.has(Json.ADDRESS_TEXT))
			{
				setAddressText(object.getString(Json.ADDRESS_TEXT));
			}
			if(object.has(Json.ADDRESS_LABEL))
			{
				setLabel(object.getString(Json.ADDRESS_LABEL));
			}
			if(object.has(Json.ADDRESS_TYPE))
			{
				setType(object.getString(Json.ADDRESS_TYPE));
			}
		} catch (JSONException e)
		{
			return false;
		}
		return true;
	}
	
	public static ArrayList<Address> addressesFromResponse(JSONObject object)
	{
		if(object == null) return null;
		
		ArrayList<Address> addresses = new ArrayList<Address>();
		
		try
		{
			// getJSONObject throws if addressResponse is missing, which makes this return null
			// rather than an empty list.
			JSONArray jsonAddresses = Json.getArray(object.getJSONObject(Json.ADDRESS_RESPONSE), Json.ADDRESS_OBJECT);
			
			if(jsonAddresses == null)
			{
				return null;
			}
			
			int len = jsonAddresses.length();
			
			for(int i = 0; i < len; i++)
			{
				JSONObject jsonAddress = jsonAddresses.getJSONObject(i);
				Address address = new Address();
				
				// Entries that fail hydration are dropped, but an entry that is not an object
				// throws and discards the whole list.
				if(address.hydrateFromJson(jsonAddress))
				{
					addresses.add(address);
				}
			}
			
		} catch (JSONException e)
		{
			return null;
		}
		return addresses;
	}
	
	
	
	
}
