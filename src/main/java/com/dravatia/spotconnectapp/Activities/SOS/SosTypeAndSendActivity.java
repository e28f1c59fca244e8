/*
 * Lets the user type a free-form SOS message of at most 45 characters, filtered by
 * AsciiInputFilter, with a live "n/45" counter and a Done button enabled only for non-empty text.
 * On Done, the text becomes the shared free-form selection, clearing any predefined pk. It is sent
 * at once if the countdown has ended and the device is in mode 3. The activity then returns
 * RESULT_OK so the choose-message list also closes.
 */
package com.dravatia.spotconnectapp.Activities.SOS;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Utils.AsciiInputFilter;
import com.velretor.spotconnect.app.R;

public class SosTypeAndSendActivity extends SosBaseActivity implements View.OnClickListener, TextWatcher
{
    private EditText _composer;
    private TextView _counter;
    private Button   _doneButton;
    /**
     * Makes the prefill happen once per instance, so later resumes do not overwrite what the user
     * has typed.
     */
    private boolean  _preloaded;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sos_type_and_send);

        _counter  = (TextView)findViewById(R.id.charCounter);
        _composer = (EditText)findViewById(R.id.messageText);
        _composer.addTextChangedListener(this);

        InputFilter[] inputFilters = new InputFilter[2];
        // Input beyond 45 characters is cut off by the length filter.
        inputFilters[0] = new InputFilter.LengthFilter(45);
        inputFilters[1] = new AsciiInputFilter();
        _composer.setFilters(inputFilters);

        _doneButton = (Button)findViewById(R.id.done_button);
        _doneButton.setOnClickListener(this);
        // Called before any text exists, so the button starts disabled.
        _updateDoneButton();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        _composer.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Preloads the current selection: a predefined message's text, or the stored free-form
        // text. It is done on the first resume only, and the cursor is then placed at the end.
        if (!_preloaded)
        {
            _setCurrentSelectedText();
            _preloaded = true;
        }
        int length = _composer.getText().length();
        _composer.setSelection(length);

        // Shows the current length over the limit, for example "12/45".
        _counter.setText(_composer.length() + "/" + 45);
    }

    @Override
    public void onClick(View view)
    {
        String text = _composer.getText().toString();
        // Stores the text with the current time and clears any predefined pk.
        setFreeformText(text);
        _conditionallySendSosMessage();
        setResult(RESULT_OK);
        finish();
    }


    private void _setCurrentSelectedText()
    {
        // A predefined selection wins. If its pk no longer finds a message, the composer is left
        // unchanged.
        if (_pdmPk() != -1)
        {
            PredefinedMessage message = PredefinedMessage.findByPk(_pdmPk());
            if (message != null)
            {
                _composer.setText(message.text());
            }
        }
        else
        {
            _composer.setText(_ffText());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
        // This also runs for the programmatic preload setText, so the counter and button follow
        // that text too.
        _counter.setText(_composer.length() + "/" + 45);
        _updateDoneButton();
    }

    private void _updateDoneButton()
    {
        Editable editable = _composer.getText();
        String text = editable.toString();
        int length =  text.length();
        _doneButton.setEnabled(length > 0);
    }
}
