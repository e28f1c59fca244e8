/*
 * Runs a device check-in screen that also serves as the reference-point or check-in-point screen
 * when MapTrackingScreen opens it, chosen by the CALLING_CLASS and IS_CHECKIN_POINT extras. User
 * choices (message, contact group, social checkboxes) pass through text and check listeners into
 * the shared GSMessageDetails singleton, and checkInChangeToEnableorDisable reads that singleton
 * to decide whether sending is allowed. Device state arrives as a QueryStatusEntity stored in
 * SharedData.QUERY_STATUS_ENTITY_RESPONSE by UpdateApplication, which refreshes controls through
 * updateUI and counters through setValuesForTheScreen. Between status updates a java.util.Timer
 * counts down the seconds until the next transmission. Checkbox states and a stored counter and
 * time go to UserSharedPreference in onPause and come back in onResume.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.ui.controller.CheckinMenuMenuActivtyController;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.locationhandler.GPSLocationManager;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state lives partly in these fields and partly in the process-wide SharedData and
 * GSMessageDetails objects, so other screens that write those objects change what this screen
 * shows and what it sends.
 */
public class CheckinMainMenuActivity extends BaseActivity implements InterfaceFactory.UpdateApplicationUI,
        GlobalConstants.ResponseConstant {
    /**
     * Mode from the last status seen. UpdateApplication compares each new status against it to
     * detect a mode change. It starts from the status held when onCreate ran, or 0 if there was
     * none.
     */
    private int m_LastModeOfOperation = 0;
    /**
     * True when MapTrackingScreen opened this screen for a check-in point rather than a reference
     * point. It is read from the IS_CHECKIN_POINT extra and stays false for every other caller.
     */
    public boolean m_bIsCheckInPoint;
    /**
     * Set once a status seen in MapTrackingScreen's flow shows a change into one of three point or
     * track modes. The back key then returns RESULT_OK with the stored track message.
     */
    private boolean m_bIsPointSent;

    public TextView tvSelectedMessage;
    public CheckinMenuMenuActivtyController mCheckinActivityController;
    public RelativeLayout rlMessageSelect;
    public TextView tvSelectGroup;
    public Button btnSendCheckIn;
    public Button btnCancelCheckIn;
    public TextView tvLabelMsg;
    public TextView tvLastTime;
    public TextView tvNextTime;
    public CheckBox cbFacebook;
    public CheckBox cbTwitter;
    public Button previousMessageOKBtn;
    public Button nextMessageOkBtn;
    public Button messageSentOkBtn;
    /**
     * restoreCount and restoreTime are loaded from preferences in onResume and written back in
     * onPause.
     */
    public int restoreCount;
    public String restoreTime;
    public String myText;
    /**
     * Name of the launching screen, from the CALLING_CLASS extra. onCreate replaces null with an
     * empty string, so code running after onCreate can call equals on it directly, as
     * setValuesForTheScreen and onKeyDown do.
     */
    public String m_sCallingClass;
    public ProgressDialog dialog;
    public int m_iCurrentMode;
    public TextView tvCheckinModeStatus;
    public TextView titletv;
    public ProgressBar progressBar;
    public TextView messageType;
    public TextView tvCountForlastMessageSent;
    public TextView tvNextSentTime;
    public TextView tvLastSentTime;
    /**
     * Drives the countdown of seconds to the next transmission. A cancelled Timer cannot accept
     * new tasks, so setValuesForTheScreen builds a fresh one after each cancel.
     */
    Timer timer;
    /**
     * Result codes returned by the pickers and compared in onActivityResult. 4 makes a group pick
     * use the check-in group index, and 5 makes a group or message pick use the tracking
     * preferences.
     */
    int CHECKINRESULT = 4;
    int TRACKRESULT = 5;
    public String TAG = CheckinMainMenuActivity.class.getSimpleName();
    Activity context;
    /**
     * Request codes for the group and message pickers. onActivityResult tells results apart by
     * these codes first and by the result code second.
     */
    public final int REQUEST_CODE_SELECT_GROUP = 0;
    public final int REQUEST_CODE_SELECT_MESSAGE = 1;
    /**
     * nextMessageCounter holds the seconds to the next transmission from the latest status. ticker
     * is the value the countdown shows, and counterRunning tells whether a countdown task is
     * scheduled on timer.
     */
    private int nextMessageCounter = 0, ticker;
    private boolean counterRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_mainmenu_screen);
        // SharedData.activity is pointed at this screen here, in onResume and in onActivityResult.
        // Shared code therefore sees whichever screen last came to the front or received a result.
        SharedData.activity = this;
        // init must run before anything below touches the views, because it fills every view field
        // and attaches the listeners.
        init();
        context = this;
        // The sent counter shows 0 until a status supplies the real total.
        tvCountForlastMessageSent.setText("0");
        // Opened from the check-in button: stored check-in selections are removed when the device
        // reports mode 0 or 13. Labels, group name and checkbox states are then filled from the
        // check-in preferences.
        if (getIntent().getAction() != null && getIntent().getAction().equals(getResources().
                getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton))) {
            if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null && (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0 || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 13)) {
                UserSharedPreference.getInstance(this).removeCheckInPreferences();
            }
            tvLastTime.setText(getResources().getString(R.string.checkin_screen_time_lastcheckin_sent));
            tvNextTime.setText(getResources().getString(R.string.checkin_screen_time_nextcheckin_send));
            tvSelectGroup.setText(UserSharedPreference.getInstance(this).getContactGroupForCheckIn());
            // These setChecked calls can already fire the checkbox listeners attached in init, so
            // GSMessageDetails may get a social id here, before onResume recomputes it.
            cbFacebook.setChecked(UserSharedPreference.getInstance(this).getisFacebookSelectedForCheckIn());
            cbTwitter.setChecked(UserSharedPreference.getInstance(this).getisTwitterSelectedForCheckIn());
        }
        // A single controller receives the clicks of all seven clickable views, so click handling
        // lives outside this class.
        mCheckinActivityController = new CheckinMenuMenuActivtyController(this);
        rlMessageSelect.setOnClickListener(mCheckinActivityController);
        tvSelectGroup.setOnClickListener(mCheckinActivityController);
        btnSendCheckIn.setOnClickListener(mCheckinActivityController);
        btnCancelCheckIn.setOnClickListener(mCheckinActivityController);
        previousMessageOKBtn.setOnClickListener(mCheckinActivityController);
        nextMessageOkBtn.setOnClickListener(mCheckinActivityController);
        messageSentOkBtn.setOnClickListener(mCheckinActivityController);

        // From MapTrackingScreen the same layout is relabelled. For a reference point
        // (IS_CHECKIN_POINT false), the phone's GPS listener starts and the buttons and time
        // labels use reference-point strings. For a check-in point they use check-in strings and
        // no GPS listener starts. Stored reference-point preferences are removed first when the
        // mode is 0 or 13.
        m_sCallingClass = getIntent().getStringExtra("CALLING_CLASS");
        if (m_sCallingClass != null) {
            if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
                        && (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0 || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 13)) {
                    UserSharedPreference.getInstance(this).removeReferencePointPreferences();
                }
                m_bIsCheckInPoint = getIntent().getBooleanExtra("IS_CHECKIN_POINT", false);
                tvSelectGroup.setText(UserSharedPreference.getInstance(this).getContactGroupForTracking());
                if (!m_bIsCheckInPoint) {
                    GPSLocationManager.getInstance(this).startGpsLocationListener(0, null);
                    btnSendCheckIn.setText(getResources().getString(R.string.referencepoint_screen_sendreferencepointmessage_btn));
                    btnCancelCheckIn.setText(getResources().getString(R.string.referencepoint_screen_cancelreferencepointmessage_btn));
                    tvLastTime.setText(getResources().getString(R.string.referencepoint_screen_time_lastreferencepoint_sent));
                    tvNextTime.setText(getResources().getString(R.string.referencepoint_screen_time_nextreferencepoint_send));
                } else {
                    btnSendCheckIn.setText(getResources().getString(R.string.checkin_screen_sendcheckinmsg_btn));
                    btnCancelCheckIn.setText(getResources().getString(R.string.checkin_screen_cancelcheckinmsg_btn));
                    tvLastTime.setText(getResources().getString(R.string.checkin_screen_time_lastcheckin_sent));
                    tvNextTime.setText(getResources().getString(R.string.checkin_screen_time_nextcheckin_send));
                }
            }
        }

        if (m_sCallingClass == null) {
            m_sCallingClass = "";
        }
        // The timer created here is cancelled in onDestroy. registerReceiverForBroadCast comes
        // from BaseActivity.
        timer = new Timer();
        registerReceiverForBroadCast();
        // With this snapshot of the current mode, the first status in UpdateApplication counts as
        // a change only if its mode differs. Without a status the value stays 0.
        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
            m_LastModeOfOperation = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation();
        }
    }

    /**
     * Binds every view field and resets the countdown state. setAnonymousListeners runs only after
     * it has found the message, group and checkbox views the listeners use and btnSendCheckIn,
     * which they enable and disable.
     */
    private void init() {
        cbFacebook = (CheckBox) findViewById(R.id.checkin_screen_facebook_cb);
        cbTwitter = (CheckBox) findViewById(R.id.checkin_screen_twitter_cb);
        tvSelectedMessage = (TextView) findViewById(R.id.checkin_screen_add_message);
        tvLastTime = (TextView) findViewById(R.id.timeMainLabel);
        tvNextTime = (TextView) findViewById(R.id.nextTimeLabel);
        tvLabelMsg = (TextView) findViewById(R.id.lable_message);
        rlMessageSelect = (RelativeLayout) findViewById(R.id.checkin_screen_message_rl);
        tvSelectGroup = (TextView) findViewById(R.id.checkin_screen_contact_group_rl);
        messageType = (TextView) findViewById(R.id.messageType);
        // One ProgressDialog is built per activity, reused by showProgressDialog and dismissed in
        // onStop.
        dialog = new ProgressDialog(this);
        btnSendCheckIn = (Button) findViewById(R.id.checkin_screen_send_checkin_btn);
        btnSendCheckIn.setTag(1);
        btnCancelCheckIn = (Button) findViewById(R.id.checkin_screen_cancel_checkin_btn);
        tvCountForlastMessageSent = (TextView) findViewById(R.id.countLabel);
        tvNextSentTime = (TextView) findViewById(R.id.checkin_screen_next_time_tv);
        tvLastSentTime = (TextView) findViewById(R.id.timeLabel);
        setAnonymousListeners();
        tvCheckinModeStatus = (TextView) findViewById(R.id.checkin_mode_status_tv);
        titletv = (TextView) findViewById(R.id.checkin_TitleTextView);
        progressBar = (ProgressBar) findViewById(R.id.OKprogressbar_Horizontal);
        previousMessageOKBtn = (Button) findViewById(R.id.previousMessageOKBtn);
        nextMessageOkBtn = (Button) findViewById(R.id.nextMessageOkBtn);
        messageSentOkBtn = (Button) findViewById(R.id.messageSentOkBtn);
        nextMessageCounter = 0;
        ticker = 0;
        counterRunning = false;
    }

    /**
     * Keeps GSMessageDetails in step with the four inputs. Every listener ends with
     * checkInChangeToEnableorDisable, so the send button reflects each edit at once.
     */
    public void setAnonymousListeners() {
        tvSelectedMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The default placeholder is not a real message, so it is not copied into
                // GSMessageDetails. The send button is still recomputed.
                if (!tvSelectedMessage.getText().toString().trim().equals(getResources().getString(R.string.help_checkin_sos_screen_default_lable_message))) {
                    // The stored message id picks the type label. -1 shows messageTypeFFT, 0 or
                    // above shows messageTypePDM, and any other negative id leaves the label as it
                    // was. Track preferences are read when the screen came from MapTrackingScreen,
                    // and check-in preferences otherwise.
                    int msgId;
                    if (m_sCallingClass != null) {
                        if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                            msgId = UserSharedPreference.getInstance(CheckinMainMenuActivity.this).getMessageIdForTrack();
                        } else {
                            msgId = UserSharedPreference.getInstance(CheckinMainMenuActivity.this).getMessageIdForCheckIn();
                        }
                    } else {
                        msgId = UserSharedPreference.getInstance(CheckinMainMenuActivity.this).getMessageIdForCheckIn();
                    }

                    if (msgId == -1) {
                        messageType.setText(R.string.messageTypeFFT);
                    } else if (msgId >= 0) {
                        messageType.setText(R.string.messageTypePDM);
                    }
                    GSMessageDetails.getInstance().setMessage(tvSelectedMessage.getText().toString());
                }

                checkInChangeToEnableorDisable();
            }
        });


        tvSelectGroup.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only onActivityResult sets this tag, after a group was picked. Text changes
                // before any pick, such as the group name loaded from preferences, leave the group
                // id alone. The id is read from the stored group index for tracking or check-in,
                // not from the tag.
                if (tvSelectGroup.getTag() != null) {
                    if (m_sCallingClass != null) {
                        if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                            GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(context).getGroupIndexForTracking());
                        } else {
                            GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(context).getGroupIndexForCheckIn());
                        }
                    } else {
                        GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(context).getGroupIndexForCheckIn());
                    }

                }

                checkInChangeToEnableorDisable();
            }
        });

        // The social id combines both boxes: Facebook alone gives 2, Twitter alone 1, both 3,
        // neither 0. This listener gets Facebook's new state and reads Twitter's current state;
        // the Twitter listener mirrors it, so either change gives the same code. Example: with
        // Twitter checked, ticking Facebook gives 3, and unticking it again gives 1.
        cbFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbTwitter.isChecked() && isChecked) {
                    GSMessageDetails.getInstance().setSocialId(3);
                } else if (cbTwitter.isChecked() && !isChecked) {
                    GSMessageDetails.getInstance().setSocialId(1);
                } else if (!cbTwitter.isChecked() && isChecked) {
                    GSMessageDetails.getInstance().setSocialId(2);
                } else if (!cbTwitter.isChecked() && !isChecked) {
                    GSMessageDetails.getInstance().setSocialId(0);
                }
                checkInChangeToEnableorDisable();
            }
        });


        cbTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbFacebook.isChecked() && isChecked) {
                    GSMessageDetails.getInstance().setSocialId(3);
                } else if (cbFacebook.isChecked() && !isChecked) {
                    GSMessageDetails.getInstance().setSocialId(2);
                } else if (!cbFacebook.isChecked() && isChecked) {
                    GSMessageDetails.getInstance().setSocialId(1);
                } else if (!cbFacebook.isChecked() && !isChecked) {
                    GSMessageDetails.getInstance().setSocialId(0);
                }
                checkInChangeToEnableorDisable();
            }
        });

    }

    /**
     * Enables sending only when there is content (non-blank message text or a message id above 0),
     * an audience (group id above 0 or social id above 0) and no penalty-box mode. From
     * MapTrackingScreen, mode 1 also keeps it disabled. Example: message "Fine", group 0, Twitter
     * only (social id 1), no penalty gives enabled. Unticking Twitter gives social id 0, so the
     * button is disabled.
     */
    public void checkInChangeToEnableorDisable() {
        if (((GSMessageDetails.getInstance().getMessage() != null && GSMessageDetails.getInstance().getMessage().trim().length() != 0)
                || GSMessageDetails.getInstance().getMessageId() > 0) && (GSMessageDetails.getInstance().getGroupId() > 0
                || GSMessageDetails.getInstance().getSocialId() > 0) && !SharedData.isDeviceInPenaltyBoxMode) {

            if (m_sCallingClass != null) {
                if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                    if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != -1
                            && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 1) {
                        btnSendCheckIn.setEnabled(false);
                    } else {
                        btnSendCheckIn.setEnabled(true);
                    }
                } else {
                    btnSendCheckIn.setEnabled(true);
                }
            } else {
                btnSendCheckIn.setEnabled(true);
            }
        } else {
            btnSendCheckIn.setEnabled(false);
        }
    }

    /**
     * Order matters here. changeOtherButtonStatus sets visibility and may disable the send button.
     * checkInChangeToEnableorDisable then recomputes the enabled flag from GSMessageDetails, so
     * its result is the one that stands.
     */
    public void updateUI() {

        new Utility(this).updateTitlebar(tvCheckinModeStatus);
        changeOtherButtonStatus();
        checkInChangeToEnableorDisable();

        // In mode 0 the status line is hidden after the title bar update.
        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0) {
            tvCheckinModeStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which inputs are usable and whether send or cancel is shown for the device mode.
     * Nothing changes when there is no status or the mode is -1. Wherever a checkbox is enabled
     * here, it follows the general Facebook or Twitter preference, not the check-in one.
     */
    public void changeOtherButtonStatus() {
        new BluetoothCommandSender(context, this);
        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
                && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != -1) {
            switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation()) {

                case 1:
                case 29:
                    // Check-in in progress: disable the controls and show the cancel button.
                    tvSelectGroup.setEnabled(false);
                    rlMessageSelect.setEnabled(false);
                    cbFacebook.setEnabled(false);
                    cbTwitter.setEnabled(false);
                    btnSendCheckIn.setVisibility(View.GONE);
                    btnCancelCheckIn.setVisibility(View.VISIBLE);

                    // For a reference point opened from MapTrackingScreen, modes 1 and 29 leave
                    // the inputs usable and show the reference-point send button (disabled here)
                    // instead of cancel.
                    if (m_sCallingClass != null) {
                        if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                            if (!m_bIsCheckInPoint) {
                                tvSelectGroup.setEnabled(true);
                                rlMessageSelect.setEnabled(true);
                                if (UserSharedPreference.getInstance(this).getisFacebookSelected()) {
                                    cbFacebook.setEnabled(true);
                                } else {
                                    cbFacebook.setEnabled(false);
                                }
                                if (UserSharedPreference.getInstance(this).getisTwitterSelected()) {
                                    cbTwitter.setEnabled(true);
                                } else {
                                    cbTwitter.setEnabled(false);
                                }
                                btnSendCheckIn.setText(R.string.referencepoint_screen_sendreferencepointmessage_btn);
                                btnSendCheckIn.setVisibility(View.VISIBLE);
                                btnSendCheckIn.setEnabled(false);
                                btnCancelCheckIn.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                // Modes 3 to 6 lock every input and show the send button rather than cancel.
                case 3:
                case 4:
                case 5:
                case 6:

                    tvSelectGroup.setEnabled(false);
                    rlMessageSelect.setEnabled(false);
                    cbFacebook.setEnabled(false);
                    cbTwitter.setEnabled(false);
                    btnSendCheckIn.setVisibility(View.VISIBLE);
                    btnSendCheckIn.setEnabled(false);
                    btnCancelCheckIn.setVisibility(View.GONE);
                    break;
                // Modes 11 and 27 reverse 1 and 29. For a reference point from MapTrackingScreen
                // they lock the inputs, show cancel and leave the switch through the inner break.
                // Every other caller falls through to unlocked inputs and the check-in send label.
                case 11:
                case 27:
                    if (m_sCallingClass != null) {
                        if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                            if (!m_bIsCheckInPoint) {
                                tvSelectGroup.setEnabled(false);
                                rlMessageSelect.setEnabled(false);
                                cbFacebook.setEnabled(false);
                                cbTwitter.setEnabled(false);
                                btnSendCheckIn.setVisibility(View.GONE);
                                btnCancelCheckIn.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    tvSelectGroup.setEnabled(true);
                    rlMessageSelect.setEnabled(true);
                    if (UserSharedPreference.getInstance(this).getisFacebookSelected()) {
                        cbFacebook.setEnabled(true);
                    } else {
                        cbFacebook.setEnabled(false);
                    }
                    if (UserSharedPreference.getInstance(this).getisTwitterSelected()) {
                        cbTwitter.setEnabled(true);
                    } else {
                        cbTwitter.setEnabled(false);
                    }
                    btnSendCheckIn.setText(R.string.checkin_screen_sendcheckinmsg_btn);
                    btnSendCheckIn.setVisibility(View.VISIBLE);
                    btnSendCheckIn.setEnabled(false);
                    btnCancelCheckIn.setVisibility(View.GONE);
                    break;
                // Any other mode unlocks the inputs and shows send without touching its enabled
                // flag or label.
                default:
                    tvSelectGroup.setEnabled(true);
                    rlMessageSelect.setEnabled(true);
                    if (UserSharedPreference.getInstance(this).getisFacebookSelected()) {
                        cbFacebook.setEnabled(true);
                    } else {
                        cbFacebook.setEnabled(false);
                    }
                    if (UserSharedPreference.getInstance(this).getisTwitterSelected()) {
                        cbTwitter.setEnabled(true);
                    } else {
                        cbTwitter.setEnabled(false);
                    }
                    btnSendCheckIn.setVisibility(View.VISIBLE);
                    btnCancelCheckIn.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Reuses the one dialog built in init. It is cancelable, so the back key can dismiss it.
     */
    void showProgressDialog(String title) {
        dialog.setCancelable(true);
        dialog.setMessage(title);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveDataInUserSharedPreference();
    }

    /**
     * The counter and time are the values loaded in retrieveDataFromUserSharedPreference. The
     * checkbox states are saved as the check-in selections that onResume reads back to set the
     * social id.
     */
    private void saveDataInUserSharedPreference() {
        UserSharedPreference.getInstance(this).setCheckInMessageACounter(restoreCount);
        UserSharedPreference.getInstance(this).setLastCheckinTime(restoreTime);
        UserSharedPreference.getInstance(this).setFacebookSelectedForCheckIn(cbFacebook.isChecked());
        UserSharedPreference.getInstance(this).setTwitterSelectedForCheckIn(cbTwitter.isChecked());
    }

    @Override
    protected void onResume() {

        super.onResume();
        // msgId starts at -1. When the intent has an action other than the check-in one, the
        // branch below treats it as free text with a still-null messageText.
        int msgType = 0;
        int socialId;
        int msgId = -1;
        // retrieveDataFromUserSharedPreference enables the checkboxes from the general
        // preferences, setFacebookAndTwitterStatus then unchecks any disabled box, and only then
        // is the social id taken from the boxes. A disabled network therefore never counts.
        SharedData.activity = this;
        retrieveDataFromUserSharedPreference();
        setFacebookAndTwitterStatus();
        if (cbFacebook.isChecked() && cbTwitter.isChecked()) {
            socialId = 3;
            GSMessageDetails.getInstance().setSocialId(socialId);
        } else if (!cbFacebook.isChecked() && cbTwitter.isChecked()) {
            socialId = 1;
            GSMessageDetails.getInstance().setSocialId(socialId);
        } else if (cbFacebook.isChecked() && !cbTwitter.isChecked()) {
            socialId = 2;
            GSMessageDetails.getInstance().setSocialId(socialId);
        } else if (!cbFacebook.isChecked() && !cbTwitter.isChecked()) {
            socialId = 0;
            GSMessageDetails.getInstance().setSocialId(socialId);
        }

        String messageText = null;
        // Any intent action loads the message id, type, group, GPS flag and social id; the title,
        // text and group label change only for the check-in action. The social id taken here from
        // stored check-in preferences replaces the one just derived from the checkboxes.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals(getResources().getString(R.string.
                    action_checkin_screen_from_spotactivity_checkinbutton))) {

                GSMessageDetails.getInstance().setMessage(UserSharedPreference.getInstance(this).getPredefineMsgForCheckIn());
                GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForCheckIn());
                titletv.setText(context.getResources().getString(R.string.checkin_screen_screen_title));
                msgId = UserSharedPreference.getInstance(this).getMessageIdForCheckIn();
                messageText = UserSharedPreference.getInstance(this).getPredefineMsgForCheckIn();
                if (messageText == null) {
                    tvSelectedMessage.setText(getResources().getString(R.string.help_checkin_sos_screen_default_lable_message));
                } else {
                    tvSelectedMessage.setText(messageText);
                }
                if (m_sCallingClass != null) {
                    if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                        tvSelectGroup.setText(UserSharedPreference.getInstance(this).getContactGroupForTracking());
                    } else {
                        tvSelectGroup.setText(UserSharedPreference.getInstance(this).getContactGroupForCheckIn());
                    }
                } else {
                    tvSelectGroup.setText(UserSharedPreference.getInstance(this).getContactGroupForCheckIn());
                }
            }

            // -1 marks free text: the text is stored and the id becomes 0. 0 or above selects a
            // predefined message by id, with no text. Other negative ids are stored unchanged.
            if (msgId == -1) {
                GSMessageDetails.getInstance().setMessage(messageText);
                GSMessageDetails.getInstance().setMessageId(0);
            } else if (msgId >= 0) {
                GSMessageDetails.getInstance().setMessage(null);
                GSMessageDetails.getInstance().setMessageId(msgId);
            } else {
                GSMessageDetails.getInstance().setMessageId(msgId);
            }

            msgType = 1;
            GSMessageDetails.getInstance().setMessageType(msgType);
            GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForCheckIn());
            GSMessageDetails.getInstance().setUsePhoneGPS(false);
            socialId = 0;
            if (UserSharedPreference.getInstance(this).getisFacebookSelectedForCheckIn() && UserSharedPreference.getInstance(this).getisTwitterSelectedForCheckIn()) {
                socialId = 3;

            } else if (UserSharedPreference.getInstance(this).getisFacebookSelectedForCheckIn() && !UserSharedPreference.getInstance(this).getisTwitterSelectedForCheckIn()) {
                socialId = 2;
            } else if (!UserSharedPreference.getInstance(this).getisFacebookSelectedForCheckIn() && UserSharedPreference.getInstance(this).getisTwitterSelectedForCheckIn()) {
                socialId = 1;
            }
            GSMessageDetails.getInstance().setSocialId(socialId);
        }


        // Counters and the countdown are restored here only for modes 1, 11, 29 and 27. Other
        // modes wait for the next status in UpdateApplication.
        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
            if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 1
                    || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 11
                    || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 29
                    || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 27) {
                setValuesForTheScreen();
            }
        }

        // This runs after the check-in block, so for MapTrackingScreen the track message, group
        // and id replace the check-in values and the phone GPS flag is set. Every other caller
        // gets the flag cleared.
        if (m_sCallingClass != null) {
            if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                GSMessageDetails.getInstance().setMessage(UserSharedPreference.getInstance(this).getPredefineMsgForTrack());
                GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForTracking());
                messageText = UserSharedPreference.getInstance(this).getPredefineMsgForTrack();
                if (messageText == null) {
                    tvSelectedMessage.setText(getResources().getString(R.string.help_checkin_sos_screen_default_lable_message));
                } else {
                    tvSelectedMessage.setText(messageText);
                }

                msgId = UserSharedPreference.getInstance(this).getMessageIdForTrack();
                if (msgId == -1) {
                    GSMessageDetails.getInstance().setMessage(messageText);
                    GSMessageDetails.getInstance().setMessageId(0);
                } else if (msgId >= 0) {
                    GSMessageDetails.getInstance().setMessage(null);
                    GSMessageDetails.getInstance().setMessageId(msgId);
                } else {
                    GSMessageDetails.getInstance().setMessageId(msgId);
                }

                GSMessageDetails.getInstance().setUsePhoneGPS(true);
                if (m_bIsCheckInPoint) {
                    titletv.setText(context.getResources().getString(R.string.checkin_screen_screen_title));
                } else {
                    titletv.setText(context.getResources().getString(R.string.referencepoint_screen_screen_title));
                }

            } else {
                GSMessageDetails.getInstance().setUsePhoneGPS(false);
            }
        } else {
            GSMessageDetails.getInstance().setUsePhoneGPS(false);
        }

        // Runs last, so button states are computed from the GSMessageDetails values set above.
        updateUI();
    }

    /**
     * A box disabled by retrieveDataFromUserSharedPreference is also unchecked. When this changes
     * a box, its listener fires and updates the social id.
     */
    private void setFacebookAndTwitterStatus() {
        if (cbFacebook.isEnabled() == false) {

            cbFacebook.setChecked(false);
        }
        if (cbTwitter.isEnabled() == false) {

            cbTwitter.setChecked(false);
        }
    }

    private void retrieveDataFromUserSharedPreference() {
        restoreCount = UserSharedPreference.getInstance(this).getCheckInMessageACounter();
        restoreTime = UserSharedPreference.getInstance(this).getLastCheckinTime();
        cbFacebook.setEnabled(UserSharedPreference.getInstance(this).getisFacebookSelected());
        cbTwitter.setEnabled(UserSharedPreference.getInstance(this).getisTwitterSelected());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dialog shown by showProgressDialog is closed when the screen stops.
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Kept raised, so a status that still reaches this screen schedules nothing on the
        // cancelled timer.
        counterRunning = true;
    }

    /**
     * Group picks (request 0) come back with result 4 for check-in or 5 for tracking. Message
     * picks (request 1) come back with 5 for tracking or RESULT_OK for check-in. Any other
     * combination, a null intent or null extras is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        SharedData.activity = this;
        Bundle bundle = null;
        if (requestCode == REQUEST_CODE_SELECT_GROUP && resultCode == CHECKINRESULT) {
            if (data != null) {
                bundle = data.getExtras();
                if (bundle != null) {
                    String name = bundle.getString("GroupName");
                    int contactId = bundle.getInt("GroupId");
                    // The tag is set before the text, so the group TextWatcher fired by setText
                    // sees a non-null tag and copies the stored group index. The setGroupId call
                    // below repeats that with the same preference. A GroupId of 0 shows the
                    // choose-group placeholder instead of the name.
                    tvSelectGroup.setTag(contactId);
                    tvSelectGroup.setText(name);

                    if (contactId == 0)
                        tvSelectGroup.setText(getResources().getString(R.string.help_checkin_screen_choose_contact_group_btn));
                    GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForCheckIn());
                    checkInChangeToEnableorDisable();
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_GROUP && resultCode == TRACKRESULT) {
            if (data != null) {
                bundle = data.getExtras();
                if (bundle != null) {
                    String name = bundle.getString("GroupName");
                    int contactId = bundle.getInt("GroupId");
                    tvSelectGroup.setTag(contactId);
                    tvSelectGroup.setText(name);

                    if (contactId == 0)
                        tvSelectGroup.setText(getResources().getString(R.string.help_checkin_screen_choose_contact_group_btn));
                    GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForTracking());
                    checkInChangeToEnableorDisable();
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MESSAGE && resultCode == TRACKRESULT) {
            if (data != null) {
                bundle = data.getExtras();

                // The tag and text taken from the extras are interim. Just below, the text is
                // overwritten with the stored track message, so the screen ends up showing the
                // preference. An empty Message first sets tag -1 and the choose-messages text.
                if (bundle != null && bundle.getString("ListItemName") != null) {
                    // predefined message
                    tvSelectedMessage.setTag(0);
                } else if (bundle != null && bundle.getString("Message") != null) {
                    // free form text
                    String name = bundle.getString("Message");
                    if (name.equals("")) {
                        tvSelectedMessage.setTag(-1);
                        tvSelectedMessage.setText(getResources().getString(R.string.choose_messages));
                    } else {
                        tvSelectedMessage.setTag(0);
                        tvSelectedMessage.setText(name);
                    }

                }
                // The stored id is set first. -1 then becomes free text with id 0, and an id above
                // 0 stays a predefined id with no text. Exactly 0 keeps id 0 and leaves the
                // message as the TextWatcher set it. Example: stored id 4 gives id 4 and message
                // null.
                int msgId = UserSharedPreference.getInstance(this).getMessageIdForTrack();
                String messageText = UserSharedPreference.getInstance(this).getPredefineMsgForTrack();
                tvSelectedMessage.setText(messageText);
                GSMessageDetails.getInstance().setMessageId(msgId);
                if (msgId == -1) {
                    GSMessageDetails.getInstance().setMessage(messageText);
                    GSMessageDetails.getInstance().setMessageId(0);

                } else if (msgId > 0) {
                    GSMessageDetails.getInstance().setMessage(null);
                    GSMessageDetails.getInstance().setMessageId(msgId);
                }

                GSMessageDetails.getInstance().setMessageType(1);

                checkInChangeToEnableorDisable();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MESSAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                bundle = data.getExtras();

                if (bundle != null && bundle.getString("ListItemName") != null) {
                    // predefined message
                    tvSelectedMessage.setTag(0);
                } else if (bundle != null && bundle.getString("Message") != null) {
                    // free form text
                    String name = bundle.getString("Message");
                    if (name.equals("")) {
                        tvSelectedMessage.setTag(-1);
                        tvSelectedMessage.setText(getResources().getString(R.string.choose_messages));
                    } else {
                        tvSelectedMessage.setTag(0);
                        tvSelectedMessage.setText(name);
                    }

                }
                // Same handling as the tracking branch, reading the check-in message id and text
                // instead.
                int msgId = UserSharedPreference.getInstance(this).getMessageIdForCheckIn();
                String messageText = UserSharedPreference.getInstance(this).getPredefineMsgForCheckIn();
                tvSelectedMessage.setText(messageText);
                GSMessageDetails.getInstance().setMessageId(msgId);
                if (msgId == -1) {
                    GSMessageDetails.getInstance().setMessage(messageText);
                    GSMessageDetails.getInstance().setMessageId(0);

                } else if (msgId > 0) {
                    GSMessageDetails.getInstance().setMessage(null);
                    GSMessageDetails.getInstance().setMessageId(msgId);
                }

                GSMessageDetails.getInstance().setMessageType(1);

                checkInChangeToEnableorDisable();
            }

        }

    }

    /**
     * Fills the counter, progress bar and time labels from the latest status, then starts or stops
     * the countdown. It only acts on a status whose mode is not -1. It needs m_sCallingClass to be
     * non-null, which onCreate ensures.
     */
    public void setValuesForTheScreen() {

        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != -1) {
            String count;
            switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation()) {
                case 1:
                case 29:

                    // Modes 1 and 29 update the counters for a check-in point from
                    // MapTrackingScreen or for any other caller. For a reference point nothing is
                    // updated in these modes. Modes 11 and 27 below do the reverse and update only
                    // for a reference point.
                    if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName()) && m_bIsCheckInPoint) {
                        getStringForCheckInSendBurstNumber();
                        // A total of -1 leaves the count as getStringForCheckInSendBurstNumber set
                        // it, which is "0" for three-burst messages.
                        count = Integer.toString(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode());
                        if (!count.equals("-1"))
                            tvCountForlastMessageSent.setText(Html.fromHtml(count));
                        setNextTimeSentValues();
                    } else if (!m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                        getStringForCheckInSendBurstNumber();
                        count = Integer.toString(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode());
                        if (!count.equals("-1"))
                            tvCountForlastMessageSent.setText(Html.fromHtml(count));
                        setNextTimeSentValues();
                    }
                    break;

                case 11:
                case 27:
                    if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName()) && !m_bIsCheckInPoint) {
                        getStringForCheckInSendBurstNumber();
                        count = Integer.toString(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode());
                        if (!count.equals("-1"))
                            tvCountForlastMessageSent.setText(Html.fromHtml(count));
                        setNextTimeSentValues();
                    }
                    break;

                // Unlisted modes reset the labels to N/A, X and 0 and hide the progress bar.
                default:
                    tvLastSentTime.setText("N/A");
                    tvNextSentTime.setText("X");
                    tvCountForlastMessageSent.setText("0");
                    progressBar.setVisibility(View.GONE);
                    break;
            }

            // A standby flag of 0 or mode 13 cancels a running countdown and builds a new Timer,
            // because a cancelled one rejects tasks. Otherwise ticker is reset to
            // nextMessageCounter, which the switch may just have refreshed through
            // getNextBurstTime. A task starts only if none is running, so repeated statuses
            // retarget the existing task instead of stacking new ones.
            if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getIsSPOTConnectInStandByMode() == 0 || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 13) {
                if (counterRunning) {
                    timer.cancel();
                    counterRunning = false;
                    ticker = 0;
                    timer = new Timer();
                }
            } else {
                ticker = nextMessageCounter;
                if (!counterRunning) {
                    counterRunning = true;
                    updateMessageCounter();
                }
            }

        }
    }

    /**
     * Schedules one repeating task that first runs after 1000 ms, then every 1100 ms on the
     * timer's thread. A run does nothing while nextMessageCounter is 0 or below. Otherwise it
     * moves to the UI thread, lowers ticker to nextMessageCounter if that is smaller, then counts
     * down by one and shows the value. Example: counter 3, ticker 3 shows 2, 1, 0, then holds
     * until a new status raises ticker.
     */
    private void updateMessageCounter() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (nextMessageCounter > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nextMessageCounter <= ticker)
                                ticker = nextMessageCounter;
                            if (ticker > 0) {
                                ticker--;
                                tvNextSentTime.setText(new StringBuilder().append(ticker).
                                        append(getString(R.string.seconds)).toString());
                            }
                        }
                    });
                }
            }
        }, 1000, 1100);
    }

    /**
     * Shows the time of the last sent message and the time until the next one.
     */
    public void setNextTimeSentValues() {

        // The last-sent time is now minus the seconds since the last transmission. Date normalises
        // an out-of-range seconds field by borrowing from the minutes. Example: now 10:15:20 and
        // lastTransmission 50 give a seconds field of 20 − 50 = −30, which becomes 10:14:30.
        int lastTransmission = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecSinceLastTransmission();
        String dateLastTransmissionTime;
        String nextWirelessValue;
        Calendar calObj = Calendar.getInstance();

        int messageCount = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode();
        Log.i(TAG, "Number of messages Sent " + messageCount);
        Date d = calObj.getTime();
        int date = d.getSeconds();
        date = date - lastTransmission;
        d.setSeconds(date);
        // A standby flag of 0 clears nextMessageCounter and shows N/A. Otherwise the time is shown
        // only once at least one message was sent. A count of 0 gives N/A, and a negative count
        // leaves the label unchanged.
        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getIsSPOTConnectInStandByMode() == 0) {
            nextMessageCounter = 0;
            tvLastSentTime.setText("N/A");

        } else {
            messageCount = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode();

            if (messageCount > 0) {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat(getResources().getString(R.string.history_screen_formatted_time));
                dateLastTransmissionTime = simpleDateformat.format(d);
                tvLastSentTime.setText(dateLastTransmissionTime);
            } else if (messageCount == 0) {
                tvLastSentTime.setText("N/A");
            }
        }

        // getNextBurstTime also sets nextMessageCounter, even when its text is then skipped. Any
        // text containing "-1", such as a -1 second count, is not shown, and the previous value
        // stays.
        String burstTime = getNextBurstTime();
        if (!burstTime.contains("-1")) {
            nextWirelessValue = burstTime;
            tvNextSentTime.setText(nextWirelessValue);
        }

    }

    /**
     * Returns the wait text and sets nextMessageCounter to the same number of seconds.
     * Single-burst messages use the time to the next transmission. For three bursts, the current
     * burst picks the field: 1 gives the seconds until burst 2, 2 until burst 3, and anything else
     * until the next transmission. Other totals act like one burst but show N/A for 0 seconds.
     * Example: 3 bursts, on burst 2, 40 s left gives "40" plus the seconds string and a counter of
     * 40.
     */
    public String getNextBurstTime() {
        String timeReturn = "";
        int totalBurstSize = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage();
        if (totalBurstSize == 1) {
            timeReturn = new StringBuilder().append(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission())
                    .append(getString(R.string.seconds)).toString();

            nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
        } else if (totalBurstSize == 3) {
            int numNBwValue = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber();
            if (numNBwValue == 1) {
                timeReturn = new StringBuilder().append(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber2()).
                        append(getString(R.string.seconds)).toString();

                nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber2();
            } else if (numNBwValue == 2) {
                timeReturn = new StringBuilder().append(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber3()).
                        append(getString(R.string.seconds)).toString();

                nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber3();
            } else if (numNBwValue == 3) {
                timeReturn = new StringBuilder().append(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()).
                        append(getString(R.string.seconds)).toString();

                nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
            } else {
                timeReturn = new StringBuilder().append(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()).
                        append(getString(R.string.seconds)).toString();

                nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
            }
        } else {
            if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission() == 0) {
                timeReturn = "N/A";
            } else {
                timeReturn = new StringBuilder().append(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()).
                        append(getString(R.string.seconds)).toString();
            }
            nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
        }
        return timeReturn;
    }

    /**
     * Only three-burst messages change anything here. The sent count is set to "0", and the
     * progress bar shows 33 on burst 1, 66 on burst 2 or 3, and 0 for any other burst number.
     * Other burst totals leave the bar and count as they were.
     */
    public void getStringForCheckInSendBurstNumber() {
        int totalBurstSize = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage();
        int numNBwValue = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber();
        if (totalBurstSize == 3) {
            tvCountForlastMessageSent.setText(Html.fromHtml("0"));

            if (numNBwValue == 1) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(33);
            } else if (numNBwValue == 2 || numNBwValue == 3) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(66);
            } else {
                if (totalBurstSize == 3 && numNBwValue == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Messages with arg1 1553 carry a command code in the "Command Code" extra. For a query
     * status, a non-null msg.obj becomes the shared status before updateUI and
     * setValuesForTheScreen run, so both read the new values. arg1 1542 or 1543 closes the screen.
     */
    @Override
    public void UpdateApplication(Message msg) {
        if (msg.arg1 == 1553) {
            Bundle bundle = (Bundle) msg.getData();
            if (bundle != null) {
                int iCommandCode = bundle.getInt("Command Code");

                if (iCommandCode == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {
                    if (msg.obj != null)
                        SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;
                    updateUI();

                    setValuesForTheScreen();

                    // For MapTrackingScreen only a change of mode is examined. Entering
                    // REFERENCEPOINT_MODE, COMBINEDCHECKINTRACK_MODE or COMBINEDPOITRACK_MODE sets
                    // m_bIsPointSent, which stays set for the life of this screen. Either way, the
                    // new mode is remembered.
                    if (m_sCallingClass != null && m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())
                            && SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
                        if (m_LastModeOfOperation != SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation()) {
                            if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE.getCode()
                                    || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE.getCode()
                                    || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE.getCode()) {
                                m_bIsPointSent = true;
                            }
                            m_LastModeOfOperation = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation();
                        }
                    }
                    // A positive penalty-box time shows as a long toast. The plural format is used
                    // above 1 second and the singular one for exactly 1.
                    if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null &&
                            SharedData.QUERY_STATUS_ENTITY_RESPONSE.getPenaltyBoxTimeRemaining() != -1 &&
                            SharedData.QUERY_STATUS_ENTITY_RESPONSE.getPenaltyBoxTimeRemaining() > 0) {
                        String toastMsg;
                        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getPenaltyBoxTimeRemaining() > 1)
                            toastMsg = String.format(getResources().getString(R.string.penalty_msg_secs),
                                    SharedData.QUERY_STATUS_ENTITY_RESPONSE.getPenaltyBoxTimeRemaining());
                        else
                            toastMsg = String.format(getResources().getString(R.string.penalty_msg_sec),
                                    SharedData.QUERY_STATUS_ENTITY_RESPONSE.getPenaltyBoxTimeRemaining());
                        new Utility(CheckinMainMenuActivity.this).showToast(toastMsg, Toast.LENGTH_LONG);
                    }
                } else if (iCommandCode == 81 && m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {

                } else if (iCommandCode == 38 && m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {

                }
            }
        } else if (msg.arg1 == 1542 || msg.arg1 == 1543) {
            finish();
        }
    }

    /**
     * On back, MapTrackingScreen gets RESULT_OK and the stored track message only after a point
     * was sent; otherwise no result is set and the caller sees Activity's default RESULT_CANCELED.
     * Any other caller brings an existing HomeScreen to the front with REORDER_TO_FRONT. The
     * screen then finishes. Every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();

            if (m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
                if (m_bIsPointSent) {
                    i.putExtra("CHECKIN_MESSAGE", UserSharedPreference.getInstance(this).getPredefineMsgForTrack());
                    setResult(RESULT_OK, i);
                }
            } else {
                i.setClass(CheckinMainMenuActivity.this, HomeScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }

            finish();
        }
        return false;

    }

    /**
     * The three help dialogs share the general help layout and body view and differ only in their
     * title and text strings. This one uses the last-check-in label as its title.
     */
    public void showSendOkPreviousDialog() {
        ShowAlertDialog alert = new ShowAlertDialog(CheckinMainMenuActivity.this);
        alert.showTextOnlyDialog(getString(R.string.checkin_screen_time_lastcheckin_sent),
                getString(R.string.help_screen_previous_message_help_text), R.layout.general_help_dialog, R.id.bodyTV);
    }

    public void showSendOkNextDialog() {
        ShowAlertDialog alert = new ShowAlertDialog(CheckinMainMenuActivity.this);
        alert.showTextOnlyDialog(getString(R.string.help_screen_next_message_help_text_title),
                getString(R.string.help_screen_next_message_help_text), R.layout.general_help_dialog, R.id.bodyTV);
    }

    public void showSendOkSentDialog() {
        ShowAlertDialog alert = new ShowAlertDialog(CheckinMainMenuActivity.this);
        alert.showTextOnlyDialog(getString(R.string.help_screen_messages_sent_help_text_title),
                getString(R.string.help_screen_messages_sent_help_text), R.layout.general_help_dialog, R.id.bodyTV);
    }
}
