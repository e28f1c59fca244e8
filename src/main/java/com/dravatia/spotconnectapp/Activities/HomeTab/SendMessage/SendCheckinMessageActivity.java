/*
 * Check-in variant of the casual send screen: on top of the parent's social controls it puts the
 * check-in mode text on the mode bar, send button and last-sent label.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.res.Resources;

import com.dravatia.spot.device.Connect;
import com.velretor.spotconnect.app.R;

public class SendCheckinMessageActivity extends SendCasualMessageActivity {

    @Override
    protected void _setUiForType() {
        super._setUiForType();

        String mode = _textForMode();

        _modeBar.setText(mode);

        Resources res = getResources();

        String text = res.getString(R.string.send_mode_button, mode);
        _sendMessageButton.setText(text);

        text = res.getString(R.string.previous_send_time_label, mode);
        _previousSentTimeLabel.setText(text);
    }

    @Override
    protected String _textForMode() {
        Resources res = getResources();
        return res.getString(R.string.checkin_ok_mode);
    }

    @Override
    protected int _mode() {
        return 1;
    }

    @Override
    protected int _cancelMode() {
        return 16;
    }

    @Override
    protected boolean _deviceIsInMode(Connect device) {
        // Counts as in mode for code 29 as well as the 1 that _mode() returns, so either reported
        // code locks the social toggles to the device's choices.
        return device != null && (device.currentModeOfOperation() == 1 || device.currentModeOfOperation() == 29);
    }

    @Override
    protected boolean _deviceIsCancelingMode(Connect device) {
        // The literal 16 matches _cancelMode().
        return device != null && device.currentModeOfOperation() == 16;
    }
}
