/*
 * Fills the group picker's rows with group names and marks each row with a check or radio image.
 * The image depends on which screen opened the picker, read from the "CALLING_CLASS" intent extra,
 * and on flags and stored group indexes in SelectGroupActivity and UserSharedPreference. getView
 * looks up groupIndexList at the same position as the name list, so the two lists must stay the
 * same length and order. For assist, rows blocked by a zero validation value turn grey and send
 * taps to onClick. onClick saves a group only under its own conditions, then returns the name and
 * id to the caller and finishes the activity.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.AssistScreen;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.app.ui.activity.SelectGroupActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;

import java.util.ArrayList;

/**
 * Adapter for the group picker list. It also serves as the click listener for assist rows that are
 * greyed out, so their taps do not reach the list's item click.
 */
public class SelectGroupDatabinder extends BaseAdapter implements View.OnClickListener {
    /**
     * Simple class name of the opening screen, read once from the extra; null when the extra is
     * absent.
     */
    String callingClass = null;

    String TAG = SelectGroupDatabinder.class.getSimpleName();
    /**
     * Position i here names the group whose index is groupIndexList.get(i) in the activity.
     */
    private ArrayList<String> mlv_arr = new ArrayList<>();
    SelectGroupActivity mSelectGroupActivity;

    public SelectGroupDatabinder(SelectGroupActivity context, ArrayList<String> objects) {

        this.mSelectGroupActivity = context;
        // The caller's list itself is kept, not a copy, so the caller's changes show after
        // notifyDataSetChanged.
        this.mlv_arr = objects;
        callingClass = mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old background, listener and image, so the assist branch resets
        // each of them before applying the new state.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = mSelectGroupActivity.getLayoutInflater();
            row = inflater.inflate(R.layout.assist_list, null);
        }
        TextView tv = (TextView) row.findViewById(R.id.listLabel);
        tv.setText("" + getItem(position));

        ImageView image = (ImageView) row.findViewById(R.id.check);


        if (mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS") != null && mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS").equals(AssistScreen.class.getSimpleName())) {

            image.setBackgroundResource(R.drawable.unchecked);
            // This keeps the list clickable for rows that match neither blocked group.
            mSelectGroupActivity.enableOnitemClickListenerForList();
            row.setBackgroundResource(R.color.White);
            // The position is stored as the tag so onClick can parse the row index back from the
            // view.
            row.setTag(position);
            row.setOnClickListener(null);
            // Android's setOnClickListener makes a view clickable even when the listener is null,
            // so clickable must be switched off after it.
            row.setClickable(false);
            // A zero boatSideValidation blocks the maritime group, and a zero roadSideValidation
            // blocks the roadside group. The blocked row is grey and clickable with this adapter
            // as listener, so it takes the tap before the list's item click.
            if (mSelectGroupActivity.boatSideValidation == 0 && mSelectGroupActivity.groupIndexList.get(position) == mSelectGroupActivity.getResources().getInteger(R.integer.assist_maritime_group_index)) {
                row.setOnClickListener(this);
                row.setBackgroundResource(R.color.Gray);
            }

            else if (mSelectGroupActivity.roadSideValidation == 0 && mSelectGroupActivity.groupIndexList.get(position) == mSelectGroupActivity.getResources().getInteger(R.integer.assist_roadside_group_index)) {
                row.setOnClickListener(this);
                row.setBackgroundResource(R.color.Gray);
            }
        }
        else
        image.setBackgroundResource(R.drawable.selector_radio_button_off);

        // Only the first matching case applies: map tracking, then help, then check-in, then
        // assist. For example, with a stored tracking index of 3, the row whose groupIndexList
        // entry is 3 gets the "on" radio. A stored value of -100 marks row 0 instead.
        if (callingClass!=null&& callingClass.equals(MapTrackingScreen.class.getSimpleName())) {
            if (mSelectGroupActivity.groupIndexList.get(position) == UserSharedPreference.getInstance(mSelectGroupActivity).getGroupIndexForTracking()) {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
            else if (position == 0 && UserSharedPreference.getInstance(mSelectGroupActivity).getGroupIndexForTracking() == -100) {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
        } else if (mSelectGroupActivity.helpmainflag) {
            if (mSelectGroupActivity.groupIndexList.get(position) == UserSharedPreference.getInstance(mSelectGroupActivity).getGroupIndexForHelp()) {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            } else if (position == 0 && UserSharedPreference.getInstance(mSelectGroupActivity).getGroupIndexForHelp() == -100) {

                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
        } else if (mSelectGroupActivity.checkinFlag) {

            if (mSelectGroupActivity.groupIndexList.get(position) == UserSharedPreference.getInstance(mSelectGroupActivity).getGroupIndexForCheckIn()) {
                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            } else if (position == 0 && UserSharedPreference.getInstance(mSelectGroupActivity).getGroupIndexForCheckIn() == -100) {

                image.setBackgroundResource(R.drawable.selector_radio_button_on);
            }
        }
        else if(mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS") != null && mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS").equals(AssistScreen.class.getSimpleName())){
            if(mSelectGroupActivity.groupIndexList.get(position) == UserSharedPreference.getInstance(mSelectGroupActivity).getGroupIndexForAssist()){
                image.setBackgroundResource(R.drawable.checked);
            }

        }

        return row;
    }

    @Override
    public int getCount() {
        return mlv_arr.size();
    }

    @Override
    public Object getItem(int position) {
        return mlv_arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must use the position rather than the id.
        return 0;
    }

    @Override
    public void onClick(View v) {

        // The tag written in getView holds the position as a string.
        int position = Integer.parseInt(v.getTag().toString());

        // Taps on a blocked maritime or roadside group stop here without saving anything.
        if (mSelectGroupActivity.boatSideValidation == 0 && mSelectGroupActivity.groupIndexList.get(position) == mSelectGroupActivity.getResources().getInteger(R.integer.assist_maritime_group_index)) {
            return;
        }

        else if (mSelectGroupActivity.roadSideValidation == 0 && mSelectGroupActivity.groupIndexList.get(position) == mSelectGroupActivity.getResources().getInteger(R.integer.assist_roadside_group_index)) {
            return;
        }
        else if((mSelectGroupActivity.roadSideValidation==1 && mSelectGroupActivity.boatSideValidation==0)||(mSelectGroupActivity.roadSideValidation==0 && mSelectGroupActivity.boatSideValidation==1)){

        }
        else{
            return;
        }

        // The stored assist index and name are what getView compares against to place the check.
        UserSharedPreference.getInstance(mSelectGroupActivity).setGroupIndexForAssist(mSelectGroupActivity.groupIndexList.get(position));
        UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForAssist("" + mSelectGroupActivity.lv1.getItemAtPosition(position));
        mSelectGroupActivity.mSelectGroupBinder.notifyDataSetChanged();

        ImageView image = (ImageView) v.findViewById(R.id.check);
        image.setBackgroundResource(R.drawable.selector_radio_button_on);

        // The caller receives the chosen group as "GroupName" and "GroupId" with RESULT_OK.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("GroupName", "" + mSelectGroupActivity.lv1.getItemAtPosition(position));
        bundle.putInt("GroupId", mSelectGroupActivity.groupIndexList.get(position));
        intent.putExtras(bundle);
        mSelectGroupActivity.setResult(Activity.RESULT_OK, intent);
        mSelectGroupActivity.finish();

    }


}
