/*
 * Shows the offline map caches reported by MapCacher and lets the user trim the on-disk tile cache
 * to match the tile table. onCreate builds the views, wires the list and three buttons to one
 * OfflineMapsController, and starts a background thread that fills mSavedMapData; mHandler then
 * shows either the list or the empty view on the UI thread. The options menu item runs
 * clearExtraMapTiles on another thread, which walks the cache directory one level at a time, asks
 * the database which names to keep and deletes the rest unless a query failed. The back key leaves
 * delete mode before it finishes the activity.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.controller.OfflineMapsController;
import com.velretor.spotconnect.app.ui.databinder.OfflineMapsDataBinder;
import com.velretor.spotconnect.app.util.MapCacher;
import com.velretor.spotconnect.app.util.OfflineMapModel;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

import java.io.File;
import java.util.ArrayList;

public class OfflineMapsActivity extends Activity {

	String                    TAG               = OfflineMapsActivity.class.getSimpleName();

	private CustomProgressDialog progressDialog;

	public Button             editButton, deleteButton, selectAllButton;
	private ListView          mSavedMapList;

	/**
	 * Filled in place by MapCacher on a worker thread, then handed to the adapter by reference, so
	 * the adapter shows whatever this list holds.
	 */
	public ArrayList<OfflineMapModel>  mSavedMapData;
	private OfflineMapsController      mOfflineMapsController;
	public  OfflineMapsDataBinder      mOfflineMapsDataBinder;
	public  MapCacher                  mMapCacher;

	/**
	 * Delete mode flag; while true, the back key resets the button row and rebuilds the adapter
	 * instead of closing the screen.
	 */
	public boolean isDeleteEnabled    = false;
	/**
	 * Restored to true whenever the back key leaves delete mode.
	 */
	public boolean isSelectAllEnabled = true;

	// Set when a tile table query fails during the cache cleanup; no file is deleted after that.
	private volatile boolean mTileQueryFailed = false;

	// --------------------------------------------------------------------------------
	// onCreate
	// --------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		// Created before getData runs, because the loader thread calls it straight away.
		mMapCacher       = new MapCacher (this);

		setContentView(R.layout.offline_maps);

		// The dialog stays up until mHandler receives the message from the loader thread started
		// by getData.
		showProgressDialog("Loading...");
		// initialize UI components
		initUI();
		getData();
	}

	// --------------------------------------------------------------------------------
	// onResume
	// --------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();

		// Published on every resume, so the shared reference points at the screen that is in
		// front.
		SharedData.activity = this;
		// Guards against a cleared cacher; normally onCreate has already set it.
		if (mMapCacher == null) {
			mMapCacher = new MapCacher(this);
		}		
	}

	// --------------------------------------------------------------------------------
	// initialize application UI components
	// --------------------------------------------------------------------------------
	private void initUI()
	{
		mSavedMapData   = new ArrayList<OfflineMapModel>();
		mSavedMapList   = (ListView)findViewById(R.id.offline_maps_lv);
		editButton      = (Button)findViewById(R.id.offline_maps_edit_btn);
		deleteButton    = (Button)findViewById(R.id.offline_maps_delete_btn);
		selectAllButton = (Button)findViewById(R.id.offline_maps_select_all_btn);
		
		// Controller

		mOfflineMapsController = new OfflineMapsController(this);

		// One controller instance handles list item clicks and all three button clicks.
		mSavedMapList.setOnItemClickListener(mOfflineMapsController);
		
		// Edit Button
		editButton.setEnabled(false);
		editButton.setOnClickListener(mOfflineMapsController);

		// Delete button
		deleteButton.setOnClickListener(mOfflineMapsController);

		//Select all button
		selectAllButton.setOnClickListener(mOfflineMapsController);
	}

	// --------------------------------------------------------------------------------
	// Change UI
	// --------------------------------------------------------------------------------
	public void changeUI(boolean stat)
	{
		LinearLayout   offlineMapsDataLL  = (LinearLayout)findViewById(R.id.offline_maps_data_ll);
        RelativeLayout offlineMapsNoDatRL = (RelativeLayout)findViewById(R.id.offline_maps_no_data_found_rl);
		
		// True means no saved maps: the empty-state layout is shown and the data layout is
		// removed. False shows the list and enables Edit, which initUI left disabled.
		if (stat)
		{
			offlineMapsNoDatRL.setVisibility(View.VISIBLE);
			offlineMapsDataLL.setVisibility(View.GONE);
		} else
		{
			offlineMapsNoDatRL.setVisibility(View.GONE);
			offlineMapsDataLL.setVisibility(View.VISIBLE);
			editButton.setEnabled(true);
		}
	}

	// --------------------------------------------------------------------------------
	// Set Adapter
	// --------------------------------------------------------------------------------
	public void setAdapter()
	{
		// The binder is built once and wraps the shared mSavedMapData list; later calls only
		// reattach it, so the back key handler can redraw the list without a new binder.
		if (mOfflineMapsDataBinder == null) {
			mOfflineMapsDataBinder = new OfflineMapsDataBinder(this, mSavedMapData);
		}
		mSavedMapList.setAdapter(mOfflineMapsDataBinder);
	}

	// --------------------------------------------------------------------------------
	// Get offline maps data
	// --------------------------------------------------------------------------------
	public void getData()
	{
		// The cache scan runs off the UI thread; the empty message to mHandler is what moves the
		// result back onto the UI thread.
		new Thread (new Runnable()
		{
			@Override
			public void run()
			{
				mMapCacher.getMapCacheInfo(mSavedMapData);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	// --------------------------------------------------------------------------------
	// Show progress dialog.
	// --------------------------------------------------------------------------------
	public void showProgressDialog(String aTitle)
	{
		// Each call builds a new dialog and keeps only the latest one in progressDialog, which is
		// what setProgressMessage and dismissProgressDialog act on.
		progressDialog = null;

		progressDialog = new CustomProgressDialog(this);

		progressDialog.setMessage(aTitle);
		progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		progressDialog.show();
	}

	// --------------------------------------------------------------------------------
	// Set progress dialog message
	// --------------------------------------------------------------------------------
	public void setProgressMessage(String aMessage)
	{
		if(progressDialog != null)
		{
			progressDialog.setMessage(aMessage);
		}
	}

	// --------------------------------------------------------------------------------
	// Dismiss initiated progress dialog.
	// --------------------------------------------------------------------------------
	public void dismissProgressDialog()
	{
		// Safe to call before any dialog exists or after it has been dismissed.
		if(progressDialog!= null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	// --------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu)
	{
		// Item id 1 is the one onOptionsItemSelected sends to clearExtraMapTiles.
		aMenu.add(0, 1, 0, "Sync Memory");

		return super.onCreateOptionsMenu(aMenu);

	}

	// --------------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem)
	{
		switch(aItem.getItemId()) {
			case 1:
				clearExtraMapTiles();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(aItem);
	}

	// --------------------------------------------------------------------------------
	// Delete Extra tiles
	// --------------------------------------------------------------------------------

	private void clearExtraMapTiles()
	{
		showProgressDialog(getString(R.string.offline_clear_extra_cache_info));
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// Cleared at the start of each run so that a failure from an earlier run does not
				// block this one.
				mTileQueryFailed = false;
				// The cache is laid out as mapType/zoom/x/y.png.tile. Each level is checked
				// against the names the tile table keeps for its parent path. For example, a row
				// with map type 0, zoom 12, x 2048 and y 1360 keeps Mapnik/12/2048/1360.png.tile,
				// while a CycleMap directory with no rows is removed whole.
				File tilesDir = new File(MapCacher.MAP_CACHE_PATH);
				if (tilesDir.exists() && tilesDir.isDirectory()) {
					File[] mapTypesFile = tilesDir.listFiles();
					if (mapTypesFile != null && mapTypesFile.length > 0) {
						ArrayList<String> mapTypesList = new ArrayList<String>();
						// Level 0 with all filters at -1 asks for every map type in the table,
						// turned into directory names by getMapType.
						getMapTileInfoFromDb(mapTypesList, 0, -1, -1, -1);
						for (File mapTypeFile : mapTypesFile) {
							if (mapTypesList.contains(mapTypeFile.getName())) {
								// Only names found in mapTypesList reach this point, so
								// getMapTypeId below returns 0 to 4 here and never -1.
								if (mapTypeFile.isDirectory()) {
									File[] mapZoomLevels = mapTypeFile
											.listFiles();

									if (mapZoomLevels != null) {

										ArrayList<String> zoomLevelList = new ArrayList<String>();
										getMapTileInfoFromDb(zoomLevelList, 1,
												getMapTypeId(mapTypeFile
														.getName()), -1, -1);

										for (File mapZoomLevelFile : mapZoomLevels) {
											if (zoomLevelList
													.contains(mapZoomLevelFile
															.getName())) {
												if (mapZoomLevelFile
														.isDirectory()) {
													File[] xDirectories = mapZoomLevelFile
															.listFiles();
													if (xDirectories != null) {
														ArrayList<String> xCoordinateList = new ArrayList<String>();
														// Level 2 lists the x columns stored for this map
														// type and zoom; the directory names are parsed as
														// the zoom filter.
														getMapTileInfoFromDb(
																xCoordinateList,
																2,
																getMapTypeId(mapTypeFile
																		.getName()),
																Integer.parseInt(mapZoomLevelFile
																		.getName()),
																-1);
														for (File xDirectory : xDirectories) {
															if (xCoordinateList
																	.contains(xDirectory
																			.getName())) {
																if (xDirectory
																		.isDirectory()) {
																	File[] yDirectories = xDirectory
																			.listFiles();
																	if (yDirectories != null) {
																		ArrayList<String> yCoordinateList = new ArrayList<String>();
																		getMapTileInfoFromDb(
																				yCoordinateList,
																				3,
																				getMapTypeId(mapTypeFile
																						.getName()),
																				Integer.parseInt(mapZoomLevelFile
																						.getName()),
																				Integer.parseInt(xDirectory
																						.getName()));
																		// Leaf files are removed one by one, and only when
																		// they are not in the kept list; subdirectories at
																		// this level are left alone.
																		for (File tileName : yDirectories) {
																			if (!(yCoordinateList
																					.contains(tileName
																							.getName()))
																					&& tileName
																							.isFile() && !mTileQueryFailed) {
																				tileName.delete();
																			}

																		}
																	}
																}
															} else {
																// An x directory that the table does not list for
																// this zoom is removed with everything under it.
																if (xDirectory
																		.isDirectory()) {
																	deleteDir(xDirectory);
																}
															}
														}
													}
												}
											} else {
												if (mapZoomLevelFile
														.isDirectory()) {
													deleteDir(mapZoomLevelFile);
												}
											}
										}
									}
								}
							} else {
								if (mapTypeFile.isDirectory()) {
									deleteDir(mapTypeFile);
								}
							}
						}
					}
				}
				// The dialog was shown on the UI thread, so it is dismissed there as well, after
				// the walk ends, whether or not anything was deleted.
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}

	// --------------------------------------------------------------------------------

	private boolean deleteDir(File dir)
	{
		// Checked at every level of the recursion, so a failed query stops removal even partway
		// through a tree.
		if (mTileQueryFailed) {
			return false;
		}
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// Children are removed depth-first; the first child that fails stops the walk and
			// returns false, which leaves this directory in place.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	// --------------------------------------------------------------------------------

	private void getMapTileInfoFromDb(ArrayList<String> aMapDataArrList,int aID, int aMapTypeID, int aZoomID, int aXID)
	{
		// aID picks the level (0 map type, 1 zoom, 2 x, 3 y), and the three ids filter by the
		// parent path, with -1 where the level does not use them.
		Cursor c = null;
		// The list is cleared first, so if the query throws, the caller gets an empty list and
		// mTileQueryFailed is set so that nothing is deleted.
		aMapDataArrList.clear();
		try {
			// The cursor is closed in the finally block, whether the rows are read or the query
			// throws.
			c = DatabaseManager.getInstance(this).m_MapTileInfoTable.retrieveMapTileData(aID, aMapTypeID, aZoomID, aXID);
			if (c != null && c.getCount() > 0 ) {
				c.moveToFirst();
				do {
					String mapType = null;
					String zoomLevel = null;
					String xCoord = null;
					String yCoord = null;
					switch (aID) {
					case 0:
						// Ids that getMapType does not know return null and are skipped, so their
						// directories count as extra.
						mapType = getMapType(c.getInt(c
								.getColumnIndex("mapType")));
						if (mapType != null) {
							aMapDataArrList.add(mapType);
						}
						break;
					case 1:
						zoomLevel = c.getInt(
								c.getColumnIndex("zoom"))
								+ "";
						if (zoomLevel != null) {
							aMapDataArrList.add(zoomLevel);
						}
						break;
					case 2:
						xCoord = c.getInt(
								c.getColumnIndex("x"))
								+ "";
						if (xCoord != null) {
							aMapDataArrList.add(xCoord);
						}
						break;
					case 3:
						yCoord = c.getInt(
								c.getColumnIndex("y"))
								+ "";
						if (yCoord != null) {
							// The suffix makes each entry match the file name on disk, so 1360
							// becomes 1360.png.tile.
							aMapDataArrList.add(yCoord + ".png.tile");
						}
						break;
					default:
						break;
					}
				} while (c.moveToNext());
			}
		}catch (SpotException e)
		{
			// A failed query leaves the list empty, which would make every entry at that level
			// look extra; this flag is what stops those deletions.
			mTileQueryFailed = true;
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	// --------------------------------------------------------------------------------
	// Map type id to tile cache directory name
	// --------------------------------------------------------------------------------

	private String getMapType(int aMapId)
	{
		String mapType = null;
		switch (aMapId) {
		case 0:
			// Strips the trailing slash: Mapnik/ has length 7, substring(0, 6) gives Mapnik, the
			// directory name. The same holds for the other cases.
			mapType = "Mapnik/".substring(0, "Mapnik/".length() - 1);
			break;

		case 1:
			mapType = "CycleMap/".substring(0, "CycleMap/".length() - 1);
			break;

		case 2:
			mapType = "Osmarender/".substring(0, "Osmarender/".length() - 1);
			break;

		case 3:
			mapType = "OSMPublicTransport/".substring(0, "OSMPublicTransport/"
					.length() - 1);
			break;

		case 4:
			mapType = "MapquestOSM/".substring(0, "MapquestOSM/".length() - 1);
			break;
		default:
			break;
		}
		// Null for any id outside 0 to 4.
		return mapType;
	}

	// --------------------------------------------------------------------------------
	// Tile cache directory name to map type id
	// --------------------------------------------------------------------------------

	private int getMapTypeId(String mapType)
	{
		// Stays -1 for a name that matches none of the five directory names; this is the inverse
		// of getMapType.
		int mapID = -1;
		if (mapType.equals("Mapnik/".substring(0, "Mapnik/".length() - 1))) {
			mapID = 0;
		} else if (mapType.equals("CycleMap/".substring(0,
				"CycleMap/".length() - 1))) {
			mapID = 1;
		} else if (mapType.equals("Osmarender/".substring(0,
				"Osmarender/".length() - 1))) {
			mapID = 2;
		} else if (mapType.equals("OSMPublicTransport/".substring(0,
				"OSMPublicTransport/".length() - 1))) {
			mapID = 3;
		} else if (mapType.equals("MapquestOSM/".substring(0,
				"MapquestOSM/".length() - 1))) {
			mapID = 4;
		}
		return mapID;
	}

	// --------------------------------------------------------------------------------
	// RESULT handler to handle result messages.
	// --------------------------------------------------------------------------------
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message aMsg)
		{
			// Dismiss progress dialog box
			dismissProgressDialog();

			// Operate if there is data found
			if (mSavedMapData.size() == 0)
			{
				changeUI(true);
			}

			else
			{
				changeUI(false);
				setAdapter();
			}
		}
	};

	// --------------------------------------------------------------------------------
	// On Key Down

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) 
	{
		boolean isBackButtonPressed = false;
		// The superclass is called first for every key, but its return value is ignored.
		super.onKeyDown(aKeyCode, aEvent);

		switch (aKeyCode) 
		{			
			case KeyEvent.KEYCODE_BACK: 
			{
				// In delete mode, back only leaves that mode: Edit comes back, Delete and Select
				// All are hidden, and the adapter is reattached so the list is redrawn.
				if(isDeleteEnabled) 
				{
					isDeleteEnabled = false;
					editButton.setVisibility(View.VISIBLE);
					deleteButton.setEnabled(false);
					deleteButton.setVisibility(View.GONE);
					selectAllButton.setVisibility(View.GONE);
					isSelectAllEnabled = true;
					selectAllButton.setBackgroundResource(R.drawable.selector_selectall_btn);
					selectAllButton.setVisibility(View.GONE);					
					setAdapter();
				}
				else 
				{
					finish();
					isBackButtonPressed = true;
				}
				break;
			}
		}
		// True only when the activity was finished; leaving delete mode and any other key return
		// false.
		return isBackButtonPressed;
	}

}
