/*
 * Handles every click on the history screen: the filter tab buttons, the edit, delete and
 * select-all buttons, and taps on list rows. It works by reading and writing fields on the
 * HistoryActivity it is given, so that activity holds all the state. Track-session mode is marked
 * by two things together: msgLL is hidden and currentButtonPressed is 2. Only the track button
 * sets both. The delete path and the row-tap path both test this same pair, so they choose between
 * track data and message data in the same way.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.HistoryActivity;
import com.velretor.spotconnect.app.ui.activity.HistoryMessageScreen;

public class HistoryController implements View.OnClickListener, AdapterView.OnItemClickListener {
    private HistoryActivity mHistoryActivty;

    public HistoryController(HistoryActivity context) {
        mHistoryActivty = context;
    }

    @Override
    public void onClick(View v) {
        // Any button other than edit, delete and select-all is treated as a tab. Each tab press
        // first resets the button backgrounds and disables the tabs, and only then loads its data.
        // The three action buttons skip this step, so the current tab and its list stay as they
        // are.
        if (v.getId() != R.id.history_screen_edit_btn && v.getId() != R.id.history_screen_delete_btn && v.getId() != R.id.history_screen_select_all_btn) {
            /*
             * Setting Background to all selected History Button
             */

            mHistoryActivty.setBackGroundSelectorFileForButton();
            /*
             * Disable all tab buttons
             */

            mHistoryActivty.disableAllTabButton();

        }
        if ((v.getId() == R.id.history_screen_sentMsg_button)) {
            // Showing the message row again means the track-session test used by delete and row
            // taps no longer matches.
            mHistoryActivty.msgLL.setVisibility(View.VISIBLE);
            mHistoryActivty.getDataForSentMsgsButton();
        } else if ((v.getId() == R.id.history_screen_all_button)) {
            // lastMsgButtonPressed records the chosen message filter, as the branches below set
            // it: 1 all, 3 SOS, 4 help, 5 check-in, 6 POI.
            mHistoryActivty.lastMsgButtonPressed = 1;
            mHistoryActivty.getDataForALLButton(mHistoryActivty.currentpage, true);

        } else if ((v.getId() == R.id.history_screen_trkSess_button)) {
            // Setting 2 here and hiding msgLL on the next line together put the screen into
            // track-session mode.
            mHistoryActivty.currentButtonPressed = 2;
            mHistoryActivty.msgLL.setVisibility(View.GONE);
            mHistoryActivty.getDataForTrackButton();

        } else if ((v.getId() == R.id.history_screen_help_button)) {
            mHistoryActivty.lastMsgButtonPressed = 4;
            mHistoryActivty.getDataForHelpButton();

        } else if ((v.getId() == R.id.history_screen_SOS_button)) {
            mHistoryActivty.lastMsgButtonPressed = 3;
            mHistoryActivty.getDataForSOSButton();

        } else if ((v.getId() == R.id.history_screen_checkin_button)) {
            mHistoryActivty.lastMsgButtonPressed = 5;
            mHistoryActivty.getDataForCheckinButton();

        } else if ((v.getId() == R.id.history_screen_POI_button)) {
            mHistoryActivty.lastMsgButtonPressed = 6;
            mHistoryActivty.getDataForPOIButton();

        } else if ((v.getId() == R.id.history_screen_edit_btn)) {
            // Edit switches the list into delete mode. The two flags make the binder show
            // checkboxes, and notifyDataSetChanged redraws the visible rows so the checkboxes
            // appear at once.
            mHistoryActivty.enableDeleteAndSelectAllButton();
            mHistoryActivty.isLayoutForDelete = true;
            mHistoryActivty.isCheckBoxVisible = true;
            mHistoryActivty.mHistoryDataBinder.notifyDataSetChanged();

        } else if ((v.getId() == R.id.history_screen_delete_btn)) {
            deletionOperationFromDB();

        } else if ((v.getId() == R.id.history_screen_select_all_btn)) {
            // Select-all works as a toggle. When unSelectAll is false, a press selects every row
            // and switches the icon to deselect. The next press clears the selection and restores
            // the select icon.
            if (!mHistoryActivty.unSelectAll) {
                mHistoryActivty.unSelectAll = true;
                mHistoryActivty.mHistoryDataBinder.setSelectedAll();
                mHistoryActivty.selectAllBtn.setBackgroundResource(R.drawable.selector_history_deselectall);

            } else {
                mHistoryActivty.unSelectAll = false;
                mHistoryActivty.mHistoryDataBinder.unSelectAll();
                mHistoryActivty.selectAllBtn.setBackgroundResource(R.drawable.selector_history_selectall);

            }
        }
    }

    /**
     * The same track-session test used in onItemClick decides whether track rows or message rows
     * are deleted. The activity's historyHandler is passed to the binder in both cases.
     */
    private void deletionOperationFromDB() {
        if (mHistoryActivty.msgLL.getVisibility() != View.VISIBLE && mHistoryActivty.currentButtonPressed == 2) {
            mHistoryActivty.mHistoryDataBinder.deleteTrackDataFromDataBase(mHistoryActivty.historyHandler);
        } else {
            mHistoryActivty.mHistoryDataBinder.deleteDataFromDataBase(mHistoryActivty.historyHandler);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        /*
         * IF LAYOUT IS TRACK SESSIONS
         */
        if (mHistoryActivty.msgLL.getVisibility() != View.VISIBLE && mHistoryActivty.currentButtonPressed == 2) {
            /*
             * PASS CALLING FROM AS "HISTORY TRACK DETAILS"
             */

            Intent intent = new Intent();
            Bundle extras = new Bundle();
            // The detail screen gets the session id, the tapped position, the whole list and its
            // size. This lets it step through neighbouring sessions.
            extras.putString("CALLING_CLASS", "HistoryTrackDetails");
            extras.putLong("SessionId", mHistoryActivty.msgArrayList.get(arg2).getSessionId());

            extras.putInt("POSITION", arg2);
            extras.putSerializable("DeviceMessageEntity", mHistoryActivty.msgArrayList);
            extras.putInt("TotalElements", mHistoryActivty.msgArrayList.size());

            intent.putExtras(extras);
            intent.setClass(mHistoryActivty, HistoryMessageScreen.class);
            mHistoryActivty.startActivity(intent);
        } else {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            // Optional string fields are added only when they are non-null, so a missing field
            // leaves no key at all. Status and message type are ints and are always added.
            if (null != mHistoryActivty.msgArrayList.get(arg2).getMessageText())
                extras.putString("MSGTEXT", mHistoryActivty.msgArrayList.get(arg2).getMessageText());
            extras.putInt("MSGSTATUS", mHistoryActivty.msgArrayList.get(arg2).getStatus());

            if (null != mHistoryActivty.msgArrayList.get(arg2).getUnixTime())
                extras.putString("UNIXTIME", mHistoryActivty.msgArrayList.get(arg2).getUnixTime());
            if (null != mHistoryActivty.msgArrayList.get(arg2).getGroupSentTo())
                extras.putString("GROUPSENTTO", mHistoryActivty.msgArrayList.get(arg2).getGroupSentTo());
            if (null != mHistoryActivty.msgArrayList.get(arg2).getSocialSentTo())
                extras.putString("SOCIALSENDTO", mHistoryActivty.msgArrayList.get(arg2).getSocialSentTo());
            if (null != mHistoryActivty.msgArrayList.get(arg2).getLatitude())
                extras.putString("LATITUDE", mHistoryActivty.msgArrayList.get(arg2).getLatitude());
            if (null != mHistoryActivty.msgArrayList.get(arg2).getLongitude())
                extras.putString("LONGITITUDE", mHistoryActivty.msgArrayList.get(arg2).getLongitude());

            extras.putInt("MSGTYPE", mHistoryActivty.msgArrayList.get(arg2).getMessageType());

            // CALLING_CLASS is "HistoryActivity" here and "HistoryTrackDetails" in the track
            // branch. This tells HistoryMessageScreen which kind of entry it was opened with.
            extras.putString("CALLING_CLASS", HistoryActivity.class.getSimpleName());
            extras.putInt("POSITION", arg2);
            extras.putSerializable("DeviceMessageEntity", mHistoryActivty.msgArrayList);
            intent.putExtras(extras);
            intent.setClass(mHistoryActivty, HistoryMessageScreen.class);

            mHistoryActivty.startActivity(intent);
        }
    }

}
