/*
 * Lists audio files from the device's external MediaStore on a background thread and lets the user
 * pick one, returning its list position to the caller. onCreate shows a progress dialog and starts
 * the query thread. The thread fills completeSongDetailArrayList and then posts SUCCESS_MSG, or
 * FAIL_MSG when there are no rows. musicLibraryHandler, which runs on the main thread, dismisses
 * the dialog and either binds the list or shows the no-data view.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MusicLibraryScreen extends Activity implements AdapterView.OnItemClickListener {

	String TAG = MusicLibraryScreen.class.getSimpleName();
	ListView musicListView;
	TextView titleTv;
	ArrayList<String> completeSongDetailArrayList;
	CustomProgressDialog progressDialog;
	Handler musicLibraryHandler;
	/**
	 * Message codes the query thread sends to musicLibraryHandler.
	 */
	final int SUCCESS_MSG = 1, FAIL_MSG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_library_screen);
		init();
		musicListView.setOnItemClickListener(this);
		loadMusicFromSDCard();
	}

	private void init() {
		titleTv = (TextView) findViewById(R.id.music_lib_TitleTextView);
		musicListView = (ListView) findViewById(R.id.music_lib_ListView);
		titleTv.setText(R.string.music_library);
		// Created in onCreate on the main thread, so handleMessage runs there and may touch views
		// the worker thread must not.
		musicLibraryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				if (msg.what == SUCCESS_MSG) {
					// The list was filled completely before the message was sent, so the adapter
					// sees every row.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(MusicLibraryScreen.this, R.layout.list_item, completeSongDetailArrayList);
					musicListView.setAdapter(adapter);
				} else if (msg.what == FAIL_MSG) {
					musicListView.setVisibility(View.GONE);
					findViewById(R.id.music_lib_relative_no_data_rl).setVisibility(View.VISIBLE);
				}
			}
		};
	}

	private void loadMusicFromSDCard() {
		// Created on the main thread and filled only by the worker thread until SUCCESS_MSG hands
		// it to the adapter.
		completeSongDetailArrayList = new ArrayList<String>();
		showProgressDialog(getString(R.string.loading));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String[] mProjection = new String[] {
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Artists.ARTIST,
						MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.SIZE
				};
				Uri allSongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				Cursor cursor = getContentResolver().query(allSongsuri, mProjection, null, null, null);

				Log.i(TAG,
						"Android SDCARD STATE: " + Environment.getExternalStorageState());

				// A null cursor or one with zero rows takes the FAIL_MSG branch.
				if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
					SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss");
					// Formatting in UTC turns a millisecond count into a clock-style duration:
					// 185000 ms prints as 00:03:05. This is used only for the log line.
					durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					while (cursor.moveToNext()) {
						long totalDuration = cursor.getLong(cursor.getColumnIndex(mProjection[5]));
						// Column index 2 is TITLE in mProjection; the duration text comes from
						// Utility.convertMiliSecToTime.
						completeSongDetailArrayList.add("Song Name: " + cursor.getString(2) + "\nDuration: " + new Utility(MusicLibraryScreen.this).convertMiliSecToTime(totalDuration));

						Log.i(TAG,
								cursor.getString(cursor.getColumnIndex(mProjection[0]))
										+ "||"
										+ cursor.getString(cursor.getColumnIndex(mProjection[1]))
										+ "||"
										+ cursor.getString(cursor.getColumnIndex(mProjection[2]))
										+ "||"
										+ cursor.getString(cursor.getColumnIndex(mProjection[3]))
										+ "||"
										+ cursor.getString(cursor.getColumnIndex(mProjection[4]))
										+ "||"
										+ durationFormat
												.format(new Date(totalDuration))
										+ ""
										+ cursor.getLong(cursor.getColumnIndex(mProjection[6])) / 1024
										+ "Kb");
					}
					musicLibraryHandler.sendEmptyMessage(SUCCESS_MSG);
				} else {
					musicLibraryHandler.sendEmptyMessage(FAIL_MSG);
				}
				// The cursor is closed after either branch.
				if (cursor != null) {
					cursor.close();
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent data = new Intent();
		// arg2 is the row's position, which matches the cursor order because rows were appended in
		// that order without sorting.
		data.putExtra("Position", arg2);
		setResult(RESULT_OK, data);
		finish();
	}

	public void showProgressDialog(String msg) {
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Null guard so dismissal does nothing if no dialog was created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
