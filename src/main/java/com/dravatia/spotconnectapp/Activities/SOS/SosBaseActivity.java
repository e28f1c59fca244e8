/*
 * Shared base for the SOS screens: it keeps the screen on, binds the slider and countdown bar to
 * the shared SosCountdown while resumed, and closes when no device is connected or the device is
 * neither in SOS mode nor counting down. The chosen message is held in two static fields that
 * every SOS screen shares; setting one clears the other. Free-form text is also persisted to the
 * user's Device record or, without a valid one, to shared preferences. A countdown value of -1
 * triggers _sendSosMessage, and turning the slider off either finishes or enters mode 5.
 */
package com.dravatia.spotconnectapp.Activities.SOS;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.DeviceMessage;
import com.dravatia.spotconnectapp.UIElements.SosCountdownBar;
import com.dravatia.spotconnectapp.UIElements.SosSlider;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.SosCountdown;
import com.velretor.spotconnect.app.R;

import java.util.Date;

public abstract class SosBaseActivity extends GSBaseActivity implements SosSlider.OnSosSliderChangeListener, SosCountdown.SosCountdownListener
{
    protected SosCountdownBar _countdownBar;
    protected SosSlider _sosSlider;
    protected DeviceWatcher _watcher;

    private static final String NO_USER_LAST_FFT_PREFERENCE = "com.dravatia.spotconnectapp.Activities.SOS.NO_USER_LAST_FFT_PREFERENCE";
    private static final String NO_USER_LAST_FFT_TIME       = "com.dravatia.spotconnectapp.Activities.SOS.NO_USER_LAST_FFT_TIME";

    /**
     * Static, so the selection outlives any single SOS activity. -1 and null mean nothing is
     * chosen, and the setters keep at most one of the two set.
     */
    private static int _pdmPk = -1;
    private static String _ffText = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listeners are added here and removed in onPause, so only the resumed screen receives
        // countdown ticks. The bar is registered only if a subclass called _initCommonUiElements.
        if (_countdownBar != null)
        {
            SosCountdown.registerListener(_countdownBar);
        }
        SosCountdown.registerListener(this);

        // The watcher is refreshed before subclasses read it in their own onResume.
        _watcher = _commService.deviceWatcher();

        Connect connect = _connectedDevice();
        if (connect == null)
        {
            finish();
        }
        else
        {
            _conditionallyClose(connect);

            if (_sosSlider != null)
            {
                _sosSlider.updateWithConnect(connect);
            }
            if (_countdownBar != null)
            {
                _countdownBar.refreshWithDevice(connect);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (_countdownBar != null)
        {
            SosCountdown.removeListener(_countdownBar);
        }
        SosCountdown.removeListener(this);
    }

    @Override
    protected boolean _shouldFinishOnDeviceDisconnect()
    {
        return true;
    }

    @Override
    public void _handleDeviceInSos()
    {
    }

    private void _conditionallyClose(Connect connect)
    {
        if ((DeviceWatcher.deviceIsInSosMode(connect) == false) && (SosCountdown.isTimerRunning() == false))
        {
            finish();
        }
    }

    protected void _initCommonUiElements()
    {
        _countdownBar = (SosCountdownBar) findViewById(R.id.sos_countdown_bar);
        _sosSlider = (SosSlider) findViewById(R.id.sosSlider);
        _sosSlider.setOnSosSliderChangeListener(this);
    }

    protected static void clearMessageInformation()
    {
        setPredefinedMessagePk(-1);
        // setFreeformText(null) also stamps the stored text with time 0.
        setFreeformText(null);
    }

    protected static void setPredefinedMessagePk(int pk)
    {
        _pdmPk = pk;
        _ffText = null;
    }

    /**
     * Clears the predefined pk, then persists the text to the user's Device record (with last
     * free-form mode 3) when that record is valid, or otherwise to preferences.
     */
    protected static void setFreeformText(String ff)
    {
        _ffText = ff;
        _pdmPk = -1;
        Date date;

        if (ff == null)
        {
            // Null text is stored with epoch time 0, so a later noUserLastFFT check fails its
            // 2.5-hour window and returns null.
            date = new Date(0);
        }
        else
        {
            date = new Date();
        }

        Device device = _userDevice();
        if ((device != null) && (MainTabActivity.singleton().connectedDeviceIsValid() == true))
        {
            device.setLastFreeformText(ff);
            device.setLastFreeformTime(date);
            device.setModeOfLastFrreeForm(3);
            device.save();
        }
        else
        {
            SharedPreferences.Editor editor = SpotApplication.sharedApplication().userPreferencesEditor();
            editor.putString(NO_USER_LAST_FFT_PREFERENCE, ff);
            editor.putLong(NO_USER_LAST_FFT_TIME, date.getTime());
            editor.commit();
        }
    }

    protected int _pdmPk()
    {
        return (_pdmPk);
    }

    protected String _ffText()
    {
        return (_ffText);
    }

    /**
     * For example, text saved one hour ago gives 3,600,000 ms, which is under 9,000,000, so the
     * text is returned. A time of 0 never qualifies.
     */
    protected String noUserLastFFT()
    {
        SharedPreferences preferences = SpotApplication.sharedApplication().userPreferences();
        long time = preferences.getLong(NO_USER_LAST_FFT_TIME, 0);
        long currentTime = new Date().getTime();

        String result = null;
        // the stored text is only reused within 2.5 hours
        if (currentTime - time < 9000000L)
        {
            result = preferences.getString(NO_USER_LAST_FFT_PREFERENCE, null);
        }
        return (result);
    }

    @Override
    public void timerDidDecrement(int secondsLeft)
    {
        // Only -1 acts here; other tick values are left to the countdown bar.
        if (secondsLeft == -1)
        {
            _sendSosMessage();
        }
    }

    @Override
    public void sosSliderDidToggle(boolean shouldStartSos)
    {
        if (shouldStartSos == true)
        {
            SosCountdown.restartTimer();
        }
        else
        {
            SosCountdown.stopTimer();
            Connect connect = _connectedDevice();
            if (connect != null)
            {
                if (DeviceWatcher.deviceIsInSosMode(connect) == false)
                {
                    finish();
                }
                else
                {
                    _cancelSos();
                }
            }
        }
    }

    protected void _cancelSos()
    {
        Connect connect = _connectedDevice();
        if (connect != null)
        {
            // clear the message info;
            clearMessageInformation();
            // The selection is cleared before mode 5 is entered, so the SOS screens drop any
            // chosen message.
            connect.enterMode(5);
        }
    }

    protected void _sendSosMessage()
    {
        Connect connect = _connectedDevice();
        if (connect != null)
        {
            // With nothing chosen the device enters mode 3. A predefined pk is sent by its index
            // on the user's device, and otherwise the free-form text is sent.
            if ((_pdmPk == -1) && (_ffText == null))
            {
                connect.enterMode(3);
            }
            else if (_pdmPk != -1)
            {
                int index = DeviceMessage.indexForMessageOnDevice(_pdmPk, _userDevice().pk());
                connect.sendMessage(index, 0, 3, false, false);
            }
            else
            {
                connect.sendMessage(_ffText, 0, 3, false, false);
            }
        }
    }

    /**
     * This method checks to see if the countdown timer has finished, and if so,
     * sends the message.
     */
    protected void _conditionallySendSosMessage()
    {
        Connect connect = _connectedDevice();
        if (connect != null)
        {
            // This also requires mode 3, so a message picked during the countdown is only stored
            // and sent later by timerDidDecrement.
            if (SosCountdown.isTimerRunning() == false)
            {
                if (connect.currentModeOfOperation() == 3)
                {
                    _sendSosMessage();
                }
            }
        }
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int msgId, int successFail)
    {
        super.deviceReceivedMessage(device, msgId, successFail);
        Connect connect = (Connect)device;

        // The selection is cleared only when neither an SOS nor a countdown is active, so a pick
        // made during the countdown survives.
        if ((DeviceWatcher.deviceIsInSosMode(connect) == false) && (SosCountdown.isTimerRunning() == false))
        {
            clearMessageInformation();
        }

        _conditionallyClose(connect);

        if (_sosSlider != null)
        {
            _sosSlider.updateWithConnect(connect);
        }
        if (_countdownBar != null)
        {
            _countdownBar.refreshWithDevice(connect);
        }
    }
}
