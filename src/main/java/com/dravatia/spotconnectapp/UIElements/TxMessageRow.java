/*
 * Fills a history row from a sent message: date and time from its timestamp, body text chosen by
 * the message mode, and a colour strip from drawableResourceForMode. Mode 13 shows latitude and
 * longitude in the signed-in user's chosen format, modes 5 and 6 show cancel labels, and every
 * other mode shows the message's own text.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;

import com.dravatia.spotconnectapp.Activities.GSMapActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.velretor.spotconnect.app.R;

import java.text.DecimalFormat;
import java.util.Date;

public class TxMessageRow extends HistoryRow {
    public TxMessageRow(Context context) {
        super(context);
    }

    public TxMessageRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessage(TxMessage message) {
        Date time = message.time();
        Context ctx = getContext();
        _dateView.setText(dateFormat(ctx, time));
        _timeView.setText(timeFormat(ctx, time));
        String text;

        int mode = message.mode();
        if (mode == 13) {
            message.latitude();
            message.longitude();

            String latLabel = getContext().getString(R.string.latitude_abbreviation);
            String lngLabel = getContext().getString(R.string.longitude_abbreviation);

            String latStr, lngStr;
            // Reads the format preference from the session manager's authenticated user on each
            // call.
            User user = SessionManager.defaultManager().authenticatedUser();
            if (user.gpsFormatPreference() == User.GpsFormatPreference.DECIMAL) {
                // Up to eight fraction digits with no trailing zeros, e.g. 12.5 shows as "12.5".
                DecimalFormat df = new DecimalFormat("#.########");
                latStr = df.format(message.latitude());
                lngStr = df.format(message.longitude());
            } else {
                // The boolean tells the formatter which axis it gets: true for latitude, false for
                // longitude.
                latStr = GSMapActivity.formatGpsToSeconds(message.latitude(), true);
                lngStr = GSMapActivity.formatGpsToSeconds(message.longitude(), false);
            }

            text = latLabel + ": " + latStr + "\n" + lngLabel + ": " + lngStr;
        } else if (mode == 6) {
            // only HistoryMessages can have the cancel mode
            if (((HistoryMessage) message).isAssist()) {
                text = getContext().getString(R.string.cancel_assist);
            } else {
                text = getContext().getString(R.string.cancel_help_mode);
            }
        } else if (mode == 5){
            text = getContext().getString(R.string.cancel_sos);

        } else {
            // Cast throws ClassCastException if a message that is not a HistoryMessage arrives
            // with any mode other than 13 or 5.
            HistoryMessage msg = (HistoryMessage) message;
            text = msg.text();
        }

        // Applies after every branch, so null or whitespace-only text from any mode gets the
        // no-message label.
        if (text == null || text.trim().length() == 0) {
            text = getContext().getString(R.string.sos_no_message_text);
        }

        _textView.setText(text);

        int res = drawableResourceForMode(message.mode());
        _colorStrip.setBackgroundResource(res);
    }
}
