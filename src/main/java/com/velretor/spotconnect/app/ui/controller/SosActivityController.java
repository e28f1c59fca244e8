/*
 * Drives the SOS screen from two slide-to-act seek bars and its message buttons, reading and
 * writing state that lives on the SosActivity itself. Both bars share the activity's
 * seekBarProgress: onProgressChanged filters each move against it, and onStopTrackingTouch acts
 * only once the stored value has reached that bar's end (0 for the backward bar, 100 for the
 * forward bar), otherwise snapping the bar back to its resting position. Completing the forward
 * slide puts the chosen SOS message into GSMessageDetails and sends Bluetooth commands that start
 * SOS. Completing the backward slide sends the cancel command, or leaves the screen when SOS was
 * not on. Taps open the add-message screen or one of the activity's message dialogs.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.ui.activity.AddMessageActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

public class SosActivityController implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        GlobalConstants.ResponseConstant
{
    /**
     * Request code passed with the AddMessageActivity launch in onClick, so a result coming back
     * can be matched to that launch.
     */
    private static final int REQUEST_CODE_TYPEANDSEND_MSG = 1;

    private SosActivity mSosActivity;
    /**
     * Built in the constructor with the activity passed as both arguments; sends the numbered
     * Bluetooth commands when SOS is started or cancelled.
     */
    public BluetoothCommandSender uiLogic;

    /**
     * Pixel width of the backward slider thumb image, read once in the constructor; a quarter of
     * it is the largest step onProgressChanged accepts in one callback.
     */
    int width;

    public SosActivityController(SosActivity sosActivity)
    {
        mSosActivity = sosActivity;
        // The drawable is decoded only to read its width; the bitmap itself is not kept.
        final Bitmap bitmapOrg = BitmapFactory.decodeResource(mSosActivity.getResources(), R.drawable.backward_slider_thumb);
        uiLogic = new BluetoothCommandSender(sosActivity, sosActivity);
        width = bitmapOrg.getWidth();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Ignore jumps larger than a quarter of the thumb width
        if (seekBar.getId() == R.id.backward_seekbar)
        {
            // Only a drop is limited on the backward bar; a rise gives a negative difference and
            // is always accepted. Example: with an 80 px thumb the limit is 20, so moving from a
            // stored 99 to 70 (difference 29) is refused and the bar is put back at 99.
            if ((mSosActivity.seekBarProgress - progress) > width / 4)
            {
                // Setting the stored value fires this callback again with a zero difference, which
                // takes the accept branch and leaves the stored value unchanged.
                seekBar.setProgress(mSosActivity.seekBarProgress);
            }
            else
            {
                seekBar.setProgress(progress);
                mSosActivity.seekBarProgress = progress;
            }
        }
        else if (seekBar.getId() == R.id.forward_seekbar)
        {
            // Mirror of the backward check: only an increase is limited, so with a limit of 20 a
            // jump from 1 to 30 is refused, while any move back toward the start is accepted.
            if ((progress - mSosActivity.seekBarProgress) > width / 4)
            {
                seekBar.setProgress(mSosActivity.seekBarProgress);
            }
            else
            {
                seekBar.setProgress(progress);
                mSosActivity.seekBarProgress = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (seekBar.getId() == R.id.backward_seekbar)
        {

            // Released before reaching 0: the bar snaps back to 99, its resting position, and
            // nothing else happens.
            if (mSosActivity.seekBarProgress != 0)
            {
                seekBar.setProgress(99);
            }
            else if (mSosActivity.seekBarProgress == 0)
            {
                // Stops the activity's pending timed update before the cancel or exit below runs.
                mSosActivity.mHandler.removeCallbacks(mSosActivity.mUpdateTimeTask);
                if ((mSosActivity.i == 0) && mSosActivity.bIsSOSModeIsON)
                {
                    // With SOS on and the counter i at 0, the backward bar is hidden and reset to
                    // 99 while the forward bar is shown again, so the next SOS starts from the
                    // forward slide.
                    mSosActivity.seekBarSos.setVisibility(View.GONE);
                }
                // Adding a message is disabled here; the forward path turns it back on.
                mSosActivity.addmsgbtn_rl.setClickable(false);

                if ((mSosActivity.i == 0) && mSosActivity.bIsSOSModeIsON)
                {
                    mSosActivity.btnforwardSos.setVisibility(View.VISIBLE);;
                    mSosActivity.seekBarSos.setProgress(99);
                }
                if (mSosActivity.bIsSOSModeIsON)
                {
                    // Cancelling SOS sends command 3, then resets the flags and labels and clears
                    // the stored predefined SOS message, so a later SOS starts from the default
                    // label.
                    mSosActivity.screenModeChange = true;
                    uiLogic.sendBluetoothCommand(3, null);

                    mSosActivity.bIsSOSModeIsON = false;
                    mSosActivity.sosDisplayLabel.setText(mSosActivity.getResources().getString(
                            R.string.sos_requesting_cancel_sos));
                    mSosActivity.sosModeClicked = false;

                    mSosActivity.addmsgLabel.setText(mSosActivity.getResources().getString(
                            R.string.help_checkin_sos_screen_default_lable_message));
                    UserSharedPreference.getInstance(mSosActivity).setPredefineMsgForSos(null);
                    mSosActivity.messageType.setText(null);
                }
                else if (mSosActivity.i != 0)
                {
                    mSosActivity.mHandler.removeCallbacks(mSosActivity.mUpdateTimeTask);

                    mSosActivity.i = 0;
                    if (mSosActivity.getIntent().getAction() != null)
                    {
                        if (mSosActivity.getIntent().getAction()
                                .equals(mSosActivity.getResources().getString(R.string.action_launch_sos_without_login)))
                        {
                            Intent intent = new Intent(mSosActivity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mSosActivity.startActivity(intent);
                        }
                    }
                    mSosActivity.finish();
                }

            }
        }
        else if (seekBar.getId() == R.id.forward_seekbar)
        {
            // Released before reaching 100: the bar snaps back to 1, its resting position.
            if (mSosActivity.seekBarProgress != 100)
            {
                seekBar.setProgress(1);
            }
            else if (mSosActivity.seekBarProgress == 100)
            {
                // Forward slide completed: the forward bar is swapped for the backward one, adding
                // a message is re-enabled and the forward bar is reset for its next use. The SOS
                // request below runs only if SOS is not already on.
                mSosActivity.btnforwardSos.setVisibility(View.GONE);
                mSosActivity.seekBarSos.setVisibility(View.VISIBLE);
                mSosActivity.addmsgbtn_rl.setClickable(true);
                mSosActivity.addmsgLabel.setText(mSosActivity.getResources().getString(
                        R.string.screen_title_add_message_screen));
                mSosActivity.btnforwardSos.setProgress(1);
                if (!mSosActivity.bIsSOSModeIsON)
                {
                    // A stored message counts only when it differs from the default label text.
                    // Stored id -1 means free text, kept with id 0; a positive id refers to a
                    // predefined message, so only the id is kept. Both use message type 3. Any
                    // other id (0, or below 0 except -1) leaves GSMessageDetails as it was.
                    String SOSMessage = UserSharedPreference.getInstance(mSosActivity).getPredefineMsgForSos();
                    if ((SOSMessage != null)
                            && (!SOSMessage.equals(mSosActivity.getResources().getString(
                                    R.string.help_checkin_sos_screen_default_lable_message))))
                    {
                        int SOSMessageId = UserSharedPreference.getInstance(mSosActivity).getSosMessageId();
                        if (SOSMessage != null)
                        {
                            if (SOSMessageId == -1)
                            {
                                GSMessageDetails.getInstance().setMessage(SOSMessage);
                                GSMessageDetails.getInstance().setMessageId(0);
                                GSMessageDetails.getInstance().setMessageType(3);
                            }
                            else if (SOSMessageId > 0)
                            {
                                GSMessageDetails.getInstance().setMessage(null);
                                GSMessageDetails.getInstance().setMessageId(SOSMessageId);
                                GSMessageDetails.getInstance().setMessageType(3);
                            }
                        }
                        mSosActivity.addmsgLabel.setText(SOSMessage);
                    }
                    else
                    {
                        // No usable stored message: GSMessageDetails is cleared to type 3 with no
                        // text or id, and the stored message preferences are deleted.
                        GSMessageDetails.getInstance().setMessage(null);
                        GSMessageDetails.getInstance().setMessageId(0);
                        GSMessageDetails.getInstance().setMessageType(3);
                        UserSharedPreference.getInstance(mSosActivity).deleteMsgPreferences();
                    }

                    // Command 1 is sent only when a message is available, and always before
                    // command 2, which starts SOS.
                    if (mSosActivity.bIsMessageAvailable)
                    {
                        uiLogic.sendBluetoothCommand(1, null);
                    }

                    mSosActivity.screenModeChange = true;

                    uiLogic.sendBluetoothCommand(2, null);

                    mSosActivity.bIsSOSModeIsON = true;
                    mSosActivity.sosDisplayLabel.setText(mSosActivity.getResources().getString(
                            R.string.sos_requesting_sos));
                    mSosActivity.sosModeClicked = true;
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Passes the counter i and message availability in a bundle. putExtra and putExtras fill
        // the same extras, so AddMessageActivity receives all three values.
        if (v.getId() == R.id.sosscreen_addmsgbtn_rl)
        {
            Intent anIntent1 = new Intent();
            anIntent1.setAction("SosActivity BtnAddMsg");
            anIntent1.setClass(mSosActivity, AddMessageActivity.class);
            Bundle b4 = new Bundle();
            b4.putInt("number", mSosActivity.i);
            b4.putBoolean("isMessageAvailable", mSosActivity.bIsMessageAvailable);
            anIntent1.putExtra("CURRENTMODE", "SOS");
            anIntent1.putExtras(b4);

            mSosActivity.startActivityForResult(anIntent1, REQUEST_CODE_TYPEANDSEND_MSG);

        }
        else if (v.getId() == R.id.previousSOSMessageBtn)
        {
            // The three message buttons only open the matching dialogs on SosActivity.
            mSosActivity.showSOSPreviousDialog();
        }
        else if (v.getId() == R.id.nextMessageSOSBtn)
        {
            mSosActivity.showSOSNextDialog();

        }
        else if (v.getId() == R.id.messageSentSOSBtn)
        {
            mSosActivity.showSOSSentDialog();
        }
    }

}
