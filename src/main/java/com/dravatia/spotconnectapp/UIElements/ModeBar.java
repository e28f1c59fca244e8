/*
 * A text bar that names the device's current mode of operation and can slide open or shut.
 * setTextForConnect picks a string resource from the Connect's mode and checks assist mode first
 * through DeviceWatcher, so the two assist texts take priority over the per-mode ones. show and
 * hide animate the layout height between zero and the bar's natural height over 333 ms. Both do
 * nothing when the bar already has the target visibility.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.velretor.spotconnect.app.R;

public class ModeBar extends TextView
{
    public ModeBar(Context context)
    {
        super(context);
    }

    public ModeBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTextForConnect(Connect connect)
    {
        // -1 means no text was chosen; it remains when the mode is not listed, and the bar then
        // keeps its previous text.
        int resId = -1;
        int mode = connect.currentModeOfOperation();
        if(DeviceWatcher.deviceIsInAssistMode(connect))
        {
            // In assist mode, mode 4 picks the assist text and every other mode picks the
            // cancel-assist text.
            if(mode == 4)
                resId = R.string.mode_bar_assist;
            else
                resId = R.string.mode_bar_cancel_assist;
        }
        else
        {
            switch(mode)
            {
                case 11: // reference
                    resId = R.string.mode_bar_reference;
                    break;
                case 13: // track
                    resId = R.string.mode_bar_track;
                    break;
                case 27: // reference + track
                    resId = R.string.mode_bar_reference_track;
                    break;
                case 29: // check-in + track
                    resId = R.string.mode_bar_checkin_track;
                    break;
                case 1: // check-in
                    resId = R.string.mode_bar_checkin;
                    break;
                case 3: // SOS
                    resId = R.string.mode_bar_sos;
                    break;
                case 5: // cancel SOS
                    resId = R.string.mode_bar_cancel_sos;
                    break;
                case 4: // help
                    resId = R.string.mode_bar_help;
                    break;
                case 6: // cancel help
                    resId = R.string.mode_bar_cancel_help;
                    break;
            }
        }

        if(resId != -1)
        {
            Resources res = getResources();
            String text = res.getString(resId);
            setText(text);
        }
    }

    public void show(boolean animate)
    {
        if(getVisibility() != View.VISIBLE)
        {
            if(!animate)
            {
                setVisibility(View.VISIBLE);
            }
            else
            {
                // The animated path needs the bar attached to a parent that has already been laid
                // out. It measures the bar's full height against the parent's inner width (padding
                // removed) and an unspecified height, because a hidden bar has no current height
                // to use.
                View parent = (View) this.getParent();
                int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                this.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                final int targtetHeight = this.getMeasuredHeight();

                // The height is set to 0 before the bar becomes visible, so it appears collapsed
                // and the animation then grows it.
                this.getLayoutParams().height = 0;
                this.setVisibility(View.VISIBLE);
                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        // The height follows the interpolated fraction, so a 60 px target is 30 px
                        // halfway through. At the end the height returns to WRAP_CONTENT so later
                        // text changes can still resize the bar.
                        if(interpolatedTime == 1)
                            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        else
                            getLayoutParams().height = (int)(targtetHeight * interpolatedTime);

                        ModeBar.this.requestLayout();
                    }

                    public boolean willChangeBounds()
                    {
                        return true;
                    }
                };

                a.setDuration(333);
                startAnimation(a);
            }
        }
    }

    public void hide(boolean animate)
    {
        if(getVisibility() != View.GONE)
        {
            if(!animate)
            {
                setVisibility(View.GONE);
            }
            else
            {
                // The shrink starts from the height the bar is currently measured at.
                final int initialHeight = this.getMeasuredHeight();
                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        // At the end the bar is hidden and its height restored, so a later show
                        // without animation is not left at 0 px. Until then the height shrinks
                        // linearly: a 60 px bar is 15 px at 0.75.
                        if(interpolatedTime == 1)
                        {
                            ModeBar.this.setVisibility(View.GONE);
                            getLayoutParams().height = initialHeight;
                        }
                        else
                        {
                            getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                            requestLayout();
                        }
                    }

                    public boolean willChangeBounds()
                    {
                        return true;
                    }
                };

                a.setDuration(333);
                startAnimation(a);
            }
        }
    }
}
