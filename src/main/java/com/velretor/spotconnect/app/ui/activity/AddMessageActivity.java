package com.velretor.spotconnect.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.AddMessageActivityController;
import com.velretor.spotconnect.app.ui.databinder.AddMessageForHelpDatabinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.PreDefMessageEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

/**
 * <p>
 * To show the pre-defined Message for the SOS, Checkin and Assist and Sending Text/Email To Activity
 * </p>
 * and allows user to select action.
 * 
 * 
 */
public class AddMessageActivity extends BaseActivity implements
		InterfaceFactory.UpdateApplicationUI, GlobalConstants.ResponseConstant {
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there; the loader thread sends to it so the adapter is set on the UI thread.
	 */
	Handler updateListViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBarLinLayout.setVisibility(android.view.View.GONE);
			// A fresh adapter is built each time over the same predefineMsgList, so it shows
			// everything added so far.
			mAddMessageForHelpDatabinder = new AddMessageForHelpDatabinder(
					context, predefineMsgList);
			lvMessageListView.setAdapter(mAddMessageForHelpDatabinder);
		}
	};
	/**
	 * i is the SOS countdown value; it starts at 10 unless the intent extras replace it.
	 */
	public int iNum, i = 10, hour, minute, count;
	public ArrayList<String> predefineMsgList;
	public ArrayList<Integer> predefineMsgId;
	public boolean throughSosMain = false, throughAssistMain = false,
			throughHelpMain = false, throughAssistMainSendTobtn = false,
			throughCheckinMain = false, throughTracking = false;
	public SeekBar btnbackwardSos;
	public TextView sosDisplayLabel, tvNoDataFound,subLabel;
	public ListView lvMessageListView;
	public RelativeLayout mainStatusLayout;
	public Button btnTypeAndSend;
	public AddMessageForHelpDatabinder mAddMessageForHelpDatabinder;
	public Handler mTimerDelayHandler;
	ProgressDialog dialog;
	AddMessageActivity context;
	public LayoutInflater mInflater;
	public String errorCode, errorDescription, TAG = AddMessageActivity.class
			.getSimpleName(), current_mode = "";
	public AddMessageActivityController mAddMessageActivityController;
	public boolean bIsSOSModeIsON = false, bIsMessageAvailable = false;
	public LinearLayout progressBarLinLayout;
	Timer timer;
	/**
	 * Result code that is passed back unchanged to the caller, unlike other non-cancel results.
	 */
	int TRACKRESULT=5;
	Utility utility;
	Resources res;
	public TextView tvTitle;
	String am_pm;
	public int myProgress, startProgress, stopProgress, myCount;
	/**
	 * Static, so the value outlives this instance; the calling screen reads it through isBack()
	 * after this one finishes.
	 */
	public static boolean isback = false;
	String myTime;
	public static boolean isBackSeekBar = false;

	public static boolean isFromSliderBackSeekBar() {
		return isBackSeekBar;
	}
	/* (non-Javadoc)
	 * @see com.velretor.spotconnect.app.ui.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messagescreen);
		// Registered as the current activity before the views are set up; onResume and
		// onActivityResult register it again.
		SharedData.activity = AddMessageActivity.this;
		context = this;
		/* Initializing the controls */
		init();

		/* if Calling Activity is MapTrackingActivity, load PredefinedThread without showing SOS header */
		if (getIntent().getStringExtra("CALLING_CLASS") != null
				&& getIntent().getStringExtra("CALLING_CLASS").equals(
						MapTrackingScreen.class.getSimpleName())
						) {

			/* Show Progressbar till predefined messages gets loaded */
			showProgressbar();
			/* To call thread of predefine messages */
			callPredefinedThread();
			sosDisplayLabel.setVisibility(View.GONE);
			btnbackwardSos.setVisibility(android.view.View.GONE);
			throughTracking = true;
		}
		/* if calling activity is AssistScreen, load PredefinedThread without showing SOS header */
		else if (getIntent().getStringExtra("CALLING_CLASS") != null
				&& getIntent().getStringExtra("CALLING_CLASS").equals(
					AssistScreen.class.getSimpleName())) {
			/* Show Progressbar till predefined messages gets loaded */
			showProgressbar();
			/* To call thread of predefine messages */
			callPredefinedThread();
			sosDisplayLabel.setVisibility(View.GONE);  
			btnbackwardSos.setVisibility(android.view.View.GONE);
            
		} 
		else if (getIntent().getAction() != null) {
			/*
			 * To enter this section if the calling activity is
			 * SOSMenuActivity. To check the SOS flag is true or not and show
			 * the countdown and button text It will get the intent action
			 */
			if (getIntent().getAction().equalsIgnoreCase(
					"SosActivity BtnAddMsg")) {
				/*
				 * If user is already logged In then load predefined messages
				 */
				if (UserSharedPreference.getInstance(context).isAlreadyLoggedIn()) {
					/* Show Progressbar till predefined messages gets loaded */
					showProgressbar();
					/* To call thread of predefine messages */
					callPredefinedThread();
				} else {
					/* Do the normal processing */
					progressBarLinLayout.setVisibility(View.GONE);
					lvMessageListView.setVisibility(View.VISIBLE);
					// Without a login only the placeholder entry is listed, at id 0, keeping
					// predefineMsgId and predefineMsgList index-aligned.
					predefineMsgId.add(0);
					predefineMsgList.add(getResources().getString(R.string.no_predefined_msgs));
					updateListViewHandler.sendEmptyMessage(0);
				}

				/* To start the countdown if SOS is pressed */
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					// A missing "number" extra gives 0, which leaves the label unchanged and stops
					// the countdown.
					iNum = bundle.getInt("number");
					i = iNum;
					if (i != 0) {
						if (i == 1) {
							sosDisplayLabel.setText(getResources().getString(R.string.sos_requesting_sos));
							// A count of 1 goes straight to 0, so the timer task shows the mode
							// header instead of counting.
							i -= 1;
						} else if (i > 1) {
							sosDisplayLabel.setText(String.format(getResources().getString(R.string.sos_will_be_sent_in),i));
						}
					}
					throughSosMain = true;
					current_mode = "SOS";
					// A missing key gives false.
					bIsMessageAvailable = bundle.getBoolean("isMessageAvailable");
					/* seek bar will be displayed to cancel countdown */
					btnbackwardSos.setVisibility(android.view.View.VISIBLE);
				}

			} else if (getIntent().getAction().equalsIgnoreCase(getResources().getString(R.string.action_addmessage_screen_from_help_activity_button_addmsg))
					) {
				/* Show Progressbar till predefined messages gets loaded */
				showProgressbar();
				/* To call thread of predefine messages */
				callPredefinedThread();
				sosDisplayLabel.setVisibility(View.GONE);
				btnbackwardSos.setVisibility(android.view.View.GONE);
				throughHelpMain = true;
				current_mode = "Help";
			} else if (getIntent().getAction().equalsIgnoreCase(
					"AssistMainMenuActivity btnAddMsg")) {
				sosDisplayLabel.setVisibility(View.GONE);
				btnbackwardSos.setVisibility(android.view.View.GONE);
				throughAssistMain = true;
			} else if (getIntent().getAction().equalsIgnoreCase(
					"AssistMainMenuActivity SendTobtn")) {
				sosDisplayLabel.setVisibility(View.GONE);
				btnbackwardSos.setVisibility(android.view.View.GONE);
				btnTypeAndSend.setVisibility(View.GONE);
				subLabel.setVisibility(View.GONE);
				throughAssistMainSendTobtn = true;
			}

			else if (getIntent().getAction().equalsIgnoreCase(getResources().getString(R.string.action_addmessage_screen_from_checkin_activity_button_addmsg))){
				/* Show Progressbar till predefined messages gets loaded */
				showProgressbar();
				/* To call thread of predefine messages */
				callPredefinedThread();
				sosDisplayLabel.setVisibility(View.GONE);
				btnbackwardSos.setVisibility(android.view.View.GONE);
				throughCheckinMain = true;
				current_mode = "Checkin";
				
			}
		}
		/* for showing countdown after start countdown */
		mTimerDelayHandler.postDelayed(mUpdateTimeTask, 1000);
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
			int mode = SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation();
			switch (mode) {
			/* Check whether the it is SOS mode or Cancel SOS mode */
			case 3:
				sosDisplayLabel.setText(context.getResources().getString(R.string.sos_in_sosmode));
				break;
			case 5:
				sosDisplayLabel.setText(context.getResources().getString(R.string.sos_in_cancelsosmode));
			}
		}
		/* Initializing Custom Listener class */
		mAddMessageActivityController = new AddMessageActivityController(this);
		// The controller is created only after init() has found the views it attaches to.
		btnbackwardSos.setOnSeekBarChangeListener(mAddMessageActivityController);
		btnTypeAndSend.setOnClickListener(mAddMessageActivityController);
		lvMessageListView.setOnItemClickListener(mAddMessageActivityController);
		/* Registering broadcast receiver */
		registerReceiverForBroadCast();

	}

	/**
	 * To start thread for get all the pre-defined messages.
	 * if messages are already present on the device, they are fetched
	 * from there. If not, they are fetched from server.
	 */
	public void callPredefinedThread() {
		// The list is made visible before loading; the handler hides the progress bar once loading
		// ends.
		lvMessageListView.setVisibility(View.VISIBLE);
		/* To get all the pre defined messages and start thread */
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cur = null;
				try {
					/** To add no pre define messages **/
					predefineMsgId.add(0);
					predefineMsgList.add(getResources().getString(R.string.no_predefined_msgs));

					// Device-stored messages are preferred. A null or empty cursor falls back to
					// the server, but only with internet; otherwise only the placeholder remains.
					cur = DatabaseManager.getInstance(AddMessageActivity.this).m_PredefinedMessageAddedInDeviceTable.getDevicePredefinedMessages();

					if (cur == null) {
						/* Fetch from server */
						if (utility.isInternetConnected()) {
							Vector<PreDefMessageEntity> preDefMsgs = CommunicationManager
									.getInstance(AddMessageActivity.this, null)
									.getDevicePredefinedMessages();
							populateDataToList(preDefMsgs);
						}

					} else {
						/** Use the messages stored on the device if present,
						 * otherwise fetch them from server **/
						if (cur != null && !cur.isClosed() && cur.getCount() > 0) {
							populateDataToList(cur);
						} else {
							if (utility.isInternetConnected()) {
								Vector<PreDefMessageEntity> preDefMsgs = CommunicationManager
										.getInstance(
												AddMessageActivity.this, null)
										.getDevicePredefinedMessages();
								populateDataToList(preDefMsgs);
							}
						}
					}
				} catch (SpotException e) {
					e.printStackTrace();
					// The handler below still runs after this, so entries added before the failure
					// are shown.
					if (e.getErrorCode() != null
							&& predefineMsgList.size() > 0) {
						lvMessageListView.setVisibility(android.view.View.VISIBLE);
						tvNoDataFound
								.setVisibility(android.view.View.GONE);
					}
				}
			    finally 
			    {
			    	// Closes the cursor on every path, including after it was read into the list.
			    	if(cur != null)
			    		cur.close();
			    }
				// Runs after both success and SpotException, so the progress bar is always hidden.
				updateListViewHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/** To show the progress dialog **/
	void showProgressDialog(String messageText) {
		dialog.setCancelable(true);
		dialog.setMessage(messageText);
		dialog.show();
	}

	/** To show the progress bar **/
	void showProgressbar() {
		lvMessageListView.setVisibility(android.view.View.GONE);
		progressBarLinLayout.setVisibility(android.view.View.VISIBLE);
	}

	/** To populate the data into predefineList from cursor **/
	void populateDataToList(Cursor predefineMsgCursor) {
		// An empty cursor adds nothing.
		if (predefineMsgCursor.moveToFirst()) {
			int predefineMessageIndex;
			int messageIndex = predefineMsgCursor
					.getColumnIndex("messageText");
			int predefineMessageId;
			predefineMessageIndex = predefineMsgCursor
					.getColumnIndex("messageIndex");
			do {
				String messageData = predefineMsgCursor.getString(messageIndex);
				// Each row's messageIndex must hold decimal integer text, or Integer.parseInt
				// throws NumberFormatException.
				predefineMessageId = Integer
						.parseInt(predefineMsgCursor
								.getString(predefineMessageIndex));
				predefineMsgList.add(messageData);
				predefineMsgId.add(predefineMessageId);
			} while (predefineMsgCursor.moveToNext());
		}
	}

	/** To populate the data into predefineList from vector **/
	void populateDataToList(Vector<PreDefMessageEntity> predefineMsg) {
		// A null vector adds nothing, leaving only the placeholder.
		if (predefineMsg != null) {
			for (int i = 0; i < predefineMsg.size(); i++) {
				PreDefMessageEntity predefentity = predefineMsg.elementAt(i);
				predefineMsgList.add(predefentity.getText());
				predefineMsgId.add(predefentity.getIndex());

			}
		}
	}

	/* Initializing the controls */
	private void init() {

		res = getResources();

		mTimerDelayHandler = new Handler();

		predefineMsgList = new ArrayList<String>();
		predefineMsgId = new ArrayList<Integer>();

		btnbackwardSos = (SeekBar) findViewById(R.id.backward_seekbar);
		tvNoDataFound = (TextView) findViewById(R.id.messagescreen_no_data_found_tv);
		sosDisplayLabel = (TextView) findViewById(R.id.messagescreen_showcountdown_tv);
		subLabel=(TextView) findViewById(R.id.messagescreen_chospredefmsg_tv);
		lvMessageListView = (ListView) findViewById(R.id.messagescreen_msg_lv);
		btnTypeAndSend = (Button) findViewById(R.id.messagescreen_typeandsend_btn);
		// Created here but shown only through showProgressDialog.
		dialog = new ProgressDialog(this);
		progressBarLinLayout = (LinearLayout) findViewById(R.id.msg_screen_progressbar_rl);
		mAddMessageForHelpDatabinder = new AddMessageForHelpDatabinder(this,
				predefineMsgList);
		tvTitle = (TextView) super.findViewById(R.id.message_screen_TitleTextView);

		lvMessageListView.setTextFilterEnabled(true);
		utility = new Utility(this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		/* Calling clean up method */
		cleanup();
	}

	/* Shows the SOS or cancel SOS header based on the mode */
	public void setSOSHeader(int mode) {
		if (mode == 3) {
			sosDisplayLabel.setText(context.getResources().getString(R.string.sos_in_sosmode));
		} else if (mode == 5) {

			sosDisplayLabel.setText(context.getResources().getString(R.string.sos_in_cancelsosmode));
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Registered again because a child activity may have replaced it in SharedData while it
		// was on top.
		SharedData.activity = AddMessageActivity.this;
		/* Pass the returned message on to the calling activity */
		if (resultCode != 0) {
			
			// Result 0 (cancel) is ignored and the screen stays open. TRACKRESULT is returned as
			// is, any other code as RESULT_OK. The "Message" extra is copied into a new intent,
			// and data and its extras must be present for this.
			if (resultCode == TRACKRESULT) {
				Intent myIntent = new Intent();
				String myRetVal = data.getExtras().getString("Message");
				myIntent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putString("Message", myRetVal);
				myIntent.putExtras(myBundle);
				setResult(TRACKRESULT, myIntent);
				finish();
			
			} else {
				Intent myIntent = new Intent();
				String myRetVal = data.getExtras().getString("Message");
				myIntent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putString("Message", myRetVal);
				myIntent.putExtras(myBundle);
				setResult(RESULT_OK, myIntent);
				finish();
			
			}
		}
	}

	public static boolean isBack() {
		return isback;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only in the SOS and help flows; super.onKeyDown still runs
		// afterwards.
		if (throughSosMain) {
			switch (keyCode) {
			/*
			 * To identity whether it is the back key has been pressed or not
			 */
			case KeyEvent.KEYCODE_BACK:
				// Set before finishing so the previous screen can tell the SOS screen was left
				// with back.
				isback = true;
				this.finish();
				break;			
			}
		}else if (throughHelpMain) {
			switch (keyCode) {
			/*
			 * To identity whether it is the back key has been pressed or not
			 */
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				break;			
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/* To remove the countdown callback and release the list binder */
	public void cleanup() {
		/* To remove the thread that changes countdown timer value */
		mTimerDelayHandler.removeCallbacks(mUpdateTimeTask);
		// Zero stops any further countdown display and lets a later mode 0 status close the SOS
		// screen.
		i = 0;

		mAddMessageForHelpDatabinder = null;
	}

	/*
	 * Thread that keeps on running on specific time interval and decreases the
	 * countdown value
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
				int mode = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation();

				if (i != 0) {
					// In SOS or cancel-SOS mode the countdown ends: the header is shown and the
					// task is not posted again.
					if (mode == 3 || mode == 5) {
						setSOSHeader(mode);
						return;
					}
					if (i == 1) {
						sosDisplayLabel.setText(getResources().getString(R.string.sos_requesting_sos));
						i -= 1;
					} else if (i > 1) {
						sosDisplayLabel.setText(String.format(getResources()
								.getString(R.string.sos_will_be_sent_in), i));
						i -= 1;
					}

					mTimerDelayHandler.postDelayed(mUpdateTimeTask, 2000);

				} else {

					// With the count at 0 the task is not posted again; setSOSHeader changes the
					// label only for modes 3 and 5.
					setSOSHeader(mode);

				}

			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		SharedData.activity = this;
		
		tvTitle.setText(context.getResources()
				.getString(R.string.screen_title_add_message_screen));
		if (throughSosMain) {
			// The SOS flow uses a red title, and the broadcast below sends "Red" to match.
			tvTitle.setBackgroundResource(R.color.SosRed);
		} else {
			tvTitle.setBackgroundResource(R.color.Black);
		}
		// A zero delay still queues the broadcast, so it is sent after onResume has returned.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				/* to set title of screen */
				if (throughSosMain) {
					Intent Sintent = new Intent(context.getResources().getString(R.string.action_set_title))
							.putExtra("Title", context.getResources().getString(R.string.screen_title_add_message_screen))
							.putExtra("Color", "Red");
					context.sendBroadcast(Sintent);
				} else {
					Intent Sintent = new Intent(context.getResources().getString(R.string.action_set_title))
							.putExtra("Title", context.getResources().getString(R.string.screen_title_add_message_screen));
					context.sendBroadcast(Sintent);
				}

			}
		}, 0);

	}

	@Override
	public void UpdateApplication(Message msg) {
		// Codes 1542 and 1543 close the screen; 1553 with command code 52 updates the shared
		// device status.
		if (msg.arg1 == 1542 || msg.arg1 == 1543) {
			finish();

		} else if (msg.arg1 == 1553) {
			Bundle bundle = msg.getData();
			/* Command code 52 carries the device status */
			if (bundle != null && bundle.getInt("Command Code") == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {
				if (msg.obj != null) {
					// If obj is null the earlier shared status is used, so one must already be set
					// before the switch reads it.
					SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;

				}
				switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation()) {

				case 0:
					// Mode 0 closes the SOS screen only once its countdown has reached 0.
					if (throughSosMain) {
						/* Check whether the count is at zero or not */
						if (i == 0) {
							finish();
						}
					}

					break;

				case 3:
					// Modes 3 and 5 stop the countdown and zero it, so a later mode 0 status can
					// close the SOS screen.
					if (i != 0) {
						/* To remove the thread if it is in sos mode */
						mTimerDelayHandler
								.removeCallbacks(mUpdateTimeTask);
						i = 0;
					}
					/* To change UI to sos mode */
					sosDisplayLabel.setText(getResources().getString(R.string.sos_in_sosmode));

					break;
				case 5:
					if (i != 0) {
						/* To remove the thread during cancel sos mode */
						mTimerDelayHandler
								.removeCallbacks(mUpdateTimeTask);
						i = 0;
					}
					/* To change UI to cancel sos mode */
					sosDisplayLabel.setText(getResources().getString(R.string.sos_in_cancelsosmode));

					break;

				}

			}

		}
	}
}
