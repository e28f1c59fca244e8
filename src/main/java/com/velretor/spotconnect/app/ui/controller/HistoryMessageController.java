/*
 * Handles clicks on the history detail screen, which has a message layout (checkin_msg_screen ids)
 * and a track layout (history_track_msg_screen ids). The left and right arrows move the screen's
 * shared position field through historyDataArrayList or trackDataArrayList and then redraw that
 * entry. The map buttons open MapTrackingScreen with the extras built by getAllMessageDataForMap.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.HistoryMessageScreen;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

public class HistoryMessageController implements View.OnClickListener, GlobalConstants.ResponseConstant {
    private HistoryMessageScreen mCheckinMessageActivity;
    String TAG = HistoryMessageController.class.getSimpleName();
    boolean cancelCheckin = false;

    public HistoryMessageController(HistoryMessageScreen activity) {
        mCheckinMessageActivity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checkin_msg_screen_map_btn:
            Intent intent = new Intent(mCheckinMessageActivity, MapTrackingScreen.class);
            intent.putExtra("CALLING_CLASS", HistoryMessageScreen.class.getSimpleName());
            intent.putExtras(mCheckinMessageActivity.getAllMessageDataForMap(false));
            // REORDER_TO_FRONT brings an existing MapTrackingScreen in the task to the front
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // The message map is started for a result with request code 200. The track map below
            // uses a plain startActivity.
            mCheckinMessageActivity.startActivityForResult(intent, 200);
            break;

        case R.id.checkin_msg_screen_left_date_rl:
            // Position stays inside the list bounds. A press at position 0 keeps it at 0, but the
            // entry is still redrawn.
            if((mCheckinMessageActivity.position-1)>=0)
                mCheckinMessageActivity.position--;
            
            mCheckinMessageActivity.setDataToScreenAsPerPosition();
            break;

        case R.id.checkin_msg_screen_right_date_rl:
            // With a list of size 3 and position 2, the check 2+1<3 fails, so position stays 2.
            if((mCheckinMessageActivity.position+1)<mCheckinMessageActivity.historyDataArrayList.size())
                mCheckinMessageActivity.position++;
            
            mCheckinMessageActivity.setDataToScreenAsPerPosition();
            break;

        case R.id.history_track_msg_screen_map_btn:
            Intent trackIntent = new Intent(mCheckinMessageActivity, MapTrackingScreen.class);
            trackIntent.putExtra("CALLING_CLASS", HistoryMessageScreen.class.getSimpleName());
            trackIntent.putExtras(mCheckinMessageActivity.getAllMessageDataForMap(true));
            // Track maps also get a flag plus the track count and duration from the screen.
            trackIntent.putExtra("FOR_TRACK", true);
            trackIntent.putExtra("TRACK_COUNT", mCheckinMessageActivity.getTrackCount());
            trackIntent.putExtra("TRACK_DURATION", mCheckinMessageActivity.getTrackDuration());

            trackIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            mCheckinMessageActivity.startActivity(trackIntent);
            break;

        case R.id.history_track_msg_screen_left_date_rl:
            if((mCheckinMessageActivity.position-1)>=0)
                mCheckinMessageActivity.position--;
            
            mCheckinMessageActivity.setDataToScreenAsPerPositionForTrack();
            break;

        case R.id.history_track_msg_screen_right_date_rl:
            // The bound here is trackDataArrayList, not historyDataArrayList, because the track
            // layout steps through track entries.
            if((mCheckinMessageActivity.position+1)<mCheckinMessageActivity.trackDataArrayList.size())
                mCheckinMessageActivity.position++;
            
            mCheckinMessageActivity.setDataToScreenAsPerPositionForTrack();
            break;

        }

    }

    /*
     * ShowProgressDialog
     */
    public void showProgressDialog(String message) {

        // The screen's own dialog is reused each time, and it is made cancelable so the user can
        // dismiss it with back.
        mCheckinMessageActivity.dialog.setCancelable(true);
        mCheckinMessageActivity.dialog.setMessage(message);
        mCheckinMessageActivity.dialog.show();

    }

}
