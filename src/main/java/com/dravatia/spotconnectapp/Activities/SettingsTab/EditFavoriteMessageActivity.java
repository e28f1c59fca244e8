package com.dravatia.spotconnectapp.Activities.SettingsTab;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.dravatia.spotconnectapp.Utils.AsciiInputFilter;
import com.velretor.spotconnect.app.R;

/**
 * Adds a new favorite message or edits an existing one. Whether any extras were passed decides
 * which.
 */
public class EditFavoriteMessageActivity extends GSBaseActivity implements TextWatcher, OnClickListener {

	/**
	 * Extra specifying the pk of the message that should be edited.
	 */
	public static final String FAVORITE_MESSAGE_PK = "com.dravatia.spotconnectapp.Activities.SettingsTab.EditFavoriteMessageActivity.FAVORITE_MESSAGE_PK";
	/**
	 * Message the activity is editing. This message will be newly generated if
	 * the user is adding a message.
	 */
	FavoriteMessage _message;

	private Button _doneButton;
	private TextView _counter;
	private EditText _composer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_favorite);

		Bundle extras = this.getIntent().getExtras();
		// Any extras bundle at all selects edit mode. getInt yields 0 if the pk key itself is
		// missing.
		if (extras != null) {
			int pk = extras.getInt(FAVORITE_MESSAGE_PK);
			this._message = FavoriteMessage.findByPk(pk);
		} else {
			// The new message belongs to the current user and is only persisted in onClick.
			this._message = new FavoriteMessage();
			this._message.setUserPk(this._user().pk());
		}

		this._doneButton = (Button) this.findViewById(R.id.done_button);
		this._doneButton.setOnClickListener(this);

		this._counter = (TextView) this.findViewById(R.id.charCounter);
		this._composer = (EditText) this.findViewById(R.id.messageText);
		this._composer.setText(this._message.text());
		this._composer.addTextChangedListener(this);

		// Input is capped at 45 characters and limited to ASCII. onTextChanged shows the same 45,
		// so change both together.
		InputFilter[] filters = { new InputFilter.LengthFilter(45), new AsciiInputFilter() };
		this._composer.setFilters(filters);
		// The listener was attached after setText, so the initial text did not trigger
		// onTextChanged. The counter and button state are set here instead.
		this._counter.setText(this._composer.length() + "/" + 45);
		this._updateDoneButton();
	}

	/**
	 * When the activity resumes we need to do three things:
	 * <ol>
	 * <li>Move the cursor to the end of the current text in the message text
	 * view.</li>
	 * <li>Focus on the message text view.</li>
	 * <li>Show the keyboard, just in case it isn't showing after a resume.</li>
	 * </ol>
	 */
	public void onResume() {
		super.onResume();

		int length = this._composer.getText().length();
		this._composer.setSelection(length);
		this._composer.requestFocus();

		// This line will display the keyboard if it isn't already displayed
		Window window = this.getWindow();
		window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/*
	 * TextWatcher Methods
	 */

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * We need to use this method to update the character counter label above the
	 * keyboard and also update the done button state. This method is called for
	 * every edit to the input field.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this._counter.setText(this._composer.length() + "/" + 45);
		this._updateDoneButton();
	}

	/*
	 * Private Methods
	 */

	private void _updateDoneButton() {
		String text = this._composer.getText().toString();
		this._doneButton.setEnabled(this._textIsValid(text));
	}

	/**
	 * Only emptiness is checked. Length and character set are enforced by the input filters.
	 */
	private boolean _textIsValid(String text) {
		return text.length() > 0;
	}

	/*
	 * OnClickListener Methods
	 */

	public void onClick(View v) {
		// Only the done button is registered, and it is disabled while the text is empty.
		String text = this._composer.getText().toString();
		this._message.setText(text);
		this._message.save();
		this.finish();
	}

}
