/*
 * Lets the user type a message of at most 45 characters, optionally save it as a favorite, and
 * return it to the caller as this activity's result. Text passed in under SEED_TEXT_EXTRA
 * pre-fills the editor. Every text change refreshes the "n/45" counter and enables Done only while
 * the text is non-empty. The favorites button opens ChooseFavoriteActivity instead, and an OK
 * result from it is passed straight back to the caller in place of the typed text.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.AsciiInputFilter;
import com.velretor.spotconnect.app.R;

public class TypeAndSendActivity extends GSBaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Optional string extra whose value becomes the editor's starting text.
     */
    public static final String SEED_TEXT_EXTRA = "com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SEED_TEXT_EXTRA";
    /**
     * Distinguishes the favorite picker's result in onActivityResult.
     */
    public static final int CHOOSE_FAVORITE_REQUEST_CODE = 1;

    private EditText    _composer;
    private TextView    _counter;
    private CheckBox    _saveBox;
    private Button      _doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_and_send);

        _composer = (EditText)findViewById(R.id.messageText);
        _composer.addTextChangedListener(this);

        // The 45 here must stay in step with the literal 45 used by the counter in onResume and
        // onTextChanged.
        InputFilter[] filters = { new InputFilter.LengthFilter(45), new AsciiInputFilter() };
        _composer.setFilters(filters);

        _counter = (TextView)findViewById(R.id.charCounter);

        Button saveToFavWholeButton = (Button)findViewById(R.id.save_to_fav_whole_button);
        saveToFavWholeButton.setOnClickListener(this);

        Button favoritesButton = (Button)findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(this);

        Button infoButton = (Button)findViewById(R.id.info_button);
        infoButton.setOnClickListener(this);

        _doneButton = (Button)findViewById(R.id.done_button);
        _doneButton.setOnClickListener(this);

        _saveBox = (CheckBox)findViewById(R.id.save_to_fav);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String text = extras.getString(SEED_TEXT_EXTRA);
            // This runs after _counter and _doneButton are assigned, which matters because the
            // listener added above fires onTextChanged, and that method uses both fields. A
            // missing key gives null, which shows as empty text.
            _composer.setText(text);
        }

        // Without extras no text change fires, so this call sets the initial Done state, which is
        // disabled for empty text.
        _updateDoneButton();
    }

    @Override
    public void onResume() {
        super.onResume();

        int len = _composer.getText().length();
        // Puts the cursor after any seeded text, so typing appends to it rather than inserting at
        // the start.
        _composer.setSelection(len);
        _composer.requestFocus();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // For example, a 12-character message shows "12/45".
        _counter.setText("" + _composer.length() + "/" + 45);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the user in the composer with their text intact.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_FAVORITE_REQUEST_CODE) {
                // Forwards the picker's intent unchanged, so the caller receives the picker's
                // extras, not the composer text.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected boolean _shouldFinishOnDeviceDisconnect() { return true; }

    //region TextWatcher

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        _counter.setText("" + _composer.length() + "/" + 45);
        _updateDoneButton();
    }

    //endregion

    private void _updateDoneButton() {
        String text = _composer.getText().toString();
        // "Valid" only means non-empty. Whitespace such as " " passes.
        boolean valid = _textIsValid(text);
        _doneButton.setEnabled(valid);
    }

    private void _doneAction() {
        String text = _composer.getText().toString();

        // The favorite is saved before the result is set, so checking the box and pressing Done
        // does both.
        if (_saveBox.isChecked()) {
            _saveAsFavorite(text);
        }

        _setResultWithTextAndFinish(text);
    }


    private void _favoritesAction() {
        Intent intent = new Intent(this, ChooseFavoriteActivity.class);
        startActivityForResult(intent, CHOOSE_FAVORITE_REQUEST_CODE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            // SAVE TO FAVORITES
            case R.id.save_to_fav_whole_button:
                // The whole row acts as a larger tap target for the checkbox, and _doneAction
                // later reads the checked state.
                _saveBox.toggle();
                break;

            case R.id.favorites_button:
                _favoritesAction();
                break;

            case R.id.info_button:
                _infoAction();
                break;

            case R.id.done_button:
                _doneAction();
                break;

            default:
                break;
        }
    }

    private void _infoAction() {
        AlertDialogManager.displayInfoAlert(this, R.string.save_to_fave_info);
    }

    private boolean _textIsValid(String msg) {
        // An empty string is the only rejected input.
        return (msg.length() > 0);
    }

    private void _saveAsFavorite(String text) {
        FavoriteMessage message = new FavoriteMessage();
        // Links the favorite to the signed-in user's key from the base activity.
        message.setUserPk(_user().pk());
        message.setText(text);
        message.save();
    }

    private void _setResultWithTextAndFinish(String text) {
        Intent intent = new Intent();
        intent.putExtra("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_TEXT", text);
        // The caller reads these two keys. On this path the flag is always false, which marks the
        // text as typed here.
        intent.putExtra("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_IS_PDM", false);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
