/*
 * Fills a history row with a tracking session: the start-to-end time range, or a pending label
 * when the session has not started, plus its date, with the time column hidden and a track colour
 * strip.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;
import com.velretor.spotconnect.app.R;

import java.util.Date;

public class TrackSessionRow extends HistoryRow {
    public TrackSessionRow(Context context) {
        super(context);
    }

    public TrackSessionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrackSession(TrackSession session) {
        String text, date;
        Date start = session.startTime();
        Context ctx = getContext();
        // With no end only the start time shows; with no start the date falls back to today.
        if (start != null) {
            text = timeFormat(ctx, start);
            date = dateFormat(ctx, start);
            Date end = session.endTime();
            if (end != null) {
                text += " - " +timeFormat(ctx, end);
            }
        } else {
            date = dateFormat(ctx, new Date());
            text = ctx.getString(R.string.track_session_pending_start);
        }

        _textView.setText(text);
        _dateView.setText(date);
        _dateView.setPadding(0, 17, 0, 17);
        _timeView.setVisibility(View.GONE);

        _colorStrip.setBackgroundResource(R.drawable.row_history_track_strip);
    }
}
