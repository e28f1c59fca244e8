/*
 * A text bar for SOS state. While the SOS countdown runs it shows the remaining count; otherwise
 * it names SOS or cancel-SOS mode when DeviceWatcher reports the device in SOS mode.
 * timerDidDecrement implements SosCountdownListener, and refreshWithDevice also calls it.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.SosCountdown;
import com.velretor.spotconnect.app.R;

public class SosCountdownBar extends TextView implements SosCountdown.SosCountdownListener
{
    public SosCountdownBar(Context context)
    {
        super(context);
    }

    public SosCountdownBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void refreshWithDevice(Connect connect)
    {
        if(SosCountdown.isTimerRunning())
        {
            int val = SosCountdown.currentCount();

            // timerDidDecrement sets the text properly.
            timerDidDecrement(val);
        }
        else if(DeviceWatcher.deviceIsInSosMode(connect))
        {
            String text;
            // Mode 3 gets the in-SOS text and any other mode in SOS state gets the cancel text. If
            // neither branch applies, the previous text stays.
            if(connect.currentModeOfOperation() == 3)
            {
                text = getContext().getString(R.string.in_sos_mode);
            }
            else
            {
                text = getContext().getString(R.string.in_cancel_sos_mode);
            }

            setText(text);
        }
    }

    public void timerDidDecrement(int count)
    {
        // Negative counts are clamped, so -2 is shown as 0.
        if(count < 0)
            count = 0;

        // Set the text for the SOS countdown timer.
        String text = getContext().getString(R.string.sos_countdown_time, "" + count);
        setText(text);
    }
}
