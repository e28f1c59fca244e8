/*
 * Fills a list of contact groups for the user to pick from, with the loading done on a background
 * thread and the result shown on the main thread. In onCreate the contacts thread starts and fills
 * two parallel lists, either from a fixed resource array when the caller is the assist screen or
 * from the local group table. When that table is empty, the groups are fetched from the server and
 * the table is read again. When the thread ends, the updateListView handler binds the names to the
 * list view, and clicks go to the controller. onResume sets the checkin or help flags from the
 * intent action.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.SelectGroupActivityController;
import com.velretor.spotconnect.app.ui.databinder.SelectGroupDatabinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;

import java.util.ArrayList;
import java.util.Vector;

public class SelectGroupActivity extends BaseActivity implements InterfaceFactory.UpdateApplicationUI {
	public SelectGroupDatabinder mSelectGroupBinder;
	public ListView lv1;
	public RelativeLayout rlNoDataFound;
	/**
	 * Parallel to groupIndexList: entry i here is the display name for the group id at entry i
	 * there, so every add goes to both lists.
	 */
	ArrayList<String> groupNameList;
	public ArrayList<Integer> groupIndexList;
	public SelectGroupActivityController mSelectGroupActivityController;
	public boolean checkinFlag = false;
	public boolean helpmainflag = false;
	Resources res;
	String errorDescription, errorCode;
	int myPosition;
	String[] myArray;
	LayoutInflater mInflater;
	Utility utility;
	Handler handler;
	public LinearLayout progressbar_LL;
	SelectGroupActivity context = this;
	TextView tvTitle;
	String TAG = SelectGroupActivity.class.getSimpleName();
	/**
	 * 1 when the stored roadside feature data passes every check in assistFeatureValidation,
	 * otherwise 0; boatSideValidation below follows the same rule.
	 */
	public int roadSideValidation = 0;
	public int boatSideValidation = 0;

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there.
	 * Hiding the progress bar and setting a fresh adapter over groupNameList happens only after
	 * the loader thread has finished adding to the lists.
	 */
	Handler updateListView = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressbar_LL.setVisibility(View.GONE);
			mSelectGroupBinder = new SelectGroupDatabinder(SelectGroupActivity.this, groupNameList);
			lv1.setAdapter(mSelectGroupBinder);
		}

	};

	/**
	 * Picks the data source from the CALLING_CLASS extra. The signal to updateListView is sent
	 * last, so the adapter is built from the filled lists.
	 */
	Thread contacts = new Thread(new Runnable() {
		public void run() {

			if (getIntent().getStringExtra("CALLING_CLASS") != null && getIntent().getStringExtra("CALLING_CLASS").equals(AssistScreen.class.getSimpleName())) {
				getContactsForAssist();
			} else {
				getContactsFromDatabase();
			}

			updateListView.sendEmptyMessage(0);
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_group);
		SharedData.activity = SelectGroupActivity.this;

		tvTitle = (TextView) findViewById(R.id.selectGroup_TitleTextView);

		groupNameList = new ArrayList<String>();
		groupIndexList = new ArrayList<Integer>();

		utility = new Utility(SelectGroupActivity.this);

		progressbar_LL = (LinearLayout) findViewById(R.id.select_group_progressbar_ll);

		// The thread starts before lv1 and progressbar_LL are looked up. Its result is handled on
		// the main looper only after onCreate returns, and by then both views are assigned.
		contacts.start();
		progressbar_LL.setVisibility(View.VISIBLE);

		res = getResources();

		lv1 = (ListView) findViewById(R.id.ListViewForGroup);
		rlNoDataFound = (RelativeLayout) findViewById(R.id.select_group_relative_no_data_rl);

		mSelectGroupActivityController = new SelectGroupActivityController(SelectGroupActivity.this);
		lv1.setOnItemClickListener(mSelectGroupActivityController);
		context = this;

		registerReceiverForBroadCast();
	}

	/**
	 * Detaches the controller from the list so that rows ignore taps until
	 * enableOnitemClickListenerForList attaches it again.
	 */
	public void disableOnitemClickListenerForList() {
		lv1.setOnItemClickListener(null);
	}

	public void enableOnitemClickListenerForList() {
		lv1.setOnItemClickListener(mSelectGroupActivityController);
	}

	/**
	 * Adds exactly two groups from the resource array, reading names at indices 0 and 2 and ids at
	 * indices 1 and 3. The ids fall back to 12 and 13 when those entries are not integers. The
	 * array is recycled before the feature checks run.
	 */
	private void getContactsForAssist() {
		TypedArray assistGroups = getResources().obtainTypedArray(R.array.assistGroupsWithGroupID);

		groupNameList.add(assistGroups.getString(0));
		groupIndexList.add(assistGroups.getInt(1, 12));

		groupNameList.add(assistGroups.getString(2));
		groupIndexList.add(assistGroups.getInt(3, 13));
		assistGroups.recycle();

		assistFeatureValidation();

	}

	/**
	 * Each flag becomes 1 only if the end date and feature are non-null, the feature string
	 * matches, the status is VALID and the type is INCLUDED or SUBSCRIBED. For example, feature
	 * ROADSIDEASSIST, status VALID, type TRIAL gives 0. The end date is only checked for null,
	 * never compared.
	 */
	private void assistFeatureValidation() {
		String roadside_endEffDate = UserSharedPreference.getInstance(this).getFetureInfo("ROADSIDE_ASSIST_END_DATE");
		String roadside_feture = UserSharedPreference.getInstance(this).getFetureInfo("ROADSIDE_ASSIST_FETURE");
		String roadside_status = UserSharedPreference.getInstance(this).getFetureInfo("ROADSIDE_ASSIST_STATUS");
		String roadside_type = UserSharedPreference.getInstance(this).getFetureInfo("ROADSIDE_ASSIST_TYPE");

		String boatSide_endEffDate = UserSharedPreference.getInstance(this).getFetureInfo("BOAT_ASSIST_END_DATE");
		String boatSide_feture = UserSharedPreference.getInstance(this).getFetureInfo("BOAT_ASSIST_FETURE");
		String boatSide_status = UserSharedPreference.getInstance(this).getFetureInfo("BOAT_ASSIST_STATUS");
		String boatSide_type = UserSharedPreference.getInstance(this).getFetureInfo("BOAT_ASSIST_TYPE");

		// ROADSIDE FETURE VALIDATION
		if (roadside_endEffDate != null && roadside_feture != null) {
			if (roadside_feture.equals("ROADSIDEASSIST")) {
				if (roadside_status != null && roadside_status.equals("VALID")) {

					// Validate that either subscribed OR included type should be there.
					if (roadside_type != null && (roadside_type.equals("INCLUDED") || roadside_type.equals("SUBSCRIBED"))) {
						roadSideValidation = 1;
					} else {
						roadSideValidation = 0;
					}

				} else {
					roadSideValidation = 0;
				}
			} else {
				roadSideValidation = 0;
			}

		} else {
			roadSideValidation = 0;
		}

		// BOAT ASSIST FETURE VALIDATION
		if (boatSide_endEffDate != null && boatSide_feture != null) {
			if (boatSide_feture.equals("BOATASSIST")) {
				if (boatSide_status != null && boatSide_status.equals("VALID")) {

					// Validate that either subscribed OR included type should be there.
					if (boatSide_type != null && (boatSide_type.equals("INCLUDED") || boatSide_type.equals("SUBSCRIBED"))) {
						boatSideValidation = 1;
					} else {
						boatSideValidation = 0;
					}
				} else {
					boatSideValidation = 0;
				}
			} else {
				boatSideValidation = 0;
			}
		} else {
			boatSideValidation = 0;
		}
	}

	/*
	 * Function to get contacts group method
	 */
	private void getContactsFromDatabase() {
		
		Cursor deviceContactgroupData = null;
		try {
			deviceContactgroupData = DatabaseManager.getInstance(getApplicationContext()).m_GroupAddedInDeviceTable.getDeviceGroups();
			// A cursor that is null, closed or empty is treated alike: try the server when online,
			// otherwise queue the no-groups entry.
			if ((deviceContactgroupData != null) && (deviceContactgroupData.isClosed() == false) && (deviceContactgroupData.getCount() > 0)) {
				getDataAndPopulateToList(deviceContactgroupData);
			} else {
				if (utility.isInternetConnected()) {
					// A true result means the server call already handled the outcome, either by
					// reloading from the database or by queuing the no-data entry itself.
					if (!(getDeviceContactGroupFromServer())) {
						mHandlerDisplayNodataFoundLayout.sendEmptyMessage(0);
					}
				} else {
					mHandlerDisplayNodataFoundLayout.sendEmptyMessage(0);
				}
			}
		} catch (SpotException e) {
			e.printStackTrace();
			mHandlerDisplayNodataFoundLayout.sendEmptyMessage(0);
		} finally {
			// The cursor is closed here on every path, including after getDataAndPopulateToList
			// has read it.
			if (deviceContactgroupData != null) {
				deviceContactgroupData.close();
			}
		}
	}
    /*------------------------------------------------------------------------------------------------
     Function to get the groups names from the cursor object and populate into group names list
    *-------------------------------------------------------------------------------------------------*/
	void getDataAndPopulateToList(Cursor cur) {
		// The no-groups entry with id 0 always comes first, so the real groups start at position 1
		// in both lists.
		groupNameList.add(getResources().getString(R.string.no_groups));
		groupIndexList.add(0);

		// A cursor with no rows leaves only the no-groups entry; the do-while reads the first row
		// before advancing.
		if (cur.moveToFirst()) {
			int groupNameIndex = cur.getColumnIndex("groupName");
			int groupIndex = cur.getColumnIndex("groupIndex");
			String groupname;
			int groupId;
			do {
				groupname = cur.getString(groupNameIndex);
				groupId = cur.getInt(groupIndex);

				groupNameList.add(groupname);
				groupIndexList.add(groupId);

			} while (cur.moveToNext());

		}
	}

	/*------------------------------------------------------------------------------------------------
	Function  to get the group contacts from server, when device contact group not available in database.
	*-------------------------------------------------------------------------------------------------*/
	boolean getDeviceContactGroupFromServer() {
		
		try {
			// The returned groups are not used directly; on a non-empty result the database is read
			// again to fill the lists.
			Vector<DeviceGroupEntity> resultVec = CommunicationManager.getInstance(SelectGroupActivity.this, handler).getDeviceContactGroups();
			// A non-empty result reloads from the table, and that nested call can reach the server
			// again only if the table is still empty.
			if (resultVec != null && !resultVec.isEmpty()) {
				getContactsFromDatabase();
				return true;
			} else {
				return false;
			}
		} catch (SpotException e) {
			e.printStackTrace();
			mHandlerDisplayNodataFoundLayout.sendEmptyMessage(0);
		}
		// The no-data entry has already been queued above
		return true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = SelectGroupActivity.this;
		tvTitle.setText(context.getResources().getString(R.string.screen_title_select_group));

		// The flags are only ever set to true here, never cleared. A checkin action wins over a
		// help action, and any other action leaves both flags unchanged.
		if (getIntent().getAction() != null) {
			if (getIntent().getAction().equalsIgnoreCase(getResources().getString(R.string.action_select_group_screen_from_checkin_activity_btn_contctgroup))) {
				checkinFlag = true;
			} else {
				if (getIntent().getAction().equalsIgnoreCase(getResources().getString(R.string.action_select_group_screen_from_help_activity_btn_contctgroup))) {
					helpmainflag = true;
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cleanup();
	}

	private void cleanup() {
		// Only drops this reference. It does not stop a thread that is already running.
		contacts = null;
	}

	@Override
	public void UpdateApplication(Message msg) {

		// Either message code ends the screen at once; any other arg1 is ignored.
		if (msg.arg1 == 1542) {
			finish();
			return;
		}
		if (msg.arg1 == 1543) {
			finish();
			return;
		}

	}

	/**
	 * Adds only the no-groups entry with id 0 and does not show rlNoDataFound. Because it is
	 * posted from the loader thread before updateListView is signalled, and both handlers share
	 * the main looper, the entry is in place before the adapter is built.
	 */
	Handler mHandlerDisplayNodataFoundLayout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			groupNameList.add(getResources().getString(R.string.no_groups));
			groupIndexList.add(0);
		}
	};

}
