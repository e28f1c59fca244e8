/*
 * Shows a list of predefined message texts, each row with a radio-style image marking the message
 * currently saved for the screen that opened AddMessageActivity. Row text comes from an array
 * copied once at construction. The on/off state is recomputed on every getView from the activity's
 * mode flags, its CALLING_CLASS intent extra and its predefineMsgId list, compared with ids read
 * from UserSharedPreference.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.AddMessageActivity;
import com.velretor.spotconnect.app.ui.activity.AssistScreen;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;

import java.util.ArrayList;

/**
 * This data binder will be used to display predefined message in the listview
 * 
 * Filename : AddMessageForHelpDatabinder.java
 * 
 * 
 */
public class AddMessageForHelpDatabinder extends BaseAdapter
{

    /**
     * Message texts in list order; a row position indexes both this array and the activity's
     * predefineMsgId list, so the two must line up.
     */
    String[]              mlv_arr;
    /**
     * Owning activity, used both to inflate rows and to read its mode flags, intent and message
     * ids on each getView.
     */
    AddMessageActivity    mAddMessageActivity;

    /**
     * Copies the list into an array, so later changes to the passed list do not reach the adapter;
     * an empty list gives a count of zero.
     */
    public AddMessageForHelpDatabinder(AddMessageActivity context, ArrayList<String> objects)
    {
        mAddMessageActivity = context;
        mlv_arr = new String[objects.size()];

        for (int i = 0; i < objects.size(); i++)
        {
            mlv_arr[i] = objects.get(i);
        }
    }

    /**
     * Builds one row: the text from getItem, then the radio image. Only one mode branch runs,
     * tested in the order SOS, help, check-in, then CALLING_CLASS for MapTrackingScreen and
     * AssistScreen; if none matches, every row stays off.
     */
    public View getView(int position, View v, ViewGroup parent)
    {
        
        View row = v;
        
        // Recycles convertView when one is given; only a null one inflates assist_list, storing
        // the inflater on the activity first.
        if (row == null)
        {
            mAddMessageActivity.mInflater = mAddMessageActivity.getLayoutInflater();
            row = mAddMessageActivity.mInflater.inflate(R.layout.assist_list, null);
        }
        
        TextView tv = (TextView) row.findViewById(R.id.listLabel);
        tv.setText("" + getItem(position));
        
        ImageView image = (ImageView) row.findViewById(R.id.check);
        // Reset to off first because a recycled row may still show the on image from the position
        // it showed before.
        image.setBackgroundResource(R.drawable.selector_radio_button_off);
        
        if (mAddMessageActivity.throughSosMain)
        {
            // A row is on when its id in predefineMsgId equals the stored SOS message id.
            if (mAddMessageActivity.predefineMsgId.get(position).intValue() == UserSharedPreference.getInstance(mAddMessageActivity).getSosMessageId())
            {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
            else if (position == 0)
            {
                // When the stored id is -100 or -1 no row can match it, so row 0 is marked
                // instead; e.g. a stored -1 turns on row 0 only. The branches below repeat this
                // with their own stored ids.
                if (UserSharedPreference.getInstance(mAddMessageActivity).getSosMessageId() == -100 || UserSharedPreference.getInstance(mAddMessageActivity).getSosMessageId() == -1)
                {
                    image.setBackgroundResource(R.drawable.selector_radio_button_on);
                    
                }
            }
        }
        else if (mAddMessageActivity.throughHelpMain)
        {
            if (mAddMessageActivity.predefineMsgId.get(position).intValue() == UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForHelp())
            {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
            else if (position == 0)
            {
                if (UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForHelp() == -100 || UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForHelp() == -1)
                {
                    image.setBackgroundResource(R.drawable.selector_radio_button_on);
                    
                }
            }
        }
        else if (mAddMessageActivity.throughCheckinMain)
        {
            if (mAddMessageActivity.predefineMsgId.get(position).intValue() == UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForCheckIn())
            {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
                
            }
            else if (position == 0)
            {
                if (UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForCheckIn() == -100 || UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForCheckIn() == -1)
                {
                    image.setBackgroundResource(R.drawable.selector_radio_button_on);
                    
                }
            }
        }
        else if (mAddMessageActivity.getIntent().getStringExtra("CALLING_CLASS") != null && mAddMessageActivity.getIntent().getStringExtra("CALLING_CLASS").equals(MapTrackingScreen.class.getSimpleName()))
        {
            if (mAddMessageActivity.predefineMsgId.get(position).intValue() == UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForTrack())
            {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
            else if (position == 0)
            {
                if (UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForTrack() == -100 || UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForTrack() == -1)
                {
                    image.setBackgroundResource(R.drawable.selector_radio_button_on);
                    
                }
            }
        }
        else if (mAddMessageActivity.getIntent().getStringExtra("CALLING_CLASS") != null && mAddMessageActivity.getIntent().getStringExtra("CALLING_CLASS").equals(AssistScreen.class.getSimpleName()))
        {
            if (mAddMessageActivity.predefineMsgId.get(position).intValue() == UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForAssist())
            {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
            else if (position == 0)
            {
                if (UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForAssist() == -100 || UserSharedPreference.getInstance(mAddMessageActivity).getMessageIdForAssist() == -1)
                {
                    image.setBackgroundResource(R.drawable.selector_radio_button_on);
                    
                }
            }
        }
        return row;
    }

    @Override
    public int getCount()
    {
        return mlv_arr.length;
    }

    @Override
    public Object getItem(int position)
    {
        return mlv_arr[position];
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0; the code identifies a row only by its position.
        return 0;
    }

}
