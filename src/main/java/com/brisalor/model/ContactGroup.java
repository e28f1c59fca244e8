/*
 * Models a contact group with a name, its addresses and the devices it is linked to, each device
 * at an index, filled from server JSON. hydrateFromJson reads groupId and groupName and passes
 * each device entry to the inherited addDevice, using the result of Device.parseDeviceString and
 * the entry's groupIndex. It hydrates address entries the same way Contact does. Three static
 * factories unwrap the different response shapes: a single detail object, a list of groups, or a
 * device's groups where the requested device is added with each group's index.
 */
package com.brisalor.model;

import android.util.Log;

import com.brisalor.Web.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroup extends DeviceAssociate
{
	private String _name;
	private ArrayList<Address> _addresses;
	public static final String TAG = "CONTACT_GROUP";
	
	public ContactGroup()
	{
		_addresses = new ArrayList<Address>();
	}
	
	public void setName(String name){_name = name;}
	public String getName(){return _name;}
	
	
	/**
	 * Follows the same duplicate rule as Contact, comparing ids through BaseModel.equals.
	 */
	public void addAddress(Address Address)
	{
		if(!_addresses.contains(Address))
		{
			_addresses.add(Address);
		}
	}
	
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
			
			if(object.has(Json.CONTACT_GROUP_ID))
			{
				setId(object.getInt(Json.CONTACT_GROUP_ID));
			}
			if(object.has(Json.CONTACT_GROUP_NAME))
			{
				setName(object.getString(Json.CONTACT_GROUP_NAME));
			}
			JSONArray jsonDevices = Json.getArray(object, Json.CONTACT_GROUP_DEVICES);
			if(jsonDevices != null)
			{
				int len = jsonDevices.length();
				
				for(int i = 0; i < len; i++)
				{
					JSONObject jsonDevice = jsonDevices.getJSONObject(i);
					
					String strDevice = Json.CONTACT_GROUP_DEVICE_ID;
					String strIndex = Json.CONTACT_GROUP_DEVICE_INDEX;
					
					// Entries missing either deviceId or groupIndex are skipped silently, while a
					// non-numeric groupIndex throws and fails the whole hydration.
					if(jsonDevice.has(strIndex) && jsonDevice.has(strDevice))
					{
						String esnstring = jsonDevice.getString(strDevice);
						
						int index = jsonDevice.getInt(strIndex);
						
						addDevice(Device.parseDeviceString(esnstring),index);
					}
					
				}
				
			}

			
			// Addresses sit directly on the group under the address key, as either one object or
			// an array.
			JSONArray jsonAddresses = Json.getArray(object, Json.ADDRESS_OBJECT);
			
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
		Log.e(TAG, "Id: " + getId());
		Log.e(TAG, "Name: " + getName());
		
		logIndices();
	}
	
	
	public static ContactGroup groupFromContactGroupDetail(JSONObject object)
	{
		
		try
		{
			// Expects groupsResponse to hold a single group object. An array there, any missing
			// key, or a failed hydration all yield null.
			JSONObject groupsResponse = object.getJSONObject(Json.CONTACT_GROUPS_RESPONSE);

			JSONObject groupObj = groupsResponse.getJSONObject(Json.CONTACT_GROUP_OBJECT);
			ContactGroup group = new ContactGroup();
			if(group.hydrateFromJson(groupObj))
			{
				return group;
			}

		
		} catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	public static ArrayList<ContactGroup> groupsFromContactGroupResponse(JSONObject object)
	{
		if(object == null) return null;
		
		ArrayList<ContactGroup> groups = new ArrayList<ContactGroup>();
		
		try
		{
			JSONArray jsongroups = Json.getArray(object.getJSONObject(Json.CONTACT_GROUPS_RESPONSE), Json.CONTACT_GROUP_OBJECT);
		
			if(jsongroups == null)
			{
				return null;
			}
			int len = jsongroups.length();
			
			for(int i = 0; i< len; i++)
			{
				ContactGroup group = new ContactGroup();
				JSONObject jsonContact = jsongroups.getJSONObject(i);
				
				if(group.hydrateFromJson(jsonContact))
				{
					groups.add(group);
				}
				
				
			}
			
			
		} catch (JSONException e)
		{
		
			return null;
		}
		
		return groups;
	}
	
	public static ArrayList<ContactGroup> groupsFromDeviceGroupResponse(JSONObject object,int deviceEsn)
	{
		if(object == null) return null;
		
		ArrayList<ContactGroup> groups = new ArrayList<ContactGroup>();
		
		try
		{
			// Group entries come from deviceGroupsResponse, and each entry's own device list is
			// hydrated as usual before the caller's device is added.
			JSONArray jsongroups = Json.getArray(object.getJSONObject(Json.DEVICE_GROUPS_RESPONSE), Json.DEVICE_GROUP);
			
			if(jsongroups == null)
			{
				return null;
			}
			int len = jsongroups.length();
			
			
			for(int i = 0; i< len; i++)
			{
				ContactGroup group = new ContactGroup();
				JSONObject jsonDevice = jsongroups.getJSONObject(i);
				
				if(group.hydrateFromJson(jsonDevice))
				{
					// Groups whose entry lacks index are dropped even when they hydrated
					// successfully.
					if(jsonDevice.has(Json.DEVICE_GROUP_INDEX))
					{
						groups.add(group);
						
						// For example, index 2 is passed with deviceEsn to addDevice, alongside
						// any devices the entry itself listed.
						int index = jsonDevice.getInt(Json.DEVICE_GROUP_INDEX);
						
						// Adjust group Index
						group.addDevice(deviceEsn, index);
					}
					
				}
			}
			
			
		} catch (JSONException e)
		{
		
			return null;
		}
		
		return groups;
	}
	
}
