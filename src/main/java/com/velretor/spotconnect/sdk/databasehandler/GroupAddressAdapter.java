package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.request.AddressEntity;

import java.util.Iterator;
import java.util.Vector;

/**
 * Same open/close-per-call pattern, but constraint failures on delete and insert are swallowed
 * without even logging.
 */
public class GroupAddressAdapter implements DatabaseConstants.GroupAddressFields 
{

	/**
	 * Store the class name in a variable
	 */
	private final String TAG = GroupAddressAdapter.class.getSimpleName();

	/**
	 * debugger flag
	 */
	private final boolean DEBUG = SDKSharedData.getInstance()
			.isDebuggerEnable();

	/**
	 * Replaces the addresses of a group
	 *  
	 * @param groupId
	 * @param addressEntity
	 * @return the row id of the last inserted record
	 * @throws SpotException 
	 */
	public long addGroupAddress(int groupId, Vector<AddressEntity> addressEntity) throws SpotException
	{
		// Replaces all addresses of groupId with the given entities. A null vector throws
		// NullPointerException after the old addresses are already removed. An empty one leaves
		// the group with no addresses and returns 0.
		long lRowCreated = 0;
		DatabaseAdapter mDatabaseDriver=null;
		try{//** open DB connection
			mDatabaseDriver=new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDatabaseDriver.open();
			//** print data **//
			if(DEBUG)
			{
				Log.d(TAG,"addGroup : DB OPEN");
			}

			/** remove the old addresses of the group **/
			try{
				
				mDatabaseDriver.removeGroupAddressRecords(groupId);
				
			}
			catch(SQLiteConstraintException sqliteCException)
			{
			}
			catch(SQLException mSQLException)
			{
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			// An entity that fails a constraint is skipped, and the entities after it are still stored.
			try {
				
				Iterator<AddressEntity> adressIterator = addressEntity.iterator();

				
				while(adressIterator.hasNext())
				{
					AddressEntity address=adressIterator.next();
					
					// getGroupAddresses maps the addressText column back through
					// setPrimaryAddress, so the two must stay paired.
					try {
						lRowCreated = mDatabaseDriver.insertGroupAddressRecord(groupId, address.getAddressId(), address.getAddressType(), 
								                                               address.getPrimaryAddress(),address.getLabel(),address.getContactId());
					} catch(SQLiteConstraintException sqliteCException) {
					}
					

				}
			}catch(SQLiteConstraintException sqliteCException)
			{
			}
			catch(SQLException mSQLException)
			{
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");				
			}

		}finally{
			/** close the dBase **/
			if(mDatabaseDriver!=null)
			{
				/** close driver **/
				mDatabaseDriver.close();
				//** print data **//
				if(DEBUG)
				{
					Log.d(TAG,"addGroup : DB CLOSE");
				}
			}
		}
		return lRowCreated;
	}
	
/**
 * Returns one AddressEntity per stored row. The vector is empty, never null, when the group has no
 * addresses.
 */
public Vector<AddressEntity> getGroupAddresses(int groupId) throws SpotException
{	
	DatabaseAdapter mDatabaseDriver=null;
	Cursor mResultSet =null;
	Vector<AddressEntity> addressEntities = new Vector<AddressEntity>();
	try{
		//*** open DB Connection
		mDatabaseDriver=new DatabaseAdapter(DatabaseManager.mCallerContext);
		mDatabaseDriver.open();

		if(DEBUG)
		{
			Log.d(TAG,"addGroup : DB OPEN");
		}
		try{
			/** retrieve record for particular ID **/
			mResultSet = mDatabaseDriver.getGroupAddresses(groupId);
			/** move cursor to first element of ID **/
			if(mResultSet!=null && mResultSet.getCount()>0){
				mResultSet.moveToFirst();
				// Reached only when getCount() > 0, so the first read is on a valid row.
				do {
					String addressID =(mResultSet.getString(mResultSet.getColumnIndex("addressId")));
					String addressType =(mResultSet.getString(mResultSet.getColumnIndex("addressType")));
					String addressText =(mResultSet.getString(mResultSet.getColumnIndex("addressText")));
					String addressLable =(mResultSet.getString(mResultSet.getColumnIndex("addressLabel")));
					String contactid =(mResultSet.getString(mResultSet.getColumnIndex("contactId")));
					AddressEntity addressEntity = new AddressEntity();
					
					// ** set values to entity 
					addressEntity.setAddressId(addressID);
					addressEntity.setAddressType(addressType);
					addressEntity.setPrimaryAddress(addressText);
					addressEntity.setLabel(addressLable);
					addressEntity.setContactId(contactid);
					addressEntities.add(addressEntity);
					mResultSet.moveToNext();
				}	while(!mResultSet.isAfterLast());
			}
		}
		catch(SQLiteConstraintException sqliteCException)
		{
			sqliteCException.printStackTrace();
		}
		catch(SQLException mSQLException)
		{
			mSQLException.printStackTrace();
			/** throw SpotException if SQL Exception Occurs **/
			throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
		}
	}finally {
		// Closed in finally since every row is copied into an entity before returning.
		if(mResultSet!=null){
			mResultSet.close();
		}
		if(mDatabaseDriver!=null)
		{
			/** close driver **/
			mDatabaseDriver.close();

			if(DEBUG)
			{
				Log.d(TAG,"addGroup : DB CLOSE");
			}
		}
	}
	return addressEntities;

}

public int removeGroupAddresses(int groupId, String groupAddressId) throws SpotException 
{
	int iRowAffected = 0;
	DatabaseAdapter mDatabaseDriver=null;
	try{
		//** open DB connection
		mDatabaseDriver=new DatabaseAdapter(DatabaseManager.mCallerContext);
		mDatabaseDriver.open();
		
		if(DEBUG)
		{
			Log.d(TAG,"deleteAllGroups : DB OPEN");
		}

		try{

			// A null groupAddressId removes every address of the group; otherwise only the
			// matching one is removed. Returns the affected row count, or 0 if a constraint
			// failure is swallowed.
			if(groupAddressId == null){
				iRowAffected = mDatabaseDriver.removeGroupAddressRecords(groupId);
			}else {
				iRowAffected = mDatabaseDriver.removeGroupAddressRecordsUsingId(groupId, groupAddressId);
			}
		}catch(SQLiteConstraintException sqliteCException)
		{
		}
		catch(SQLException mSQLException)
		{
			mSQLException.printStackTrace();
			/** throw SpotException if SQL Exception Occurs **/
			throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
		}
	}finally{
		/** close the dBase **/
		if(mDatabaseDriver!=null)
		{
			/** close driver **/
			mDatabaseDriver.close();
			//** print data **//
			if(DEBUG)
			{
				Log.d(TAG,"deleteAllGroups : DB CLOSE");
			}
		}
	}
	return iRowAffected;
}

	

}
