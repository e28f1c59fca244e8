/*
 * Routes taps on the main screen's buttons and status box to the help, assist, check-in, tracking
 * and SOS screens, and runs a slide-to-SOS seek bar. The status box picks its target by comparing
 * its current text with the mode label strings, so the same screens can be reached from a button
 * or from the status shown. The seek bar handlers share the activity's seekbarProgress field.
 * onProgressChanged updates it, and onStopTrackingTouch reads it to decide whether to open SOS or
 * snap the slider back. A message handler restarts the background Bluetooth service when a message
 * with a given arg1 arrives.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.AssistScreen;
import com.velretor.spotconnect.app.ui.activity.CheckinMainMenuActivity;
import com.velretor.spotconnect.app.ui.activity.HelpActivity;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.app.ui.activity.SPOTActivity;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

public class SPOTActivityController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
   GlobalConstants.ResponseConstant {

   private SPOTActivity mSpotActivity;
   /**
    * Pixel width of the slider thumb drawable, read once here; a quarter of it is the largest
    * forward step in progress units that onProgressChanged accepts from one callback.
    */
   private final int width;

   public SPOTActivityController(SPOTActivity _spotActivity) {
      mSpotActivity = _spotActivity;
      // The bitmap is decoded only to read its width, so the activity's resources must already be
      // available when the controller is built.
      Bitmap bitmapOrg = BitmapFactory.decodeResource(mSpotActivity.getResources(),
         R.drawable.forward_slider_thumb);
      width = bitmapOrg.getWidth();
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.spot_screen_mode_status_tv:
         System.out.println("Entered status mode action");
         // The target screen depends on the exact text now shown in the status box, not on which
         // button was pressed last.
         showViewByStatusMsg(mSpotActivity.tvmodeStatus.getText());
         break;
      case R.id.btn_help_spot_screen:
         Intent intent = new Intent();
         intent.setClass(mSpotActivity, HelpActivity.class);
         // showViewByStatusMsg sets this same action for the help screen, so both routes launch an
         // identical intent.
         intent.setAction(mSpotActivity.getResources().getString(R.string.action_help_screen_from_spotactivity_helpbutton));
         mSpotActivity.startActivity(intent);
         break;
      case R.id.btn_assist_spot_screen:
         callAssistScreen();
         break;
      case R.id.btn_check_in_spot_screen:
         intent = new Intent();
         intent.setClass(mSpotActivity, CheckinMainMenuActivity.class);
         intent.setAction(mSpotActivity.getResources().getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton));
         mSpotActivity.startActivity(intent);
         break;
      case R.id.btn_track_progress_spot_screen:
         callTrackScreen();
         break;
      }
   }

   /**
    * Method to handle onclick event of status box
    *
    * @param text
    */
   private void showViewByStatusMsg(CharSequence text) {
      // Labels are tested in order and the first equal one wins; equality is exact against the
      // resource strings, so standby text or any other text starts no screen.
      if (text.equals(mSpotActivity.getResources().getString(R.string.mode_sos))
         || text.equals(mSpotActivity.getResources().getString(R.string.mode_sos_cancel))) {
         Intent intent = new Intent();
         intent.setClass(mSpotActivity, SosActivity.class);
         mSpotActivity.startActivity(intent);
      } else if (text.equals(mSpotActivity.getResources().getString(R.string.mode_help))
         || text.equals(mSpotActivity.getResources().getString(R.string.mode_cancel_help))) {
         Intent intent = new Intent();
         intent.setClass(mSpotActivity, HelpActivity.class);
         intent.setAction(mSpotActivity.getResources().getString(R.string.action_help_screen_from_spotactivity_helpbutton));
         mSpotActivity.startActivity(intent);
      } else if (text.equals(mSpotActivity.getResources().getString(R.string.mode_track_prgress))) {
         callTrackScreen();
      } else if (text.equals(mSpotActivity.getResources().getString(R.string.mode_check_in))
         || text.equals(mSpotActivity.getResources().getString(R.string.mode_combined_checkin_track))) {
         Intent intent = new Intent();
         intent.setClass(mSpotActivity, CheckinMainMenuActivity.class);
         intent.setAction(mSpotActivity.getResources().getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton));
         mSpotActivity.startActivity(intent);
      } else if (text.equals(mSpotActivity.getResources().getString(R.string.mode_assist))
         || text.equals(mSpotActivity.getResources().getString(R.string.mode_cancel_assist))) {
         callAssistScreen();
      } else if (text.equals(mSpotActivity.getResources().getString(R.string.mode_reference_point))
         || text.equals(mSpotActivity.getResources().getString(R.string.mode_combined_poi_track))) {
         // Reference point modes open the check-in menu for a result under request code 1282,
         // naming MapTrackingScreen as the caller and IS_CHECKIN_POINT as false; the result is
         // delivered back to SPOTActivity.
         Intent intent = new Intent();
         intent.setAction(mSpotActivity.getResources().getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton));
         intent.setClass(mSpotActivity, CheckinMainMenuActivity.class);
         intent.putExtra("CALLING_CLASS", MapTrackingScreen.class.getSimpleName());
         intent.putExtra("IS_CHECKIN_POINT", false);
         mSpotActivity.startActivityForResult(intent, 1282);
      } else if (text.equals(mSpotActivity.getResources().getString(R.string.mode_standby))) {

      }
   }

   /**
    * Calling class method to start Tracking screen
    */
   private void callTrackScreen() {
      Intent intent = new Intent(mSpotActivity, MapTrackingScreen.class);
      intent.putExtra("CALLING_CLASS", SPOTActivity.class.getSimpleName());
      // REORDER_TO_FRONT brings an existing tracking screen in the task to the front instead of
      // stacking a second copy.
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      mSpotActivity.startActivity(intent);
   }

   /**
    * Calling class method to start Assist screen.
    */
   public void callAssistScreen() {
      Intent intent = new Intent();
      intent.setClass(mSpotActivity, AssistScreen.class);
      mSpotActivity.startActivity(intent);
   }

   /*
    *
    * (non-Javadoc)
    *
    * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar,
    * int, boolean)
    */
   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Forward jumps larger than a quarter of the thumb width are refused by restoring the last
      // accepted value, so the thumb must be dragged rather than tapped ahead; with an 80 px thumb
      // the limit is 20, so going from 10 to 35 (difference 25) snaps back to 10, while 10 to 25
      // is kept. Backward moves give a negative difference and are always kept.
      if ((progress - mSpotActivity.seekbarProgress) > (width / 4)) {
         seekBar.setProgress(mSpotActivity.seekbarProgress);
      } else {
         seekBar.setProgress(progress);
         mSpotActivity.seekbarProgress = progress;
      }

   }

   /*
    *
    * (non-Javadoc)
    *
    * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar
    * )
    */
   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   /*
    *
    * (non-Javadoc)
    *
    * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
    */
   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      // Releasing short of 100 snaps the bar back to 1, so SOS opens only when the slider is let
      // go at full travel; seekbarProgress itself is left as it was here.
      if (mSpotActivity.seekbarProgress != 100) {
         seekBar.setProgress(1);
      } else if (mSpotActivity.seekbarProgress == 100) {
         Intent intent = new Intent();
         intent.setClass(mSpotActivity, SosActivity.class);
         mSpotActivity.startActivity(intent);
      }
   }

   /**
    * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
    * that creates the controller, and messages are handled on that thread; only messages with arg1
    * equal to 1553 have any effect.
    */
   public Handler mTrackHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if (msg.arg1 == 1553) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
               String msgstr = bundle.getString("Response Msg");
               if (msgstr.contains("Success / ACK")) {
               }
            }
            // setPackage makes the action-based service intent explicit to this app, which Android
            // requires for starting services from Android 5.0 on.
            mSpotActivity.startService(new Intent().setAction(mSpotActivity.getResources()
               .getString(R.string.action_background_bluetooth_service)).setPackage(mSpotActivity.getPackageName()));
         }
      }
   };
}
