/*
 * Base for the server-backed models: it holds an integer id that starts at INVALID_ID and makes
 * subclasses hydrate from JSON. Equality is defined by id alone, so any two models still at
 * INVALID_ID compare equal, even across subclasses.
 */
package com.brisalor.model;

import org.json.JSONObject;

public abstract class BaseModel
{
	public static final int INVALID_ID = -1;
	int _id;
	
	public BaseModel()
	{
		_id = INVALID_ID;
		setId(INVALID_ID);
	}
	
	public void setId(int id){_id = id;}
	public int getId(){return _id;}	
	
	public abstract boolean hydrateFromJson(JSONObject object);
	
	@Override
	public boolean equals(Object other)
	{
		boolean result = false;
		
		if(other instanceof BaseModel)
		{
			BaseModel otherObject = (BaseModel)other;
			result = (_id == otherObject.getId());
				
		}
		return result;
	}
	
	
	public String getDescription()
	{
		return "" + _id;
	}
}
