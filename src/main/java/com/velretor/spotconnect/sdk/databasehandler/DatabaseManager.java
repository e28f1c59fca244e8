/*
 * Holds one lazily created DatabaseManager that carries one adapter object for each table, plus
 * the Android Context the adapters use. getInstance creates and fills the manager on its first
 * call, then on every call stores the given context in the static mCallerContext. Adapters such as
 * ContactToGroupRelationTableAdapter read that field each time they open a DatabaseAdapter. The
 * context used is therefore always the one passed by the most recent getInstance caller.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.content.Context;
import android.util.Log;

import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public class DatabaseManager {

	/***************************************************************
	 * 
	 * 
	 * DatabaseManager- private variables
	 * 
	 * 
	 **************************************************************/

	private static DatabaseManager sDatabaseManagerObject = null;
	
	/**
	 * TAG and DEBUG are set once when the single instance is built, so later changes to the shared
	 * debug setting do not affect this manager's logging.
	 */
	private final String TAG = DatabaseManager.class.getSimpleName();
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();
	
	/**
	 * Protected static, so adapters in this package can read it; it stays null until getInstance
	 * is first called.
	 */
	protected static Context mCallerContext = null;
	
	 public PredefinedMsgTable m_PredefinedMsgTable = null;
     public MessageInfoTable m_MessageInfoTable = null;
     public UserContactTable m_UserContactTable = null;
     public UserInfoTable m_UserInfoTable = null;
     public GroupInfoTable m_GroupInfoTable = null;
     public GroupToDeviceRelationTable m_GroupToDeviceRelationTable = null;
     public GroupAddedInDeviceTable m_GroupAddedInDeviceTable = null;	
	 public GroupAddressTable m_GroupAddressTable = null;		
	 /**
	  * Declared with the adapter base type, while initDatabaseManager stores a DeviceInfoTable
	  * subclass instance in it; callers reach it through the adapter's methods.
	  */
	 public DeviceInfoTableAdapter m_DeviceInfoTable = null;
     public ContactToGroupRelationTable m_ContactToGroupRelation = null;	
	 public FavoriteMessageTable m_FavoriteMessageTable= null;
	 public TrackingSessionInfoTable m_TrackingSessionInfoTable= null;
	 public CountriesISDCodeTable m_CountriesISDCodeTable= null;
	 public WirelessCarrierTable m_WirelessCarrierTable= null;
	 public MapCacheInfoTable m_MapCacheInfoTable= null;
	 public MapTileInfoTable m_MapTileInfoTable = null;
	 public PredefinedMessageInfoTable m_PredefinedMessageInfoTable= null;
	 public PredefinedMsgAddedInDeviceTable m_PredefinedMessageAddedInDeviceTable= null;
	/***************************************************************
	 * 
	 * 
	 * DatabaseManager- public functions
	 * 
	 * 
	 **************************************************************/

	public static DatabaseManager getInstance(Context pCallerContext) {
		// The first call creates the object and fills all eighteen table fields; later calls skip
		// both steps and only replace mCallerContext.
		if (null == sDatabaseManagerObject)
		{
			sDatabaseManagerObject = new DatabaseManager();
			sDatabaseManagerObject.initDatabaseManager();
		}
		mCallerContext = pCallerContext;
		return sDatabaseManagerObject;
	}

	/***************************************************************
	 * DatabaseManager [constructor] function
	 * 
	 **************************************************************/
	private DatabaseManager() {
	
	}

	 /**
	  * Public and not guarded, so calling it again replaces every table object with a new one; the
	  * same eighteen fields that delocDatabaseManager clears are filled here.
	  */
	 public void initDatabaseManager() {
		if(DEBUG) Log.d(TAG, "Initializing All Database tables");
		m_PredefinedMsgTable = new PredefinedMsgTable(); 
		m_PredefinedMessageInfoTable= new PredefinedMessageInfoTable();
		m_PredefinedMessageAddedInDeviceTable= new PredefinedMsgAddedInDeviceTable();
		 m_MessageInfoTable = new MessageInfoTable();
	     m_UserContactTable = new UserContactTable();
	     m_UserInfoTable = new UserInfoTable();
	     m_GroupInfoTable = new GroupInfoTable();
	     m_GroupToDeviceRelationTable = new GroupToDeviceRelationTable();
	     m_GroupAddedInDeviceTable = new GroupAddedInDeviceTable();		
		 m_GroupAddressTable = new GroupAddressTable();				
		 m_DeviceInfoTable = new DeviceInfoTable();
	     m_ContactToGroupRelation = new ContactToGroupRelationTable();			
		 m_FavoriteMessageTable=new FavoriteMessageTable();
		 m_TrackingSessionInfoTable=new TrackingSessionInfoTable();
		 m_CountriesISDCodeTable=new CountriesISDCodeTable();
		 m_WirelessCarrierTable=new WirelessCarrierTable();
		 m_MapCacheInfoTable=new MapCacheInfoTable();
		 m_MapTileInfoTable=new MapTileInfoTable();
	}
	
	/**
	 * Only nulls the fields; sDatabaseManagerObject keeps pointing at this object, so getInstance
	 * afterwards returns a manager whose tables are null until initDatabaseManager runs again.
	 */
	public void delocDatabaseManager() {
		if(DEBUG) Log.d(TAG, "Deinitializing All Database tables");
		m_PredefinedMsgTable = null; 
		m_PredefinedMessageInfoTable=null;
		m_PredefinedMessageAddedInDeviceTable=null;
		 m_MessageInfoTable = null;
	     m_UserContactTable = null;
	     m_UserInfoTable = null;
	     m_GroupInfoTable = null;
	     m_GroupToDeviceRelationTable = null;
	     m_GroupAddedInDeviceTable = null;		
		 m_GroupAddressTable = null;				
		 m_DeviceInfoTable = null;
	     m_ContactToGroupRelation = null;			
		 m_FavoriteMessageTable=null;
		 m_TrackingSessionInfoTable=null;
		 m_CountriesISDCodeTable=null;
		 m_WirelessCarrierTable=null;
		 m_MapCacheInfoTable=null;
		 m_MapTileInfoTable=null;
	}

	/***************************************************************
	 * 
	 * 
	 * DatabaseManager- overriden functions
	 * 
	 * 
	 **************************************************************/
	@Override
	protected void finalize() throws Throwable {
		// Finalization runs only once the object is unreachable, which does not happen while
		// sDatabaseManagerObject refers to it.
		super.finalize();
		delocDatabaseManager();
	}
	
	/**
	 * These are inner (non-static) classes, so each instance needs an enclosing DatabaseManager;
	 * initDatabaseManager supplies this implicitly, while outside code would need the manager.new
	 * form.
	 */
	public class PredefinedMsgTable extends PredefinedMsgTableAdapter {

	}
	
	public class PredefinedMessageInfoTable extends PredefinedMessageInfoTableAdapter {

	}
	
	public class PredefinedMsgAddedInDeviceTable extends PredefinedMsgAddedInDeviceAdapter {

	}
	
	public class MessageInfoTable extends MsgInfoTableAdapter {

	}
	
	public class UserContactTable extends UserContactTableAdapter {

	}
	
	public class UserInfoTable extends UserInfoTableAdapter {

	}
	
	public class GroupInfoTable extends GroupInfoTableAdapter {

	}
	
	public class GroupToDeviceRelationTable extends GroupToDeviceRelationTableAdapter {

	}
	
	public class GroupAddedInDeviceTable extends GroupAddedInDeviceAdapter {

	}
	
	public class GroupAddressTable extends GroupAddressAdapter {

	}
	
	public class DeviceInfoTable extends DeviceInfoTableAdapter {

	}
	
	public class ContactToGroupRelationTable extends ContactToGroupRelationTableAdapter {

	}	
	
	public class FavoriteMessageTable extends FavoriteMessageAdapter {

	}	
	
	public class TrackingSessionInfoTable extends TrackingSessionInfoTableAdapter {

	}
	
	public class CountriesISDCodeTable extends GetCountriesTableAdapter {

	}
	
	public class WirelessCarrierTable extends GetWirelessCarriersTableAdapter {

	}
	
	public class MapCacheInfoTable extends MapCacheInfoTableAdapter {

	}
	
	public class MapTileInfoTable extends MapTileInfoTableAdapter {

}
}
