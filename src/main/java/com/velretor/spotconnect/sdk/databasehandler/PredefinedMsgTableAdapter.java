package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.PreDefMessageEntity;

import java.util.Vector;

/**
 * 
 * This is adapter class handles predefined Message table
 * 
 * 
 */
public abstract class PredefinedMsgTableAdapter implements DatabaseConstants.PredefinedMessageTableFields {
	
	private final String TAG = PredefinedMsgTableAdapter.class.getSimpleName(); 
	
	/**
	 * Read once when the instance is built, so changing the debug setting later does not affect
	 * logging from an existing instance.
	 */
	private final boolean D = SDKSharedData.getInstance().isDebuggerEnable();
	
	/**
	 * Add new predefined message
	 * 
	 * @param msgId Index of Data Message, column value
	 * @param msgText Message text
	 * @param msgIndex Index used to retrieve predefined message
	 * @return row id
	 * @throws SpotException
	 */
	public long addPredefinedMessage(int msgId, String msgText, int msgIndex) throws SpotException { 

		long rowId = 0;
		
		DatabaseAdapter mDatabaseAdapter = null;
		try {
			
			// Each call opens and closes its own adapter, so no connection is held between calls.
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "addPredefinedMessage : DB OPEN");
			
			rowId = mDatabaseAdapter.insertPredefinedMessageRecord(msgId, msgText, msgIndex);
			
		} catch (SQLiteConstraintException err) {
	        // The SQLiteConstraintException handler must stay ahead of the SQLException handler
	        // because it is a subclass. Reversing them does not compile. The cause is not
	        // attached, so callers only see code 1029 / SQL-ERR-101.
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed Due to Duplicate Error or Invalid data",
					"Duplicate Error in DB"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid data",
					"Invalid data"
					);
		} finally {
			// Runs on success and on every throw. After a return in the try block, the database is
			// closed before the caller gets the value.
			closeDB(mDatabaseAdapter, "addPredefinedMessage");
		}
		
		return rowId;
	}
	
	
	/**
	 * Add new predefined message in bulk
	 * 
	 * @param predefVec Vector holds PreDefMessageEntity Object
	 * @throws SpotException
	 */
	public void addPredefinedMessages(Vector<PreDefMessageEntity> predefVec) throws SpotException{
		
		// A null vector leaves the table untouched. An empty vector still reaches the flush below
		// and leaves the table empty.
		if(predefVec == null)
			return;
		
		DatabaseAdapter mDatabaseAdapter = null;
	
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "addPredefinedMessage : DB OPEN");
			
			// Flush the table
			mDatabaseAdapter.removePredefinedMessageRecord(-1);
			
			
			// Rows are inserted in vector order after the flush. A constraint failure part way
			// through ends the loop with SQL-ERR-101.
			for(int i = 0 ; i < predefVec.size() ; i++) {
				
				PreDefMessageEntity predefMsgEntity = predefVec.elementAt(i);
				
				mDatabaseAdapter.insertPredefinedMessageRecord(predefMsgEntity.getMsgId(), 
																predefMsgEntity.getText(), 
																predefMsgEntity.getIndex());
			}
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed Due to Duplicate Error or Invalid data",
					"Duplicate Error in DB"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid data",
					"Invalid data"
					);
		} finally {
			closeDB(mDatabaseAdapter, "addPredefinedMessage");
		}
	}
	
	
	/**
	 * Update existing predefined message
	 * 
	 * @param msgId Index of Data Message, column value
	 * @param msgText Message text
	 * @param msgIndex Index used to retrieve predefined message
	 * @return no. of record affected
	 * @throws SpotException
	 */
	public int updatePredefinedMessage(int msgId, String msgText, int msgIndex) 
															throws SpotException {
		
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "updatePredefinedMessage : DB OPEN");
			
			int iRowAffected = mDatabaseAdapter.updatePredefinedMessageRecord(msgId, msgText, msgIndex);
			
			if(D) Log.d(TAG, "updatePredefinedMessage : DB CLOSE");
			
			return iRowAffected;
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed Due to Duplicate Error or Invalid data",
					"Duplicate Error in DB"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid data",
					"Invalid data"
					);
		} finally {
			closeDB(mDatabaseAdapter, "updatePredefinedMessage");
		}
	}
	
	
	/**
	 * Close the database adapter if it was created
	 * 
	 * @param databaseAdapter adapter to close, may be null
	 * @param methodName name used in the debug log
	 */
	private void closeDB(DatabaseAdapter databaseAdapter, String methodName) {
		// The adapter is null when construction failed, so there is nothing to close then. An
		// adapter that failed in open() is still passed to close().
		if(databaseAdapter != null) {
			databaseAdapter.close();
			
			if(D) Log.d(TAG, methodName + " : DB CLOSE");
		}
	}
	
	
	/**
	 * Update existing predefined message in bulk
	 * 
	 * @param msgId Index of Data Message, column value
	 * @param msgText Message text
	 * @param msgIndex Index used to retrieve predefined message
	 * @return total no. of records affected
	 * @throws SpotException
	 */
	public int updatePredefinedMessage(int msgId[], String[] msgText, int[] msgIndex) 
															throws SpotException {
		
		int totalRecordsAffected = 0;
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "updatePredefinedMessage : DB OPEN");
			
			
			// The loop is bounded by msgId.length. msgText and msgIndex must be at least that
			// long, or an ArrayIndexOutOfBoundsException escapes uncaught; the database is still
			// closed in finally. For example, three ids matching 1, 0 and 1 rows return 2.
			for(int i = 0; i < msgId.length; i++)
				totalRecordsAffected += mDatabaseAdapter.updatePredefinedMessageRecord(msgId[i], 
																					   msgText[i],
																					   msgIndex[i] );
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed To Update or Invalid data",
					"Duplicate Error in DB"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid data",
					"Invalid data"
					);
		} finally {
			closeDB(mDatabaseAdapter, "updatePredefinedMessage");
		}
		
		return totalRecordsAffected;
	}
	
	
	/**
	 * Flush the table and update predefined messages in bulk
	 * 
	 * @param predefVec Vector holds PreDefMessageEntity Object
	 * @return total no. of records affected
	 * @throws SpotException
	 */
	public int updatePredefinedMessages(Vector<PreDefMessageEntity> predefVec) throws SpotException {
		
		int totalRecordsAffected = 0;
		
		// Unlike addPredefinedMessages, an empty vector returns 0 here without flushing the table.
		if(predefVec == null || predefVec.size() == 0)
			return totalRecordsAffected;
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "updatePredefinedMessage : DB OPEN");
			
			// Flush the table
			mDatabaseAdapter.removePredefinedMessageRecord(-1);
			
			for(int i = 0 ; i < predefVec.size() ; i++) {
				
				PreDefMessageEntity predefMsgEntity = predefVec.elementAt(i);
				
				// Each entity inserted after the flush adds one to the total.
				if(mDatabaseAdapter.insertPredefinedMessageRecord(predefMsgEntity.getMsgId(), 
																	predefMsgEntity.getText(), 
																	predefMsgEntity.getIndex()) != -1)
					totalRecordsAffected++;
			}
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed To Update or Invalid data",
					"Duplicate Error in DB"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid data",
					"Invalid data"
					);
		} finally {
			closeDB(mDatabaseAdapter, "updatePredefinedMessage");
		}
		
		return totalRecordsAffected;
	}	
	
	
	/**
	 * Delete predefined messages
	 * 
	 * @return no. of record affected
	 * @throws SpotException
	 */
	public int deleteAllPredefinedMessage() throws SpotException{
		
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "deleteAllPredefinedMessage : DB OPEN");
			
			// An argument of -1 selects every row, the same value the bulk methods use to flush
			// the table.
			int iRowAffected = mDatabaseAdapter.removePredefinedMessageRecord(-1);
			
			return iRowAffected;
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed To Delete the Row or Invalid Msg ID",
					"Duplicate Error in DB"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid Msg ID",
					"Invalid Msg ID"
					);
		} finally {
			closeDB(mDatabaseAdapter, "deleteAllPredefinedMessage");
		}
	}
	
	
	/**
	 * Delete predefined message
	 * 
	 * @param msgId Index of Data Message, column value
	 * @return no. of record affected
	 * @throws SpotException
	 */
	public int deletePredefinedMessage(int msgId) throws SpotException{
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "deletePredefinedMessage : DB OPEN");
			
			int iRowAffected = mDatabaseAdapter.removePredefinedMessageRecord(msgId);
			
			return iRowAffected;
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed to Delete or Invalid Msg ID",
					"Invalid Msg ID"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid Msg ID",
					"Invalid Msg ID"
					);
		} finally {
			closeDB(mDatabaseAdapter, "deletePredefinedMessage : msgId ");
		}
	}
	
	
	/**
	 * Delete predefined message in bulk
	 * 
	 * @param msgId Index of Data Message, column value
	 * @return total no. of records affected
	 * @throws SpotException
	 */
	public int deletePredefinedMessage(int[] msgId) throws SpotException{
		

		DatabaseAdapter mDatabaseAdapter = null;
		
		int totalRecordsAffected = 0;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "deletePredefinedMessage : DB OPEN");
			
			// Counts are summed per id. An empty array returns 0 but still opens and closes the
			// database.
			for(int index = 0; index < msgId.length; index ++) {
				totalRecordsAffected += mDatabaseAdapter.removePredefinedMessageRecord(msgId[index]);
			}
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed to Delete or Invalid Msg ID",
					"Invalid Msg ID"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid Msg ID",
					"Invalid Msg ID"
					);
		} finally {
			closeDB(mDatabaseAdapter, "deletePredefinedMessage : msgId[]");
		}
		
		return totalRecordsAffected;
	}
	
	
	/**
	 * 
	 * @return cursor containing messages
	 * @throws SpotException
	 */
	public Cursor retrieveAllPredefinedMessages() throws SpotException{
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "retrieveAllMessageInfo : DB OPEN");
			
			// An argument of -1 requests all records.
			Cursor cursor = mDatabaseAdapter.getPredefinedMessageRecords(-1);
			
			
			return cursor;
			
		} catch (SQLiteConstraintException err) {
			err.printStackTrace();
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed to Retrive All Predef Messages  or Invalid data",
					"Invalid MsgIDs"
					);
		} catch (SQLException err) {
			err.printStackTrace();
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Retrive All Predef Messages || Invalid MsgIDs",
					"Invalid MsgIDs"
					);
		} finally {
			closeDB(mDatabaseAdapter, "retrieveAllPredefinedMessages : ");
		}
	}
	
	
	/**
	 * Retrieve predefined message text
	 *  
	 * @param msgIndex Index used to retrieve predefined message
	 * @return retrieved predefined text, 'Null' otherwise
	 * @throws SpotException
	 */
	public String getPreDefinedMessageText(int msgIndex) throws SpotException {
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		Cursor cursor = null;
		String messageText = null;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "getPreDefinedMessageText : DB OPEN");
			
			cursor = mDatabaseAdapter.getPredefinedMessageRecords(msgIndex);
			
			if(D) Log.d(TAG, "getPreDefinedMessageText : AFT getPredefinedMessageRecords");
			
			// A null cursor or an empty result leaves messageText null, which is returned as "not
			// found". Only the first row is read.
			if(cursor != null && cursor.getCount() > 0){
				
				cursor.moveToFirst();
				
				if(D) Log.d(TAG, "getPreDefinedMessageText : AFT cursor.moveToFirst");
				
				if(D) Log.d(TAG, "getPreDefinedMessageText : cursor.getColumnCount |  " + cursor.getColumnCount());
				
				if(D) Log.d(TAG, "getPreDefinedMessageText : cursor.getCount |  " + cursor.getCount());
				
				// getColumnIndexOrThrow raises IllegalArgumentException if the "content" column is
				// absent. That exception is not one of the caught types, so it propagates
				// unchanged.
				messageText = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			}
			
			return messageText;
			
		} catch (SQLiteConstraintException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException Failed to Retrive or Invalid MsgID",
					"Invalid MsgID"
					);
		} catch (SQLException err) {
	        throw new SpotException(1029, 
					"SQL-ERR-101",
					"Status : SQLException: Invalid MsgID",
					"Invalid MsgID"
					);
		} finally {
			// The cursor is closed before the database it came from.
			if(cursor != null)
				cursor.close();
			
			closeDB(mDatabaseAdapter, "getPreDefinedMessageText :");
	   }
	}
	
	
	/**
	 * Retrieve predefined message key i.e message index
	 *  
	 * @param msgId Index of Data Message, column value
	 * @return retrieved predefined message index, 'Null' otherwise
	 * @throws SpotException
	 */
	public String getPreDefinedMessageKey(int msgId) throws SpotException {
		
		DatabaseAdapter mDatabaseAdapter = null;
		
		Cursor cursor = null;
		String messageKey = null;
		
		try {
			
			mDatabaseAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			
			mDatabaseAdapter.open();
			
			if(D) Log.d(TAG, "getPreDefinedMessageKey : DB OPEN");
			
			// Looked up by msgId, and the "predefinedIndex" column is returned as text.
			cursor = mDatabaseAdapter.getPredefinedMessageRecords(msgId);
			
			if(cursor != null && cursor.moveToFirst()){
				messageKey = cursor.getString(cursor.getColumnIndexOrThrow("predefinedIndex"));
			}
			
			return messageKey;
			
		} catch (SQLiteConstraintException err) {
			err.printStackTrace();
			throw new SpotException(1029, 
									"SQL-ERR-101",
									"Status : SQLException Failed to retrive index or Invalid msgId",
									"Invalid msgId"
					);
		} catch (SQLException err) {
			err.printStackTrace();
			throw new SpotException(1029, 
									"SQL-ERR-101",
									"Status : SQLException: Invalid msgId",
									"Invalid msgId"
					);
		} finally {
			if(cursor != null)
				cursor.close();
			
			closeDB(mDatabaseAdapter, "getPreDefinedMessageKey :");
	   }
	}
	
}
