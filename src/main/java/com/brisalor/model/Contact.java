/*
 * Models a contact with a first name, last name and list of addresses, filled from server JSON.
 * hydrateFromJson reads the names and contactId, then hydrates each address entry, single or
 * array, through Json.getArray and Address. contactsFromContactResponse unwraps contactsResponse
 * and collects the contacts that hydrate.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends BaseModel
{
	private String _firstname;
	private String _lastname;
	private ArrayList<Address> _addresses;
	
	private static final String TAG = "Contact";

	public Contact()
	{
		_addresses = new ArrayList<Address>();
	}
	
	public void setFirstname(String name){_firstname = name;}
	public String getFirstname(){return _firstname;}
	
	public void setLastname(String name){_lastname = name;}
	public String getLastname(){return _lastname;}
	
	/**
	 * contains relies on BaseModel.equals, so an address whose id matches one already held is
	 * skipped. Addresses without addressId all share INVALID_ID, so only the first of them is
	 * kept.
	 */
	public void addAddress(Address address)
	{
		if(!_addresses.contains(address))
		{
			_addresses.add(address);
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller alter this contact.
	 */
	public ArrayList<Address> getAddresses(){return _addresses;}
	
	public Address getAddress(int index)
	{
		return _addresses.get(index);
	}
	
	@Override
	public boolean hydrateFromJson(JSONObject object)
	{
		if(object == null) return false;
		
		try
		{
			
			if(object.has(Json.CONTACT_FIRSTNAME))
			{
				setFirstname(object.getString(Json.CONTACT_FIRSTNAME));
			}
			if(object.has(Json.CONTACT_LASTNAME))
			{
				setLastname(object.getString(Json.CONTACT_LASTNAME));
			}
			if(object.has(Json.CONTACT_ID))
			{
				setId(object.getInt(Json.CONTACT_ID));
			}
			
			// Addresses are appended to any already held, so hydrating the same contact twice does
			// not clear earlier ones; addAddress still skips duplicates by id.
			JSONArray jsonAddresses = Json.getArray(object, Json.CONTACT_ADDRESS);
			
			if(jsonAddresses != null)
			{
				int len = jsonAddresses.length();
				
				for(int i = 0; i < len; i++)
				{
					JSONObject jsonAddress = jsonAddresses.getJSONObject(i);
					
					Address address = new Address();
					
					if(address.hydrateFromJson(jsonAddress))
					{
						addAddress(address);
					}
				}
				
			}
			
			return true;
		} catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}
		
	}
	
	public void logAttributes()
	{
		Log.e(TAG, "" + getId());
		Log.e(TAG, "Firstname: " + getFirstname());
		Log.e(TAG, "Lastname: " + getLastname());
	}
	
	public static ArrayList<Contact> contactsFromContactResponse(JSONObject object)
	{
		if(object == null) return null;
		
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		
		try
		{
			// A missing contactsResponse throws and returns null, and a missing contact key also
			// gives null, not an empty list.
			JSONArray jsoncontacts = Json.getArray(object.getJSONObject(Json.CONTACTS_REPONSE), Json.CONTACT_OBJECT);
			
			if(jsoncontacts == null)
			{
				return null;
			}
		
			int len = jsoncontacts.length();
			
			for(int i = 0; i< len; i++)
			{
				Contact contact = new Contact();
				JSONObject jsonContact = jsoncontacts.getJSONObject(i);
				
				if(contact.hydrateFromJson(jsonContact))
				{
					contacts.add(contact);
				}
				
				
			}
			
			
		} catch (JSONException e)
		{
		
			return null;
		}
		
		return contacts;
	}
}
