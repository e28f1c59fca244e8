/*
 * Shows the SOS status screen: the previous send time, a per-second countdown to the next
 * transmission, the count of messages sent, a burst progress bar, and a button whose label
 * reflects the chosen message. The first onResume with a connected device starts the shared
 * SosCountdown if the device is not yet in SOS mode, then _refreshUi redraws every field.
 * deviceReceivedMessage repeats that refresh for message id 82. A java.util.Timer fires every
 * second and posts _updateMessageCountDown onto _handler. The chosen message lives in the static
 * fields of SosBaseActivity, which _textForChooseMessageButton can overwrite from the device's own
 * stored state.
 */
package com.dravatia.spotconnectapp.Activities.SOS;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.SosCountdown;
import com.velretor.spotconnect.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SosActivity extends SosBaseActivity implements View.OnClickListener
{
    Button _chooseMessageButton;
    TextView _chooseMessageTextView;
    TextView _previousSentTimeValueTextView;
    TextView _nextMessageCountDownTextView;
    TextView _sentMessagesCountTextView;
    protected ProgressBar _progressBar;

    /**
     * Per-second refresh timer. It is null while stopped, and restartCountdownTimer cancels the
     * old one first, so at most one is scheduled through these methods.
     */
    private Timer            _countdownTimer;
    /**
     * Makes onResume start SosCountdown only on the first resume that finds a connected device.
     * Later resumes, such as returning from the message screens, therefore do not restart the
     * countdown.
     */
    boolean _didRunInitialTimer = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sos);

        // Must follow setContentView, because it looks up the slider and countdown bar in the
        // layout just set.
        _initCommonUiElements();
        _chooseMessageButton = (Button)findViewById(R.id.choose_message_button);
        _chooseMessageButton.setOnClickListener(this);

        Button previousInfoButton =(Button)findViewById(R.id.previous_info_button);
        previousInfoButton.setOnClickListener(this);
        Button nextInfoButton =(Button)findViewById(R.id.next_info_button);
        nextInfoButton.setOnClickListener(this);
        Button sentInfoButton =(Button)findViewById(R.id.sent_info_button);
        sentInfoButton.setOnClickListener(this);
        Resources res = getResources();

        String mode = res.getString(R.string.sos_mode);
        // The SOS mode name is inserted into the previous-send-time label string.
        String text = res.getString(R.string.previous_send_time_label, mode);
        TextView previousMessageLabel = (TextView)findViewById(R.id.previous_message_label);
        previousMessageLabel.setText(text);

        _chooseMessageTextView = (TextView)findViewById(R.id.choose_message_label);
        _previousSentTimeValueTextView = (TextView)findViewById(R.id.previous_message_time_value_label);
        _nextMessageCountDownTextView = (TextView)findViewById(R.id.next_message_countdown);
        _sentMessagesCountTextView = (TextView)findViewById(R.id.message_count);

        _progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        // Progress is set as a percentage of 100; see _updateProgressBar for how it is derived.
        _progressBar.setMax(100);
    }

    @Override
    public void onDestroy()
    {
        // The shared countdown and the local refresh timer are both stopped before teardown. The
        // selection is then reset to no predefined message, which also clears the free-form text.
        SosCountdown.stopTimer();
        SosCountdown.disolve();
        stopCountdownTimer();
        super.onDestroy();
        setPredefinedMessagePk(-1);
    }

    /**
     * Back presses are ignored, so this screen closes only through finish() calls, such as from
     * the slider or the base class's closing rules.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // With no connected device nothing is refreshed; the base onResume has already called
        // finish() in that case.
        Connect connect = _connectedDevice();
        if (connect != null)
        {
            if (_didRunInitialTimer == false)
            {
                _didRunInitialTimer = true;
                // An SOS that is already running on the device does not get a new countdown.
                if (DeviceWatcher.deviceIsInSosMode(connect) == false)
                {
                    SosCountdown.startTimer();
                }
            }
            _refreshUi(connect);
        }
    }

    @Override
    public void sosSliderDidToggle(boolean shouldStartSos)
    {
        // The base class starts or stops the countdown, and may finish or cancel the SOS, before
        // the button text is updated here.
        super.sosSliderDidToggle(shouldStartSos);

        // When the slider is turned off, the button shows a hint, chosen by whether _user()
        // returns a user; otherwise the text is recomputed from the device.
        if (shouldStartSos == false)
        {
            String text;

            if (_user() == null)
            {
                text = getString(R.string.message_button_hint_no_user);
            }
            else
            {
                text = getString(R.string.message_button_hint_text);
            }
            _chooseMessageButton.setText(text);
        }
        else
        {
            _updateChooseMessageButton(_connectedDevice());
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch(id)
        {
            case R.id.choose_message_button:
                _chooseMessageButtonTapped();
                break;
            case R.id.previous_info_button:
                _previousInfo();
                break;
            case R.id.next_info_button:
                _nextInfo();
                break;
            case R.id.sent_info_button:
                _sentInfo();
                break;
            default:
                break;
        }
    }

    private void _previousInfo()
    {
        AlertDialogManager.displayInfoAlert(this, R.string.previous_info_tip);
    }

    private void _nextInfo()
    {
        AlertDialogManager.displayInfoAlert(this, R.string.next_info_tip);
    }

    private void _sentInfo()
    {
        AlertDialogManager.displayInfoAlert(this, R.string.sent_info_tip);
    }

    private void _chooseMessageButtonTapped()
    {
        boolean valid = false;
        // With no MainTabActivity instance, valid stays false and the free-form composer is
        // opened.
        MainTabActivity actvity = MainTabActivity.singleton();
        if (actvity != null)
        {
            valid = actvity.connectedDeviceIsValid();
        }
        // The predefined list is offered only when there is a user and a valid connected device;
        // in every other case the user types a message instead.
        if ((_user() == null) || (valid == false))
        {
            Intent intent = new Intent(this, SosTypeAndSendActivity.class);
            this.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, SosChooseMessageActivity.class);
            this.startActivity(intent);
        }
    }

    private void _refreshUi(Connect connect)
    {
        _updatePreviousMessageTime();
        _updateMessageCountDown();
        _updateMessagesSent();
        _updateProgressBar();
        // Each refresh restarts the per-second timer, whose first run is immediate because its
        // delay is 0.
        restartCountdownTimer();
        _updateChooseMessageButton(connect);
    }

    private void _updateChooseMessageLabel()
    {
        int txtRes;
        // A predefined pk takes precedence over free-form text; the plain option text shows only
        // when neither is set.
        if ((_pdmPk() == -1) && (_ffText() == null))
        {
            txtRes = R.string.message_option;
        }
        else if (_pdmPk() != -1)
        {
            txtRes = R.string.message_option_pdm;
        }
        else
        {
            txtRes = R.string.message_option_type;
        }
        _chooseMessageTextView.setText(txtRes);
    }

    private void _updateChooseMessageButton(Connect connect)
    {
        // enable is computed before _textForChooseMessageButton, which may replace the stored
        // selection, so it reflects the selection as it was before this call.
        Boolean enable = _shouldEnableChooseMessageButton(connect);
        _chooseMessageButton.setEnabled(enable);
        String text = _textForChooseMessageButton(connect);
        // A null text falls back to a no-message string if the button is disabled, otherwise to
        // the same hint used by sosSliderDidToggle.
        if (text == null)
        {
            if (enable == false)
            {
                text = getString(R.string.sos_no_message_text);
            }
            else
            {
                if (_user() == null)
                {
                    text = getString(R.string.message_button_hint_no_user);
                }
                else
                {
                    text = getString(R.string.message_button_hint_text);
                }
            }
        }
        _chooseMessageButton.setText(text);
    }

    private String _textForChooseMessageButton(Connect connect)
    {
        String text = null;
        // In mode 5 or during the countdown, the label comes from the in-app selection: free-form
        // text first, then the predefined message's text.
        if ( (connect.currentModeOfOperation() == 5) ||
             (SosCountdown.isTimerRunning() == true))
        {
            if (_ffText() != null)
            {
                text = _ffText();
            }
            else if (_pdmPk() != -1)
            {
                PredefinedMessage message = PredefinedMessage.findByPk(_pdmPk());
                text = message.text();
            }
        }
        else
        {
            int message_index = connect.predefinedMessageIndex();
            // Device indices 0 and 15 take the free-form path; any other index is looked up as a
            // predefined message for this ESN.
            if ((message_index == 0) || (message_index == 15))
            {
                Device dbDevice = _userDevice();
                if ( (dbDevice != null) && (MainTabActivity.singleton().connectedDeviceIsValid() == true) )
                {
                    // The stored text is used only if the record's last free-form mode is 3 and
                    // the text is non-empty; otherwise text stays null.
                    if (3 == dbDevice.modeForLastFreeForm())
                    {
                        if ((dbDevice.lastFreeformText() != null) && (dbDevice.lastFreeformText().length() > 0))
                        {
                            text = dbDevice.lastFreeformText();
                            // setFreeformText also re-saves the text with the current time and
                            // clears any predefined pk.
                            setFreeformText(text);
                        }
                    }
                }
                else
                {
                    // Without a valid user device, the text is taken from preferences, and only if
                    // it was saved within the last 2.5 hours. A null result is stored back with
                    // time 0.
                    text = noUserLastFFT();
                    setFreeformText(text);
                }
            }
            else
            {
                int esn = connect.esn();
                // For example, index 7 with a matching message sets the label to that message's
                // text and records its pk. With no match, the pk is reset to -1.
                PredefinedMessage message = PredefinedMessage.messageForDeviceWithIndex(esn, message_index);
                if (message != null)
                {
                    text = message.text();
                    setPredefinedMessagePk(message.pk());
                }
                else
                {
                    setPredefinedMessagePk(-1);
                }
            }
        }
        return (text);
    }

    private boolean _shouldEnableChooseMessageButton(Connect connect)
    {
        boolean result = false;
        // When the countdown is running and free-form text is already set, the button is always
        // disabled.
        if ((SosCountdown.isTimerRunning() == false) || (_ffText() == null))
        {
            // In SOS mode (other than mode 5), the button is enabled only when no burst is being
            // sent, none is pending and totalBurstCount is at most 1. Outside SOS mode, or in mode
            // 5, it is enabled.
            if ( (connect.currentModeOfOperation() != 5) &&
                    (DeviceWatcher.deviceIsInSosMode(connect) == true) )
            {
                    boolean deviceIsNotSending = _watcher.deviceIsSendingBurst() == false;
                    boolean devicehasNoPendingBurst = _watcher.deviceHasPendingBurst() == false;
                    boolean noMessagesPending = connect.totalBurstCount() <= 1;
                    if (deviceIsNotSending && devicehasNoPendingBurst && noMessagesPending)
                    {
                        result = true;
                    }
            }
            else
            {
                result = true;
            }
        }
        return (result);
    }

    private void _updatePreviousMessageTime()
    {
        // Outside SOS mode the field shows not-applicable.
        if (DeviceWatcher.deviceIsInSosMode(_connectedDevice()) == false)
        {
            _previousSentTimeValueTextView.setText(R.string.settings_not_applicable);
        }
        else
        {
            Date date = _watcher.dateForLastTransmission();
            String dateString;
            // A time is shown only after the first message has gone out and a date exists. It is
            // formatted with the date_format_time pattern in the default locale.
            if ( (date != null) && (_watcher.deviceHasTransmittedFirstMessage() == true) )
            {
                String format = getString(R.string.date_format_time);
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                dateString = formatter.format(date);
            }
            else
            {
                Resources res = getResources();
                String string = res.getString(R.string.information_unapplicable);
                dateString = string;
            }
            _previousSentTimeValueTextView.setText(dateString);
        }
    }

    private void _updateMessageCountDown()
    {
        if (DeviceWatcher.deviceIsInSosMode(_connectedDevice()) == false)
        {
            _nextMessageCountDownTextView.setText(R.string.settings_not_applicable);
        }
        else
        {
            int seconds = _watcher.secondsToNextTransmission();
            String text;
            // A positive count shows as a bare number such as "42"; zero, a negative count or an
            // active transmission shows the transmitting text instead.
            if ( (seconds > 0) && (_watcher.deviceIsTransmitting() == false) )
            {
                text = "" + seconds;
            }
            else
            {
                Resources res = getResources();
                String string = res.getString(R.string.transmitting_message);
                text = string;
            }
            _nextMessageCountDownTextView.setText(text);
        }
    }

    private void _updateMessagesSent()
    {
        Connect device = _connectedDevice();
        if (DeviceWatcher.deviceIsInSosMode(device)==false)
        {
            _sentMessagesCountTextView.setText(R.string.settings_not_applicable);
        }
        else
        {
            int visibility = View.VISIBLE;
            int messagesSent;
            // While a burst is being sent with none pending, the count view is hidden (GONE) and
            // its text is left unchanged.
            if( (_watcher.deviceIsSendingBurst() == true)&&(_watcher.deviceHasPendingBurst() == false))
            {
                visibility = View.GONE;
            }
            else
            {
                if (_watcher.deviceHasTransmittedFirstMessage() == true)
                {
                    // Before the first transmission the count is forced to 0 rather than read from
                    // the device.
                    messagesSent = device.messagesSentInMode();
                }
                else
                {
                    messagesSent = 0;
                }
                _sentMessagesCountTextView.setText("" + messagesSent);
            }
            _sentMessagesCountTextView.setVisibility(visibility);
        }
    }

    private void _updateProgressBar()
    {
        Connect device = _connectedDevice();
        if (device != null)
        {
            // The bar shows only in SOS mode while a burst is sending with none pending. INVISIBLE
            // keeps its layout space otherwise.
            if( (_watcher.isInSosMode() == true) && (_watcher.deviceIsSendingBurst() == true) && (_watcher.deviceHasPendingBurst() == false))
            {
                _progressBar.setVisibility(View.VISIBLE);
                int burstNumber;
                // Before any message is sent in this mode the bar starts at 0, whatever
                // burstNumber reports.
                if(device.messagesSentInMode() == 0) burstNumber = 0;
                else
                {
                    burstNumber = device.burstNumber();
                }
                // The burst number is divided by 3; for example, burst 2 gives 0.666…, truncated
                // to progress 66.
                float progressFloat = ((float) burstNumber) / (float) 3;
                int progress = (int) (progressFloat * 100);
                _progressBar.setProgress(progress);
            }
            else
            {
                _progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Starts the refresh only if none is running, unlike restartCountdownTimer, which always
     * replaces it.
     */
    @SuppressWarnings("unused")
    protected void runCountdownTimer()
    {
        if (_countdownTimer == null)
        {
            restartCountdownTimer();
        }
    }

    protected void restartCountdownTimer()
    {
        stopCountdownTimer();
        _countdownTimer = new Timer();
        // The TimerTask runs on the Timer's own background thread, so the view update is posted to
        // _handler rather than done here.
        TimerTask updateCountdown = new TimerTask()
        {
            @Override
            public void run()
            {
                _handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _updateMessageCountDown();
                    }
                });
            }
        };
        // Runs with no initial delay, then every 1000 ms at a fixed rate.
        _countdownTimer.scheduleAtFixedRate(updateCountdown, 0, 1000);
    }

    protected void stopCountdownTimer()
    {
        if (_countdownTimer != null)
        {
            // cancel stops future runs and purge drops the cancelled task. Setting the field to
            // null lets runCountdownTimer see the timer as stopped.
            _countdownTimer.cancel();
            _countdownTimer.purge();
            _countdownTimer = null;
        }
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int msgId, int successFail)
    {
        // The base class first clears the selection, may close the screen, and refreshes the
        // slider and bar. The full refresh here happens only for message id 82.
        super.deviceReceivedMessage(device, msgId, successFail);
        Connect connect = (Connect)device;

        if (msgId == 82)
        {
            _refreshUi(connect);
        }
    }
}
