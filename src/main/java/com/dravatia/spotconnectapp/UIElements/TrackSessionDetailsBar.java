/*
 * Shows a tracking session's captured-message count and elapsed time in an inflated bar. Callers
 * push values through the setters and reset, none of which touch the views, then call refresh to
 * render both labels. A session with no start shows "--", and one with no end is timed up to the
 * current clock.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

import java.util.Date;

public class TrackSessionDetailsBar extends LinearLayout {
    /**
     * Null until set; a null start makes the duration label show "--".
     */
    Date _sessionStart;
    /**
     * Null means the session is still running, so the duration runs to now.
     */
    Date _sessionEnd;
    int _sessionCount = 0;
    TextView _capturedView;
    TextView _durationView;

    public TrackSessionDetailsBar(Context context) {
        super(context);
        _setup();
    }

    public TrackSessionDetailsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _setup();
    }

    /**
     * Inflates the layout into this view itself, then caches the two labels that refresh writes;
     * both constructors run it, so the labels exist before any refresh.
     */
    private void _setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.track_session_detail_bar, this);

        _capturedView = (TextView)findViewById(R.id.track_session_captured_count);
        _durationView = (TextView)findViewById(R.id.track_session_duration_time);
    }

    public void setSessionMessageCount(int count) {
        _sessionCount = count;
    }

    public void setSessionStart(Date startDate) {
        _sessionStart = startDate;
    }

    public void setSessionEnd(Date endDate) {
        _sessionEnd = endDate;
    }

    /**
     * Only point where the labels change, so call it after the setters or reset.
     */
    public void refresh() {
        _updateDurationText();
        _updateCapturedText();
    }

    public void reset() {
        _sessionStart = null;
        _sessionEnd = null;
        _sessionCount = 0;
    }

    private void _updateDurationText() {
        if (_sessionStart != null) {
            Date end = _sessionEnd == null ? new Date() : _sessionEnd;
            // Milliseconds here, then whole seconds after the division below.
            Long difference = end.getTime() - _sessionStart.getTime();
            difference = difference / 1000;

            final Context context = getContext();
            String min = context.getString(R.string.minutes_abbreviation);

            // Strictly above one hour, so exactly 3600 s falls to the else branch and reads as 60
            // minutes. Example: 5400 s gives hours 1, 5400 % 3600 = 1800, and minutes 30.
            if (difference > 3600) {
                int hours = (int)(difference / 3600);
                int minutes = (int)(difference % (hours * 3600));
                minutes /= 60;

                String hr = context.getString(R.string.hours_abbreviation);
                _durationView.setText(hours + " " + hr + " " + minutes + " " + min);
            } else {
                int minutes = (int)(difference / 60);
                _durationView.setText(minutes + " " + min);
            }
        } else {
            _durationView.setText("--");
        }
    }

    private void _updateCapturedText() {
        _capturedView.setText("" + _sessionCount);
    }
}
