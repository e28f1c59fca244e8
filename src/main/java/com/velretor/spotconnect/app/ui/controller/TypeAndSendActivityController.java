/*
 * Handles input on the type-and-send screen and, when the caller is PreDefMsgScreen, saves
 * predefined messages to the device through CommunicationManager. doneButton, reached from the
 * Done button or the keyboard's done or enter action, validates the trimmed text. It then either
 * hands the text back through userPressDone or starts a worker thread that adds or updates the
 * message. The thread reports through mTypeAndSendHandler, which dismisses the progress dialog
 * shown before the thread started, then either finishes with RESULT_OK or shows a toast.
 * onTextChanged keeps the Done button's enabled state and the character counter in step with the
 * text.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.CustomProgressDialog;
import com.velretor.spotconnect.app.ui.activity.FavoriteScreen;
import com.velretor.spotconnect.app.ui.activity.PreDefMsgScreen;
import com.velretor.spotconnect.app.ui.activity.TypeAndSendActivity;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

public class TypeAndSendActivityController implements TextWatcher, View.OnKeyListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener
{
    String TAG = TypeAndSendActivityController.class.getSimpleName();

    private TypeAndSendActivity mTypeAndSendActivity;

    public TypeAndSendActivityController(TypeAndSendActivity mTypeAndSendActivity)
    {
        this.mTypeAndSendActivity = mTypeAndSendActivity;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Runs doneButton for the IME done action or a hardware enter key; event is null for IME
        // actions, hence the null check. Returning false leaves the event unconsumed, so the
        // editor's default handling still runs.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
        {
            doneButton();
        }
        return false;
    }

    private void doneButton()
    {
        // The text is trimmed, so input made only of spaces counts as empty and gets the
        // empty-message toast.
        String string = mTypeAndSendActivity.etMessage.getText().toString().trim();

        if (string.equals("") || string.length() < 1)
        {
            new Utility(mTypeAndSendActivity).showToast(mTypeAndSendActivity.getString(R.string.predef_msg_empty), Gravity.CENTER);
        }
        else
        {
            // Only text from PreDefMsgScreen is checked further. Any other caller, including one
            // with no CALLING_CLASS extra, gets the text straight through userPressDone.
            if ((mTypeAndSendActivity.getIntent().getStringExtra("CALLING_CLASS") != null)
                    && mTypeAndSendActivity.getIntent().getStringExtra("CALLING_CLASS").equals(PreDefMsgScreen.class.getSimpleName()))
            {
                String existingText = mTypeAndSendActivity.messageText;
                // A predefined message made only of digits is refused with its own toast, and the
                // keyboard stays up.
                if (new Utility(mTypeAndSendActivity).containsOnlyNumbers(string))
                {
                    new Utility(mTypeAndSendActivity).showToast(mTypeAndSendActivity.getString(R.string.predef_msg_empty_numeric), Gravity.CENTER);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) mTypeAndSendActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTypeAndSendActivity.etMessage.getWindowToken(), 0);
                    // Edited text that differs from the original (both trimmed) updates that
                    // message by messageID. With no original text and the title reading
                    // create_message, a new message is added instead. Example: an original "On my
                    // way" edited to "Late" takes the update path. Unchanged text, or no original
                    // under another title, sends nothing: from the modify screen the activity
                    // closes with RESULT_CANCELED, otherwise the text goes back through
                    // userPressDone.
                    if ((existingText != null) && !existingText.trim().equals(string))
                    {
                        showProgressDialog();
                        getPredefinedMessageElementsFromServer(mTypeAndSendActivity.messageID, string);
                    }
                    else if ((existingText == null)
                            && mTypeAndSendActivity.tvTitle.getText().equals(
                                    mTypeAndSendActivity.getResources().getString(R.string.create_message)))
                    {
                        showProgressDialog();
                        addNewPredefindedMessgeToServer(string);
                    }
                    else
                    {
                        if (mTypeAndSendActivity.fromModifyMessageScreen)
                        {
                            mTypeAndSendActivity.setResult(Activity.RESULT_CANCELED);
                            mTypeAndSendActivity.finish();
                        }
                        else
                        {
                            mTypeAndSendActivity.userPressDone(string);
                        }
                    }
                }
            }
            else
            {
                mTypeAndSendActivity.userPressDone(string);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by identity against the activity's fields. The favorites screen is
        // launched for a result with request code 0 and the current mode.
        if (v == mTypeAndSendActivity.btnAddToFavorite)
        {
            Intent AddToFavorite = new Intent(mTypeAndSendActivity, FavoriteScreen.class);
            AddToFavorite.putExtra("CURRENTMODE", mTypeAndSendActivity.WHICH_MODE_SELECTED);
            mTypeAndSendActivity.startActivityForResult(AddToFavorite, 0);
        }
        else if (v == mTypeAndSendActivity.doneBtn)
        {
            doneButton();
        }
        else if (v == mTypeAndSendActivity.cancelBtn)
        {
            mTypeAndSendActivity.backButtonCode();

        }

        else if (v == mTypeAndSendActivity.favoritesBtn)
        {
            mTypeAndSendActivity.favortiesHelpDialog();
        }
        else if (v == mTypeAndSendActivity.saveToFavoritesHelpBtn)
        {
            mTypeAndSendActivity.saveToFavortiesHelpDialog();
        }
    }

    /**
     * Holds only the most recent dialog: each showProgressDialog call replaces it, and
     * dismissProgressDialog closes whichever one is held here.
     */
    CustomProgressDialog progressDialog;

    void showProgressDialog()
    {
        progressDialog = new CustomProgressDialog(mTypeAndSendActivity);
        progressDialog.getWindow().setBackgroundDrawable(mTypeAndSendActivity.getResources().getDrawable(android.R.color.transparent));
        progressDialog.setMessage(mTypeAndSendActivity.getResources().getString(R.string.loading));
        // Not cancelable, so the dialog stays up until the handler dismisses it when the worker
        // thread reports.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    // what: 1 = success, 0 = update failed, 2 = add failed with message in obj
    private Handler mTypeAndSendHandler = new Handler()
    {
        // Runs on the looper of the thread that built the controller, because the handler was
        // created with the no-argument constructor; worker threads post here instead of touching
        // views. The dialog is dismissed first for every code. Code 2 with a null obj shows
        // nothing and leaves the screen open.
        @Override
        public void handleMessage(Message msg)
        {
            dismissProgressDialog();
            if (msg.what == 1)
            {
                mTypeAndSendActivity.setResult(Activity.RESULT_OK);
                mTypeAndSendActivity.finish();
            }
            else if (msg.what == 0)
            {
                showToast();
            }
            else if (msg.what == 2)
            {
                if (msg.obj != null)
                {
                    new Utility(mTypeAndSendActivity).showToast((String) msg.obj, Gravity.CENTER);
                }
            }

        }

        private void showToast()
        {
            new Utility(mTypeAndSendActivity).showToast(mTypeAndSendActivity.getResources().getString(R.string.type_and_send_alert_message_predefined_update), Gravity.CENTER);
        }
    };

    /**
     * Adds the text as a new predefined message on a worker thread. Success posts code 1; a
     * SpotException posts code 2 carrying the error text for the toast.
     */
    private void addNewPredefindedMessgeToServer(final String updateTemplateValue)
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    CommunicationManager.getInstance(mTypeAndSendActivity, null).addNewPredefinedMessageToDevice(updateTemplateValue);
                    // Success is posted only after the call returns without a SpotException.
                    mTypeAndSendHandler.sendEmptyMessage(1);
                }
                catch (SpotException e)
                {
                    Message msg = new Message();
                    msg.what = 2;

                    // The result is set from the worker thread before the message is posted; it
                    // takes effect only when the activity later finishes.
                    mTypeAndSendActivity.setResult(Activity.RESULT_CANCELED);
                    // The error text is built here, so the handler only has to show the string it
                    // receives.
                    msg.obj = new Utility(mTypeAndSendActivity).getMessageFromException(e);
                    mTypeAndSendHandler.sendMessage(msg);

                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Counts the raw field text, not trimmed and not taken from the callback's arguments, so
        // leading and trailing spaces count toward the number shown.
        int variable = mTypeAndSendActivity.etMessage.getText().length();

        if (variable > 0)
        {
            mTypeAndSendActivity.doneBtn.setEnabled(true);
        }
        else
        {
            mTypeAndSendActivity.doneBtn.setEnabled(false);
        }

        if ((mTypeAndSendActivity.getIntent().getStringExtra("CALLING_CLASS") != null) &&
                mTypeAndSendActivity.getIntent().getStringExtra("CALLING_CLASS").equals(PreDefMsgScreen.class.getSimpleName()))
        {

            // Predefined messages show a counter out of 110, so 12 characters gives "12/110";
            // other callers get a counter out of 45 below.
            mTypeAndSendActivity.tvWatch.setText(new StringBuilder(String.valueOf(variable)).append("/").append(110).toString());
            // Done is disabled again when the trimmed text matches the original, so an untouched
            // message can't be resubmitted. Example: with an original "Hi", typing "Hi " still
            // disables it.
            if ((mTypeAndSendActivity.messageText != null)
                    && mTypeAndSendActivity.messageText.trim().equals(mTypeAndSendActivity.etMessage.getText().toString().trim()))
            {
                mTypeAndSendActivity.doneBtn.setEnabled(false);
            }

        }
        else
        {

            mTypeAndSendActivity.tvWatch.setText(new StringBuilder(String.valueOf(variable)).append("/").append(45).toString());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Returning false lets every key event through to the view's normal handling.
        return false;
    }

    /**
     * Sends updatePredefinedMessage with the given id and text on a new thread. Success posts code
     * 1. A SpotException sets RESULT_CANCELED and posts code 0, which shows the update-failed
     * toast.
     */
    public void getPredefinedMessageElementsFromServer(final int predefinedMessageId, final String predefinedMessageText)
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    CommunicationManager.getInstance(mTypeAndSendActivity, null).updatePredefinedMessage(predefinedMessageId, predefinedMessageText);
                    mTypeAndSendHandler.sendEmptyMessage(1);
                }
                catch (SpotException e)
                {
                    mTypeAndSendActivity.setResult(Activity.RESULT_CANCELED);
                    mTypeAndSendHandler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

}
