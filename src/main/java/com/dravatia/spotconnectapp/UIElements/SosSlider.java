/*
 * A slide-to-toggle control for SOS: a SeekBar over a background image whose drawables, thumb and
 * label follow one of three states. updateWithConnect picks the state from the device: disabled
 * with no Connect, cancel while the countdown runs or the mode is 3, and start otherwise. When a
 * drag ends, the release point decides the new state, and the listener is told only when the state
 * actually changed. After each state change or release the thumb snaps to the start or the end, so
 * it never rests in between.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spotconnectapp.Utils.SosCountdown;
import com.velretor.spotconnect.app.R;

public class SosSlider extends RelativeLayout
    implements SeekBar.OnSeekBarChangeListener
{
    public static final int START_SOS_MODE = 1;
    public static final int CANCEL_SOS_MODE = 2;
    public static final int DISABLE_SOS_MODE = 3;

    /**
     * These are progress units out of MAX_PROGRESS (100). A release at or below 10 counts as
     * start, a release at or above 90 counts as cancel, and anything in between snaps back.
     */
    private static final int SLIDER_THRESHOLD = 10;
    private static final int MAX_THRESHOLD = 90;
    private static final int MAX_PROGRESS = 100;

    public interface OnSosSliderChangeListener
    {
        public void sosSliderDidToggle(boolean enabled);
    }

    private SeekBar _seekBar;
    private TextView _textView;
    private String _startMode;
    private String _cancelMode;
    private String _disabledMode;

    private OnSosSliderChangeListener _listener;

    private ImageView _backgroundImage;

    /**
     * -1 matches no state, so the first setState in _init always applies its visuals.
     */
    private int _state = -1;

    public SosSlider(Context context)
    {
        super(context);
        _init();
    }

    public SosSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _init();
    }

    private void _init()
    {
        LayoutInflater inflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sos_slider, this);

        _backgroundImage = (ImageView)findViewById(R.id.background);
        _seekBar = (SeekBar)findViewById(R.id.seek_bar);
        _seekBar.setOnSeekBarChangeListener(this);
        _seekBar.setClickable(false);
        _seekBar.setMax(MAX_PROGRESS);

        Resources res = getResources();

        _textView = (TextView)findViewById(R.id.slider_text);

        // The texts are stored before setState because setState reads them.
        String tmpString = res.getString(R.string.sos_slider_start_mode);
        setTextForStartSosMode(tmpString);

        tmpString = res.getString(R.string.sos_slider_cancel_mode);
        setTextForCancelSosMode(tmpString);

        tmpString = res.getString(R.string.sos_slider_no_device);
        setTextForDisabledSosMode(tmpString);

        setState(START_SOS_MODE);
    }

    public void setOnSosSliderChangeListener(OnSosSliderChangeListener listener)
    {
        _listener = listener;
    }

    /**
     * Stored texts only appear on the next state change, because setState skips a repeated state.
     */
    public void setTextForStartSosMode(String text)
    {
        _startMode = text;
    }

    public void setTextForCancelSosMode(String text)
    {
        _cancelMode = text;
    }

    public void setTextForDisabledSosMode(String text)
    {
        _disabledMode = text;
    }

    public void setText(String text)
    {
        _textView.setText(text);
    }

    public void updateWithConnect(Connect connect)
    {
        if(connect == null)
        {
            setState(DISABLE_SOS_MODE);
        }
        else if(SosCountdown.isTimerRunning() || connect.currentModeOfOperation() == 3)
        {
            /* Checking the timer before the currentModeOfOperation allows us to
               automatically set cancel mode if the timer is running. */
            setState(CANCEL_SOS_MODE);
        }
        else
        {
            setState(START_SOS_MODE);
        }
    }

    public void setState(int state)
    {
        // A call with the current state returns at once, so the thumb, background and progress are
        // only reset on real transitions.
        if(_state != state)
        {
            _state = state;
            String text;
            Drawable background;
            Drawable thumb;
            boolean enableSeekBar = true;

            Resources res = getResources();

            if(_state == CANCEL_SOS_MODE)
            {
                background = res.getDrawable(R.drawable.sos_slider_cancel_background);
                thumb = res.getDrawable(R.drawable.sos_slider_cancel_thumb);

                text = _cancelMode;
            }
            else if(_state == START_SOS_MODE)
            {
                text = _startMode;

                background = res.getDrawable(R.drawable.sos_slider_start_background);
                thumb = res.getDrawable(R.drawable.sos_slider_start_thumb);
            }
            else /* DISABLE_SOS_MODE */
            {
                text = _disabledMode;
                background = res.getDrawable(R.drawable.sos_slider_disabled_background);
                thumb = res.getDrawable(R.drawable.blank);

                enableSeekBar = false;
            }

            int width = thumb.getIntrinsicWidth();
            int height = thumb.getIntrinsicHeight();
            thumb.setBounds(new Rect(0,0, width, height));

            _backgroundImage.setImageDrawable(background);
            _seekBar.setThumb(thumb);

            // Only the disabled state turns the SeekBar off, and it also uses a blank thumb.
            _seekBar.setEnabled(enableSeekBar);

            _setProgress();

            setText(text);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The state is saved before setState so that a change can be detected. In start state, a
        // release at 95 switches to cancel and reports true, and a release at 50 changes nothing
        // and snaps back to 0. In cancel state, a release at 5 switches to start and reports
        // false.
        int currentProgress = seekBar.getProgress();
        int currentState = _state;

        if(currentProgress <= SLIDER_THRESHOLD)
        {
            setState(START_SOS_MODE);

            if((currentState != _state) && (_listener != null))
                _listener.sosSliderDidToggle(false);
        }
        else if(currentProgress >= MAX_THRESHOLD)
        {
            setState(CANCEL_SOS_MODE);

            if((currentState != _state) && (_listener != null))
                _listener.sosSliderDidToggle(true);
        }

        _setProgress();
    }

    /**
     * Progress is first reset to 0 and then moved to MAX_PROGRESS in cancel state; start and
     * disabled states rest at 0.
     */
    private void _setProgress()
    {
        _seekBar.setProgress(0);
        if(_state == CANCEL_SOS_MODE)
            _seekBar.setProgress(MAX_PROGRESS);
    }
}
