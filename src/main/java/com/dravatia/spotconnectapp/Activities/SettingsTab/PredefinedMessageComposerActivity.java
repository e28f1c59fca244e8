/*
 * Edits the text of a predefined message, capped at PREDEFINED_MESSAGE_MAX_CHARACTERS and filtered
 * by AsciiInputFilter. Pressing the title bar button starts one of three BrisaLor requests and
 * shows a progress dialog. apiDidReceiveResponse matches the reply to the stored connection id and
 * stores the result through PredefinedMessage or SyncUserAccountRunner. It then finishes on
 * success or shows an error. Device callbacks enable or disable the editor according to
 * _deviceIsTransmitting, but only while no request is outstanding.
 */
package com.dravatia.spotconnectapp.Activities.SettingsTab;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.AsciiInputFilter;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.velretor.spotconnect.app.R;

/**
 * Creates or updates a predefined message on the server through BrisaLor, then stores the result
 * locally. Editing is locked while the device transmits.
 */
public class PredefinedMessageComposerActivity extends GSBaseActivity implements TextWatcher, OnClickListener,
		BrisaLorListener {

	/**
	 * When present, the id extra turns saving into an update of that message, and the text extra
	 * preloads the composer.
	 */
	public static final String PREDEFINED_MESSAGE_ID_EXTRA =
			"com.dravatia.spotconnectapp.Activities.SettingsTab.PredefinedMessageComposerActivity.PREDEFINED_MESSAGE_ID_EXTRA";
	public static final String PREDEFINED_MESSAGE_TEXT_EXTRA =
			"com.dravatia.spotconnectapp.Activities.SettingsTab.PredefinedMessageComposerActivity.PREDEFINED_MESSAGE_TEXT_EXTRA";

	public static final int PREDEFINED_MESSAGE_MAX_CHARACTERS = 110;

	TextView counter;
	EditText composer;
	Button doneButton;

	/**
	 * -1 means a new message; otherwise this is the id of the message being updated.
	 */
	private int _pdmMessageId = -1;
	/**
	 * Id of the outstanding request, or -1 when none; responses with a different id are ignored,
	 * and device updates leave the input alone while it is set.
	 */
	private int _createMessageConnectionId = -1;
	/**
	 * Keeps the transmitting alert to at most once per activity instance.
	 */
	private boolean _displayedTransmitAlert = false;

	/*
	 * Activity Methods
	 */

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_predefined_message_composer);

		this.counter = (TextView) this.findViewById(R.id.charCounter);
		this.composer = (EditText) this.findViewById(R.id.messageText);
		// Attached before the extras are applied, so the setText below also updates the counter.
		this.composer.addTextChangedListener(this);

		InputFilter[] filters = {
				new InputFilter.LengthFilter(PREDEFINED_MESSAGE_MAX_CHARACTERS), new AsciiInputFilter() };
		this.composer.setFilters(filters);

		this.doneButton = (Button) this.findViewById(R.id.titlebar_action_button);
		this.doneButton.setOnClickListener(this);

		Button button = (Button) this.findViewById(R.id.cancel_button);
		button.setOnClickListener(this);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this._pdmMessageId = extras.getInt(PredefinedMessageComposerActivity.PREDEFINED_MESSAGE_ID_EXTRA);
			String message = extras.getString(PredefinedMessageComposerActivity.PREDEFINED_MESSAGE_TEXT_EXTRA);
			this.composer.setText(message);
			// Cursor placed after the preloaded text.
			this.composer.setSelection(message.length());
		}

	}

	public void onResume() {
		super.onResume();

		// Display the keyboard
		Window window = this.getWindow();
		window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// Focus on the composer and actually make the keyboard appear
		this.composer.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(this.composer, InputMethodManager.SHOW_IMPLICIT);

		// Enable or disable input depending on if we're transmitting or not
		boolean deviceIsTransmitting = this._deviceIsTransmitting();
		this.doneButton.setEnabled(!deviceIsTransmitting);
		this.composer.setEnabled(!deviceIsTransmitting);
		this.counter.setText(this.composer.length() + "/" + PREDEFINED_MESSAGE_MAX_CHARACTERS);
	}

	// Hide the keyboard when this activity pauses
	public void onPause() {
		super.onPause();
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/*
	 * TextWatcher Methods
	 */

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counter shows length over the cap, e.g. 37 characters gives 37/110.
		this.counter.setText(this.composer.length() + "/" + PREDEFINED_MESSAGE_MAX_CHARACTERS);
	}

	/*
	 * Private Methods
	 */

	private void _savePredefinedMessage() {
		String text = this.composer.getText().toString();

		// Create the message
		BrisaLor spot = this._spotApi();
		User user = this._user();

		String progressText = null;
		// Branch order: a known message id always means update. Otherwise, if the user has a last
		// device ESN, the message is created for that device as "0-" plus the ESN, e.g. 12345
		// gives 0-12345. Failing both, it is created without a device.
		// _handleCreateMessageResponse follows the same order.
		if (this._pdmMessageId != -1) {
			progressText = this.getString(R.string.updating_message_progress);
			this._createMessageConnectionId = spot.updatePredefinedMessage(this._pdmMessageId, text, this);
		} else if (user.lastDeviceEsn() != -1) {
			progressText = this.getString(R.string.creating_message_progress);
			String deviceEsn = "0-" + user.lastDeviceEsn();
			this._createMessageConnectionId = spot.createPredefinedMessage(text, deviceEsn, this);
		} else {
			progressText = this.getString(R.string.creating_message_progress);
			this._createMessageConnectionId = spot.createPredefinedMessage(text, this);
		}
		ProgressDialogManager.show(this, progressText);
	}

	/*
	 * OnClickListener Methods
	 */

	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.cancel_button:
			this.finish();
			break;
		case R.id.titlebar_action_button:
			this._savePredefinedMessage();
			break;
		}
	}

	/*
	 * BrisaLorListener Methods
	 */

	public void apiDidReceiveResponse(BrisaLorResponse response, int connId) {
		// Clear the progress dialog
		ProgressDialogManager.dismiss();

		// Every response dismisses the dialog. An incomplete one shows a generic error, and a
		// completed one is handled only if it matches the stored id. The id is reset to -1
		// afterwards in all cases, which lets _handleDeviceUpdate act again.
		if (!response.didComplete()) {
			AlertDialogManager.displayIncompleteRequestError(this);
		} else if (connId == this._createMessageConnectionId) {
			this._handleCreateMessageResponse(response);
		}
		this._createMessageConnectionId = -1;
	}

	private void _handleCreateMessageResponse(BrisaLorResponse response) {
		// Stays false for an unsuccessful response, so a server failure and a failed local store
		// both lead to the error dialog.
		boolean didHandleResponse = false;

		User user = this._user();
		if (response.wasSuccessful()) {
			if (this._pdmMessageId != -1) {
				PredefinedMessage message = new PredefinedMessage();
				message.setPk(this._pdmMessageId);
				// The update case stores the text as it is in the composer when the response
				// arrives.
				message.setText(this.composer.getText().toString());
				didHandleResponse = message.save();
			} else if (user.lastDeviceEsn() != -1) {
				didHandleResponse = SyncUserAccountRunner.handleDevicePredefMessageResponse(response, user,
						user.lastDeviceEsn());
			} else {
				didHandleResponse = SyncUserAccountRunner.handlePredefMessagesResponse(response, user, true);
			}
		}

		if (!didHandleResponse) {
			Resources res = this.getResources();
			String title = res.getString(R.string.create_message_error_title);
			String msg = res.getString(R.string.create_message_error);
			String button = res.getString(R.string.error_button);
			this._handleBrisaLorError(response, title, msg, button);
		} else {
			// Closes only once the result was stored.
			this.finish();
		}
	}

	/*
	 * Superclass Method Overrides
	 */

	@Override
	public void deviceConnectionStateChanged(SPOTDevice device, int state) {
		super.deviceConnectionStateChanged(device, state);
		this._handleDeviceUpdate();
	}

	@Override
	public void deviceReceivedMessage(SPOTDevice device, int localState, int transferState) {
		super.deviceReceivedMessage(device, localState, transferState);
		this._handleDeviceUpdate();
	}

	private void _handleDeviceUpdate() {
		if (this._createMessageConnectionId == -1) {
			boolean transmitting = this._deviceIsTransmitting();
			boolean origState = this.doneButton.isEnabled();
			this.doneButton.setEnabled(!transmitting);
			this.composer.setEnabled(!transmitting);
			// The alert fires only when transmitting newly disables a button that was enabled, and
			// only once.
			if (transmitting && !this._displayedTransmitAlert && origState) {
				AlertDialogManager.displayErrorAlert(this, R.string.device_transmitting_error_title,
						R.string.device_transmitting_lock_pdm_edit, R.string.error_button);
				this._displayedTransmitAlert = true;
			}
		}
	}

}
