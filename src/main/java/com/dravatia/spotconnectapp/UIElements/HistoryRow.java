/*
 * Base view for a row in the message history: it inflates the history row layout into itself and
 * keeps references to its child views so subclasses can fill them. A tap on the delete button
 * reports the position last passed to setPosition to the OnRowDeleteListener, so a reused row
 * needs its position updated first. The static helpers format numbers, dates and times for display
 * and map a mode of operation to a color-strip drawable.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatia.spotconnectapp.ListAdapters.OnRowDeleteListener;
import com.velretor.spotconnect.app.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class HistoryRow extends LinearLayout
    implements View.OnClickListener
{
    TextView _dateView;
    TextView _timeView;
    TextView _textView;
    LinearLayout _colorStrip;
    Button _deleteButton;
    ImageView _arrow;

    /**
     * Optional; while it is null, delete taps do nothing.
     */
    OnRowDeleteListener _deleteListener;
    /**
     * Index reported to the delete listener; it stays 0 until setPosition is called.
     */
    int _position;

    public HistoryRow(Context context)
    {
        super(context);
        _setup();
    }

    public HistoryRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _setup();
    }

    private void _setup()
    {
        LayoutInflater inflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_history_message, this);

        _dateView = (TextView)findViewById(R.id.date);
        _timeView = (TextView)findViewById(R.id.time);
        _textView = (TextView)findViewById(R.id.text);
        _colorStrip = (LinearLayout)findViewById(R.id.color_strip);
        _deleteButton = (Button)findViewById(R.id.delete_row);
        _deleteButton.setOnClickListener(this);
        _arrow = (ImageView)findViewById(R.id.arrow);
    }

    public void setOnDeleteListener(OnRowDeleteListener listener)
    {
        _deleteListener = listener;
    }

    public void setDeletable(boolean delete)
    {
        int visibility = delete ? View.VISIBLE : View.GONE;
        _deleteButton.setVisibility(visibility);
    }

    /**
     * Only the arrow's visibility changes here.
     */
    public void setClickable(boolean clickable)
    {
        int visibility = clickable ? View.VISIBLE : View.GONE;
        _arrow.setVisibility(visibility);
    }

    public void setPosition(int position)
    {
        _position = position;
    }

    public void onClick(View v)
    {
        /* We want to fire the deleteListener each time the button is clicked. */
        if(_deleteListener != null)
            _deleteListener.onDeleteRowClick(_position);
    }

    /**
     * Shows up to four fraction digits, drops trailing zeros and uses the default locale's
     * symbols: 12.345678 gives "12.3457" and 2.0 gives "2".
     */
    public static String doubleFormat(double val)
    {
        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(val);
    }

    /**
     * The pattern is read from a string resource and applied with the default locale, and a new
     * SimpleDateFormat is built on each call.
     */
    public static String dateFormat(Context context, Date date)
    {
        String pattern = context.getString(R.string.date_format_short_month_day);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(date);
    }

    public static String timeFormat(Context context, Date date)
    {
        String pattern = context.getString(R.string.date_format_time);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * Some modes share a strip: help and cancel help use the help strip, and SOS and cancel SOS
     * use the SOS strip. Any other mode, such as 27 (reference + track in ModeBar), returns -1,
     * which callers must check before using the result as a resource id.
     */
    public static int drawableResourceForMode(int mode)
    {
        int resource;
        switch(mode)
        {
            case 11: // reference
                resource = R.drawable.row_history_reference_strip;
                break;

            case 13: // track
                resource = R.drawable.row_history_track_strip;
                break;

            case 1: // check-in
                resource = R.drawable.row_history_checkin_strip;
                break;

            case 4: // help
            case 6: // cancel help
                resource = R.drawable.row_history_help_strip;
                break;

            case 3: // SOS
            case 5: // cancel SOS
                resource = R.drawable.row_history_sos_strip;
                break;

            default:
                resource = -1;
        }

        return resource;
    }
}
