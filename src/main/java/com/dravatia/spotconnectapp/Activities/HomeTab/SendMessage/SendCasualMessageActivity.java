/*
 * Shared base for send screens that can also post to social networks: it shows the Facebook and
 * Twitter toggles, keeps them in step with _message and the device, and shows a countdown while
 * _watcher reports a penalty. Each _refreshUi updates the penalty box, then the social buttons,
 * then runs the parent refresh. During a penalty a one-second Timer posts further refreshes
 * through _handler until the penalty ends or onPause stops it.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spotconnectapp.Models.Device;
import com.velretor.spotconnect.app.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SendCasualMessageActivity extends SendMessageActivity {

    protected CompoundButton _facebookButton;
    protected CompoundButton _twitterButton;

    protected TextView _penaltyBox;
    /**
     * Null whenever no countdown runs; _runPenaltyTimer relies on that to keep at most one timer
     * alive.
     */
    private Timer _penaltyTimer;

    @Override
    protected void _setUiForType() {
        ((LinearLayout) findViewById(R.id.social_networks)).setVisibility(View.VISIBLE);

        _facebookButton = (CompoundButton) findViewById(R.id.facebook_button);
        _facebookButton.setOnClickListener(this);

        _twitterButton = (CompoundButton) findViewById(R.id.twitter_button);
        _twitterButton.setOnClickListener(this);

        _penaltyBox = (TextView) findViewById(R.id.penalty_box);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the timer from posting refreshes while the screen is paused.
        _stopPenaltyTimer();
    }

    private void _toggleFacebookSelection() {
        _message.facebook = !_message.facebook;
        _facebookButton.setChecked(_message.facebook);
    }

    private void _toggleTwitterSelection() {
        _message.twitter = !_message.twitter;
        _twitterButton.setChecked(_message.twitter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.facebook_button:
                _toggleFacebookSelection();
                break;
            case R.id.twitter_button:
                _toggleTwitterSelection();
                break;
            default:
                super.onClick(v);
        }
    }

    private void _updateSocialButtons(Connect device) {
        // can't unselect social buttons while in mode, can unselect otherwise
        if(_deviceIsInMode(device)) {
            _facebookButton.setEnabled(false);
            _twitterButton.setEnabled(false);

            // _deviceIsInMode returns false for a null device, so device is non-null here; the
            // device's current sending choices overwrite the user's toggles in _message.
            boolean sending = device.sendingToFacebook();
            _facebookButton.setChecked(sending);
            _message.facebook = sending;

            sending = device.sendingToTwitter();
            _twitterButton.setChecked(sending);
            _message.twitter = sending;
        }
        else {
            // Out of mode, each toggle is enabled only if that network is enabled on the user's
            // device, and its checked state keeps the user's choice.
            Device userDevice = _userDevice();
            _facebookButton.setEnabled(userDevice.facebookEnabled());
            _twitterButton.setEnabled(userDevice.twitterEnabled());
        }
    }

    @Override
    protected void _refreshUi(Connect device) {
        _updatePenaltyBox();
        _updateSocialButtons(device);
        super._refreshUi(device);
    }

    private void _updatePenaltyBox() {
        if(_watcher.penaltyIsActive()) {
            int secs = _watcher.secondsToPenaltyEnd();
            String text = getString(R.string.penalty_box, ""+secs);
            _penaltyBox.setVisibility(View.VISIBLE);
            _penaltyBox.setText(text);
            _sendMessageButton.setEnabled(false);

            // Called on every refresh during the penalty, but only the first call creates a timer,
            // because _penaltyTimer is non-null afterwards.
            _runPenaltyTimer();
        }
        else {
            _penaltyBox.setVisibility(View.GONE);
            _stopPenaltyTimer();
        }
    }

    public void _runPenaltyTimer() {
        if(_penaltyTimer == null) {
            _restartPenaltyTimer();
        }
    }

    public void _stopPenaltyTimer() {
        if(_penaltyTimer != null) {
            _penaltyTimer.cancel();
            _penaltyTimer.purge();
            _penaltyTimer = null;
        }
    }

    public void _restartPenaltyTimer() {
        _stopPenaltyTimer();
        _penaltyTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the refresh is posted to _handler
                // instead of touching views here.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _refreshUi(_connectedDevice());
                    }
                });
            }
        };
        // First tick is immediate, then one per second; each refresh re-reads secondsToPenaltyEnd,
        // and once the penalty is over _updatePenaltyBox stops this timer.
        _penaltyTimer.scheduleAtFixedRate(task, 0, 1000);
    }
}
