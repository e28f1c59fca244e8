/*
 * Handles a tap on a contact group row and returns the chosen group to the screen that opened the
 * list. The row position indexes both the displayed list lv1 and groupIndexList, and the branch
 * taken depends on the activity's help and check-in flags, or else on the CALLING_CLASS extra
 * naming the tracking or assist screen. Each branch saves the group index and name to
 * UserSharedPreference under its own feature, marks the tapped row, sets a result holding
 * GroupName and GroupId, and finishes the activity.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.AssistScreen;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.app.ui.activity.SelectGroupActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;

public class SelectGroupActivityController implements AdapterView.OnItemClickListener {

   private SelectGroupActivity mSelectGroupActivity;
   /**
    * Result codes for the check-in and tracking branches; the help and assist branches return
    * RESULT_OK, so the caller tells check-in and tracking results apart by these numbers.
    */
   int CHECKINRESULT = 4;
   int TRACKRESULT = 5;
   String callingClass = null;
   String TAG = SelectGroupActivityController.class.getSimpleName();

   public SelectGroupActivityController(SelectGroupActivity activity) {
      mSelectGroupActivity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
      // Re-read on every tap from the launching intent; it is null when the extra is absent, which
      // the branches below allow for.
      callingClass = mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS");
      // Order matters: the help flag is tested first, then the check-in flag, and only then the
      // caller name, so a set flag wins over CALLING_CLASS; if nothing matches, the tap does
      // nothing and the screen stays open.
      if (mSelectGroupActivity.helpmainflag) {
         UserSharedPreference.getInstance(mSelectGroupActivity).setGroupIndexForHelp(
            mSelectGroupActivity.groupIndexList.get(position));
         // Row 0 saves the default "choose contact group" label as the group name in preferences,
         // though its index is still saved and the returned GroupName is still the row text.
         if (position == 0) {
            UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForHelp(
               mSelectGroupActivity.getResources().getString(
                  R.string.help_checkin_screen_choose_contact_group_btn));
         } else {
            UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForHelp(
               mSelectGroupActivity.lv1.getItemAtPosition(position) + "");
         }
         // The list is refreshed and then the tapped row's radio is set directly on its view, so
         // the mark shows for the moment before finish closes the screen.
         mSelectGroupActivity.mSelectGroupBinder.notifyDataSetChanged();
         ImageView imageview = (ImageView) v.findViewById(R.id.check);
         imageview.setBackgroundResource(R.drawable.selector_radio_button_on);

         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("GroupName", mSelectGroupActivity.lv1.getItemAtPosition(position) + "");
         bundle.putInt("GroupId", mSelectGroupActivity.groupIndexList.get(position));
         intent.putExtras(bundle);
         // setResult must come before finish for the caller's onActivityResult to receive this
         // intent.
         mSelectGroupActivity.setResult(Activity.RESULT_OK, intent);

         mSelectGroupActivity.finish();
         return;
      } else if (mSelectGroupActivity.checkinFlag) {
         UserSharedPreference.getInstance(mSelectGroupActivity).setGroupIndexForCheckIn(
            mSelectGroupActivity.groupIndexList.get(position));
         if (position == 0) {
            UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForCheckIn(
               mSelectGroupActivity.getResources().getString(
                  R.string.help_checkin_screen_choose_contact_group_btn));
         } else {
            UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForCheckIn(
               mSelectGroupActivity.lv1.getItemAtPosition(position) + "");
         }
         mSelectGroupActivity.mSelectGroupBinder.notifyDataSetChanged();
         ImageView imageview = (ImageView) v.findViewById(R.id.check);
         imageview.setBackgroundResource(R.drawable.selector_radio_button_on);

         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("GroupName", mSelectGroupActivity.lv1.getItemAtPosition(position) + "");
         bundle.putInt("GroupId", mSelectGroupActivity.groupIndexList.get(position));
         intent.putExtras(bundle);
         // Returns code 4 rather than RESULT_OK, so a caller has to check for this value to read
         // the check-in group.
         mSelectGroupActivity.setResult(CHECKINRESULT, intent);

         mSelectGroupActivity.finish();
         return;
      } else if ((callingClass != null)
         && callingClass.equals(MapTrackingScreen.class.getSimpleName())) {
         /**
          * this condition is used for to select the contact group while using continuous tracking
          * feature
          */
         UserSharedPreference.getInstance(mSelectGroupActivity).setGroupIndexForTracking(
            mSelectGroupActivity.groupIndexList.get(position));

         if (position == 0) {
            UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForTracking(
               mSelectGroupActivity.getResources().getString(
                  R.string.help_checkin_screen_choose_contact_group_btn));
         } else {
            UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForTracking(
               mSelectGroupActivity.lv1.getItemAtPosition(position) + "");
         }

         mSelectGroupActivity.mSelectGroupBinder.notifyDataSetChanged();
         ImageView imageview = (ImageView) v.findViewById(R.id.check);
         imageview.setBackgroundResource(R.drawable.selector_radio_button_on);

         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("GroupName", mSelectGroupActivity.lv1.getItemAtPosition(position) + "");
         bundle.putInt("GroupId", mSelectGroupActivity.groupIndexList.get(position));
         intent.putExtras(bundle);
         mSelectGroupActivity.setResult(TRACKRESULT, intent);

         mSelectGroupActivity.finish();
         return;
      } else if ((mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS") != null)
         && mSelectGroupActivity.getIntent().getStringExtra("CALLING_CLASS")
            .equals(AssistScreen.class.getSimpleName())) {

         UserSharedPreference.getInstance(mSelectGroupActivity).setGroupIndexForAssist(
            mSelectGroupActivity.groupIndexList.get(position));
         UserSharedPreference.getInstance(mSelectGroupActivity).setContactGroupForAssist(
            mSelectGroupActivity.lv1.getItemAtPosition(position) + "");

         mSelectGroupActivity.mSelectGroupBinder.notifyDataSetChanged();
         ImageView imageview = (ImageView) v.findViewById(R.id.check);
         imageview.setBackgroundResource(R.drawable.selector_radio_button_on);

         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("GroupName", mSelectGroupActivity.lv1.getItemAtPosition(position) + "");
         bundle.putInt("GroupId", mSelectGroupActivity.groupIndexList.get(position));
         intent.putExtras(bundle);
         // Assist returns RESULT_OK like help, with the same GroupName and GroupId extras.
         mSelectGroupActivity.setResult(Activity.RESULT_OK, intent);

         mSelectGroupActivity.finish();
         return;
      }
   }
}
