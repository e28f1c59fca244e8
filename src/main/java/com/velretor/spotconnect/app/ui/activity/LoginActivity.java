/*
 * Login screen that enables the sign-in button only while both the username and password fields
 * hold non-blank text, and passes sign-in clicks, the keyboard's editor action and SOS slider
 * changes to a LoginActivityController. A spinner saves the chosen server in UserSharedPreference
 * as stored index 4 or 5. A QueryStatusReceiver created during setup calls back into
 * UpdateApplication. That method, like onResume when the communicator is not connected, sends the
 * user back to LauncherPairingActivity and finishes this screen. The static SharedData.activity is
 * pointed at this instance on create, on resume and before the login progress dialog is built.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.LoginActivityController;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;

/**
 * This class provides an interface for user to enter username and password and
 * it performs UI events
 */
public class LoginActivity extends Activity implements TextWatcher, InterfaceFactory.UpdateApplicationUI {
	/** Sign in button */
	public Button btnSignIn;
	/** SOS slider; its changes are handled by the login controller */
	public SeekBar btnSos;
	/** Textbox to enter user name */
	public EditText userName_et;
	/** Textbox to enter password */
	public EditText password_et;
	/** Holds current progress of the seekbar */
	public int seekbarProgress = 0;
	/** Progress can be shown here while sending data to server and getting response */
	public LinearLayout progressLinerLayout;
	/** Progress bar */
	public ProgressBar loginProgressBar;
	/**
	 * Login progress dialog; startProgressDialog replaces it, and onDestroy and UpdateApplication
	 * dismiss it.
	 */
	public CustomProgressDialog progressDialog;
	Utility utility = null;
	String TAG = LoginActivity.class.getSimpleName();
	/** sync failed or not */
	public boolean syncFailed = false;

	/**
	 * Called activity first time
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		// SharedData.activity must be set before initFields, because the controller and receiver
		// built there are handed this same instance.
		utility = new Utility(this);
		SharedData.activity = this;
		initFields();
	}

	/**
	 * Created in initFields; onDestroy and UpdateApplication also reach into its
	 * progressDialogForSync, so initFields must have run before either of them.
	 */
	private LoginActivityController mLoginActivityController;

	/**
	 * Gets this activity as both context and UI callback, so connection messages come back through
	 * UpdateApplication; onDestroy unregisters it.
	 */
	QueryStatusReceiver mQeryStatusReceiver;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-evaluates the button whenever focus changes, so its state matches the fields even
		// after returning from another window or dialog.
		checkForSiginEnableORDisable();
	}

	/** To create instance of necessary objects */
	public void initFields() {
		userName_et = (EditText) findViewById(R.id.et_user_name_login_screen);
		password_et = (EditText) findViewById(R.id.et_passoword_login_screen);
		userName_et.addTextChangedListener(this);
		password_et.addTextChangedListener(this);

		// Any editor action on the password field, whatever its actionId, hides the keyboard,
		// shows the progress dialog, disables the button and starts login through the controller.
		password_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				checkForSiginEnableORDisable();
				// hiding the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(password_et.getWindowToken(), 0);
				// to call login click
				startProgressDialog();
				// The button stays disabled while the request runs, so a tap cannot start a second
				// login.
				btnSignIn.setEnabled(false);
				mLoginActivityController.processLoginDetails();
				return false;
			}
		});

		btnSignIn = (Button) findViewById(R.id.btn_sign_in_login_screen);
		btnSos = (SeekBar) findViewById(R.id.forward_seekbar);
		progressLinerLayout = (LinearLayout) findViewById(R.id.progress_linerlayout_loginscreen);
		loginProgressBar = (ProgressBar) findViewById(R.id.progressbar_loginscreen);

		mLoginActivityController = new LoginActivityController(this);
		btnSignIn.setOnClickListener(mLoginActivityController);
		btnSos.setOnSeekBarChangeListener(mLoginActivityController);

		final TextView title = (TextView) findViewById(R.id.LS_TitleTextView);
		Spinner spinner = (Spinner) findViewById(R.id.serverType);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.servers_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Maps the stored server index to a spinner position: 4 selects position 0, and 5 or any
		// other value selects position 1.
		switch (UserSharedPreference.getInstance(this).getServerIndex()) {
			case 4:
				spinner.setSelection(0);
				break;
			case 5:
			default:
				spinner.setSelection(1);
				break;
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				switch (position) {
					case 0:
						// Position 0 stores index 4 and resets the title to the plain app name.
						UserSharedPreference.getInstance(LoginActivity.this).setServerIndex(4);
						title.setText(getString(R.string.app_name));
						break;
					case 1:
						UserSharedPreference.getInstance(LoginActivity.this).setServerIndex(5);
						// Position 1 stores index 5 and appends " beta" to whatever text the title
						// currently shows.
						title.setText(title.getText().toString() + " beta");
						break;
					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		registerReceiverForBroadCast();
	}

	private void registerReceiverForBroadCast() {
		mQeryStatusReceiver = new QueryStatusReceiver(this, this);
	}

	/**
	 * To show a dialog box with an OK button.
	 * 
	 * @param message
	 *            Message to display in the dialog box.
	 */
	public void showDialogBox(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the OK button closes the dialog.
		builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Creates progress dialog while logging in, if the communicator is connected
	 */
	public void startProgressDialog() {
		SharedData.activity = this;
		// No dialog is shown if the activity is finishing or the communicator is disconnected, so
		// progressDialog can stay null or keep an older instance.
		if (!isFinishing() && CommunicatorInfo.getInstance().isCommunicatorConnected()) {
			// A dialog that is still showing is dismissed first, so this method leaves at most one
			// login dialog on screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = new CustomProgressDialog(SharedData.activity);
			progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			progressDialog.setMessage(SharedData.activity.getResources().getString(R.string.login_progress_dialog_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
		// Resets the SOS slider to progress 1 each time the screen returns.
		btnSos.setProgress(1);
		checkForSiginEnableORDisable();
		if (!CommunicatorInfo.getInstance().isCommunicatorConnected()) {
			CommunicatorInfo.getInstance().setCommunicatorConnected(false);
			// REORDER_TO_FRONT brings an existing pairing activity in this task to the front
			// instead of stacking a new one; this screen then finishes.
			Intent intent = new Intent(this, LauncherPairingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQeryStatusReceiver.unregisteredReceiver();
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		// Also clears the controller's sync dialog so it does not outlive this window.
		if (mLoginActivityController.progressDialogForSync != null) {
			mLoginActivityController.progressDialogForSync.dismiss();
			mLoginActivityController.progressDialogForSync = null;
		}
	}

	void checkForSiginEnableORDisable() {
		// Uses trimmed lengths, so a field holding only spaces counts as empty: "  " disables the
		// button and " a " enables it.
		if (userName_et.getText().toString().trim().length() == 0 || password_et.getText().toString().trim().length() == 0) {
			btnSignIn.setEnabled(false);
		} else {
			btnSignIn.setEnabled(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Called on every keystroke in either field, because both fields share this watcher.
		checkForSiginEnableORDisable();
	}

	@Override
	public void UpdateApplication(Message msg) {
		// connection to the device was lost
		if (msg.arg1 == 1542) {
			// Each dialog is dismissed and cleared only if it is showing; one that exists but is
			// hidden stays referenced.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			if (mLoginActivityController.progressDialogForSync != null) {
				if (mLoginActivityController.progressDialogForSync.isShowing()) {
					mLoginActivityController.progressDialogForSync.dismiss();
					mLoginActivityController.progressDialogForSync = null;
				}
			}
			// Marks the communicator disconnected before navigating, so the pairing screen and any
			// later onResume see the lost connection.
			CommunicatorInfo.getInstance().setCommunicatorConnected(false);
			new Utility(this).showToast(getResources().getString(R.string.device_connection_lost), Gravity.BOTTOM);
			Intent intent = new Intent(this, LauncherPairingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}
}
