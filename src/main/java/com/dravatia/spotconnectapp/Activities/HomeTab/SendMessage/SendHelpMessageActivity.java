/*
 * Help variant of the send screen: it hides the social options and puts the help mode text on the
 * mode bar, send button and last-sent label, leaving contact handling to the parent.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.dravatia.spot.device.Connect;
import com.velretor.spotconnect.app.R;

public class SendHelpMessageActivity extends SendMessageActivity {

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
    }

    @Override
    protected String _textForMode() {
        Resources res = getResources();
        return res.getString(R.string.help_mode);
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
        // Codes 4 and 6 are shared with SendAssistMessageActivity; the negated isInAssistMode()
        // check keeps this screen from counting as in mode while the watcher is in assist mode.
        return device != null && device.currentModeOfOperation() == 4 && !_watcher.isInAssistMode();
    }

    @Override
    protected boolean _deviceIsCancelingMode(Connect device) {
        return device != null && device.currentModeOfOperation() == 6 && !_watcher.isInAssistMode();
    }
}
