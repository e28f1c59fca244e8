/*
 * Assist variant of the send screen: it hides the social options, labels the screen with the
 * assist mode text and locks the contact to a fixed index chosen by the device's assist mode. It
 * shares mode codes 4 and 6 with SendHelpMessageActivity and is told apart only by
 * _watcher.isInAssistMode() being true.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.dravatia.spot.device.Connect;
import com.dravatia.spotconnectapp.Models.Device;
import com.velretor.spotconnect.app.R;

public class SendAssistMessageActivity extends SendMessageActivity {

    @Override
    protected void _setUiForType() {
        ((LinearLayout) findViewById(R.id.social_networks)).setVisibility(View.GONE);

        String mode = _textForMode();

        _modeBar.setText(mode);

        Resources res = getResources();

        String text = res.getString(R.string.send_mode_button, mode);
        _sendMessageButton.setText(text);

        text = res.getString(R.string.previous_send_time_label, mode);
        _previousSentTimeLabel.setText(text);

        Device.AssistMode assist = _userDevice().assistMode();
        int txtRes = (assist == Device.AssistMode.ROADSIDE_ASSIST) ? R.string.roadside_assist : R.string.seaside_assist;

        // Roadside assist uses contact index 12 and any other assist mode 13, matching the label
        // chosen above; the contact button is then disabled so the user cannot change it.
        _message.contactIndex = (assist == Device.AssistMode.ROADSIDE_ASSIST) ? 12 : 13;
        _chooseContactButton.setText(getString(txtRes));
        _chooseContactButton.setEnabled(false);
    }

    @Override
    protected void _updateContactButton(Connect device) {
    }

    @Override
    protected String _textForMode() {
        Resources res = getResources();
        return res.getString(R.string.assist_mode);
    }

    @Override
    protected int _mode() {
        return 4;
    }

    @Override
    protected int _cancelMode() {
        return 6;
    }

    @Override
    protected boolean _deviceIsInMode(Connect device) {
        return device != null && device.currentModeOfOperation() == _mode() && _watcher.isInAssistMode();
    }

    @Override
    protected boolean _deviceIsCancelingMode(Connect device) {
        return device != null && device.currentModeOfOperation() == _cancelMode() && _watcher.isInAssistMode();
    }
}
