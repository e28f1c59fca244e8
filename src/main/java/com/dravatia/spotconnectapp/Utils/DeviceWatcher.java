package com.dravatia.spotconnectapp.Utils;

import android.content.Intent;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendMessageActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;
import com.velretor.spotconnect.app.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The DeviceWatcher class listens to a Spot Connect device, tracks its transmission state
 * and commits history and track messages as the device reports status and location.
 *
 * Call deviceHasInitialized to check whether the first query status response has been handled.
 */
public class DeviceWatcher implements SPOTDeviceListener {
    /**
     * Register to listen to this broadcast (DeviceWatcher.BATTERY_LOW_ACTION)
     * to be notified when the battery is low. It is sent once per connection,
     * and only while an activity is visible.
     */
    public static final String BATTERY_LOW_ACTION = "com.dravatia.spotconnectapp.Utils.DeviceWatcher.BATTERY_LOW_ACTION";

    /**
     * Set on every device message, so the watcher follows whichever Connect reported last; null
     * again after a disconnect.
     */
    Connect _device;
    int _previousMessageCount = 0;
    int _previousMode = 0;
    int _previousIsolatedMode = 0;
    Date _previousMessageDate = null;
    Date _estimatedTransmissionDate = null;
    Date _penaltyEndDate = null;
    /**
     * False until the first status response after a connect has been recorded; until then no
     * messages are committed.
     */
    boolean _hasInitializedData = false;
    boolean _isTransmitting = false;
    boolean _modeChanged = false;
    boolean _isolatedModeChanged = false;
    boolean _isWaitingForLocationQuery = false;
    boolean _didSendMessage = false;
    boolean _didBroadcastBatteryLow = false;
    boolean _didClearFFT = false;

    /**
     * Turns the device's relative second counts into absolute dates so later calls can count down
     * without re-querying the device.
     */
    private void _setDatesFromDevice(Connect device) {
        int seconds = device.secondsSinceLastTransmission();
        Date now = new Date();
        long nowTime = now.getTime();

        // A value of 0xFFFF here, or 0xFF for the next transmission, means "no value" and yields a
        // null date. Example: 30 gives 30000 ms before now.
        if (seconds != 0xFFFF) {
            long dxTime = seconds * (-1000);
            _previousMessageDate = new Date(nowTime + dxTime);
        } else {
            _previousMessageDate = null;
        }

        seconds = device.secondsUntilNextTransmission();

        if (seconds != 0xFF) {
            long dxTime = seconds * 1000;
            _estimatedTransmissionDate = new Date(nowTime + dxTime);
        } else {
            _estimatedTransmissionDate = null;
        }

        seconds = device.penaltyTimeRemaining();

        // Zero or negative means no penalty, so the end date is null rather than a date in the
        // past.
        if (seconds > 0) {
            long dxTime = seconds * 1000;
            _penaltyEndDate = new Date(nowTime + dxTime);
        } else {
            _penaltyEndDate = null;
        }
    }

    /** Returns the Date that the device last successfully transmitted for the connected device */
    public Date dateForLastTransmission() {
        return _previousMessageDate;
    }

    /** Returns the Date that the device WILL next successfully transmit for the connected device */
    public Date dateForNextTransmission() {
        return _estimatedTransmissionDate;
    }

    /** Returns the Date that the connected devices penalty will reach 0 and the device can again send messages */
    public Date dateForEndPenalty() {
        return _penaltyEndDate;
    }

    /** Returns a boolean indiciating whether the devices mode of operation changed when it last received an update */
    public boolean modeDidChangeOnUpdate() {
        return _modeChanged;
    }

    /** Returns a boolean indiciating whether the device is prepared to send messages. If this returns false, please wait
     * until the next queryDeviceStatus response */
    public boolean deviceHasInitialized() {
        return _hasInitializedData;
    }

    /** Returns the seconds remaining until the connected device will next transmit a spot message,
     * or 255 if no estimate is known. */
    public int secondsToNextTransmission() {
        // Counts down from the last status response. Example: 4500 ms left gives 4. Once the
        // estimate has passed the result is zero or negative, which deviceIsTransmitting treats as
        // transmitting.
        int seconds;

        if (_estimatedTransmissionDate != null) {
            Date now = new Date();
            long nowTime = now.getTime();
            long estTime = _estimatedTransmissionDate.getTime();
            seconds = (int)(estTime - nowTime) / 1000;
        } else {
            seconds = 0xFF;
        }

        return seconds;
    }

    /** Returns the seconds remaining until the connected device's esn penalty will expire and the device will be able to send a spot message */
    public int secondsToPenaltyEnd() {
        int seconds;
        if (_penaltyEndDate == null) {
            seconds = 0;
        } else {
            Date now = new Date();
            long nowTime = now.getTime();
            long estTime = _penaltyEndDate.getTime();
            seconds = (int)(estTime - nowTime) / 1000;
        }

        return seconds;
    }

    /** Returns a boolean indicating whether the devices esn penalty is active */
    public boolean penaltyIsActive() {
        // Requires both the device's live penalty and the locally computed end date, so a stale
        // end date alone never reports a penalty.
        return (_device != null && _device.penaltyTimeRemaining() != 0 && secondsToPenaltyEnd() > 0);
    }

    /** Returns a boolean indicating whether the device is currently transmitting */
    public boolean deviceIsTransmitting() {
        // Also true in any active mode where no message has been counted yet, and as soon as the
        // estimated transmission time is reached.
        return (_device != null && (_isTransmitting ||
                                    secondsToNextTransmission() <= 0 ||
                                    _previousMode != 0 && _previousMessageCount == 0));
    }

    /** Returns a boolean indicating whether the device has sent its first message in the current mode */
    public boolean deviceHasTransmittedFirstMessage() {
        boolean result = false;

        if (_device != null) {
            int count = _device.messagesSentInMode();

            if (count != 0) {
                // One message with the next transmission due now counts as not yet transmitted.
                // Example: count 1 and 0 s gives false; count 1 and 40 s gives true.
                if (_device.secondsUntilNextTransmission() != 0 || count != 1)
                result = true;
            }
        }

        return result;
    }

    /** Returns a boolean indicating whether the device should send another burst or not */
    public boolean deviceHasPendingBurst() {
        // Only true on the first burst of a multi-burst send, once both later-burst timers read
        // zero.
        return (_device != null && _device.secondsUntilSecondBurstIsSent() == 0 &&
                _device.secondsUntilThirdBurstIsSent() == 0 && deviceIsSendingBurst() && _device.burstNumber() == 1);
    }

    /** Returns a boolean indicating whether the device is currently sending a message burst */
    public boolean deviceIsSendingBurst() {
        boolean result = false;

        if (_device != null) {
            int count = _device.totalBurstCount();

            // Example: 3 bursts with burst 2 in progress gives true; a single-burst send never
            // counts.
            if (count > 1 && _device.burstNumber() < count) {
                result = true;
            }
        }

        return result;
    }

    /** Returns a boolean indicating whether the device is in cancel mode */
    public boolean deviceIsInCancelMode() {
        return DeviceWatcher.deviceIsCancelingMode(_device);
    }

    /** Returns a boolean indicating whether the device is in assist mode */
    public boolean isInAssistMode() {
        return DeviceWatcher.deviceIsInAssistMode(_device);
    }

    /** Returns a boolean indicating whether the device has been contacting SOS groups */
    public boolean isInSosMode() {
        return DeviceWatcher.deviceIsInSosMode(_device);
    }
    /** Returns a boolean indicating whether a message was sent on the last status update */
    public boolean messageWasSent() { return _didSendMessage; }

    /**
     * Overridden from SPOTDeviceListener. Resets the tracked state when the device is no longer connected.
     */
    @Override
    public synchronized void deviceConnectionStateChanged(SPOTDevice device, int spotDeviceConnectionStatus) {
        /* device is not connected, so reset values for when the device is connected again */
        if (spotDeviceConnectionStatus != 1) {
            // Clearing _hasInitializedData makes the first status after reconnecting only record a
            // baseline, so messages counted before the reconnect are not committed again.
            _previousMessageCount = 0;
            _previousMode = 0;
            _previousMessageDate = null;
            _estimatedTransmissionDate = null;
            _penaltyEndDate = null;
            _hasInitializedData = false;
            _isTransmitting = false;
            _modeChanged = false;
            _isWaitingForLocationQuery = false;
            _didSendMessage = false;
            _didBroadcastBatteryLow = false;
            _didClearFFT = false;
            _device = null;
        }
    }

    /**
     * Handles messages from the device: status responses update the tracked state,
     * location responses commit history or track messages, and send notifications
     * trigger a new status query. The device calls each listener on a new thread, so replies are
     * handled one at a time: two statuses must not both see the same change.
     */
    @Override
    public synchronized void deviceReceivedMessage(SPOTDevice device, int message, int messageStatus) {
        // Only Connect devices are expected here; any other SPOTDevice fails this cast.
        Connect connect = (Connect)device;
        _device = connect;

        if (message == 82) {
            /* query status response, see _deviceReceivedQueryStatus */
            connect.logAttributes();
            _deviceReceivedQueryStatus(connect);
        } else if (message == 37) {
            /* query location response */
            _deviceReceivedQueryLocationResponse(connect);
        } else if (message == 81 ||
                   message == 39 ||
                   message == 38) {
            // These messages change device state, so a fresh status is requested to pick up the
            // new counts and mode.
            connect.queryDeviceStatus();
        }
    }

    /**
     * Compares this status with the one stored at the end of the previous call. The _previous
     * fields must be updated last, or every change would compare the device with itself.
     */
    private void _deviceReceivedQueryStatus(Connect connect) {
        _didSendMessage = false;
        // Runs first so the countdown checks below use this response's timings.
        _setDatesFromDevice(connect);
        int mode = connect.currentModeOfOperation();
        int realMode = isolateModeFromTrack(mode);

        if (_hasInitializedData) {
            _ensureTrackSessionForDevice(connect);
            // The raw mode detects any change. The isolated mode ignores switches that only toggle
            // tracking, such as 11 to 27.
            _modeChanged = (mode != _previousMode);
            _isolatedModeChanged = (realMode != _previousIsolatedMode);

            if (_isolatedModeChanged) {
                /* the mode changed, so drop the invalid history messages */
                HistoryMessage.purgeInvalidMessages();
            }

            // Also runs once after each connect while idle or cancelling, even without a mode
            // change.
            if ((modeDidChangeOnUpdate() || !_didClearFFT) && (mode == 0 || deviceIsInCancelMode())) {
                /* clear the ff text and reset the last ff mode */
                _clearDeviceLastFFT(connect);
                _didClearFFT = true;
            }

            /* the device is in an active mode */
            if (mode != 0) {
                // Only one kind of history message is committed per update, and a cancel takes
                // precedence.
                if (_shouldCommitCancelMessage()) {
                    /* we only commit a cancel message if we changed modes and the first message was sent */
                    _commitCancelHistoryMessage(connect);
                    _didSendMessage = true;
                } else if (_shouldCommitTemporaryReferenceMessage()) {
                    /* entered temporary reference point mode */
                    _commitHistoryMessageForDevice(connect, false);
                } else if (connect.messagesSentInMode() > _previousMessageCount) {
                    // Reference mode commits at once using the stored reference point. Other modes
                    // wait for the location response to get coordinates.
                    if (realMode != 11) {
                        connect.queryLocation();
                        _isWaitingForLocationQuery = true;
                    } else {
                        _commitHistoryMessageForDevice(connect, true);
                    }

                    _didSendMessage = true;
                }

                int seconds = connect.secondsUntilNextTransmission();
                // Example: 7 s left schedules the transmitting flag 7000 ms from now.
                if (seconds <= 10) {
                    _setIsTransmitting(seconds);
                }

                // This clears only the current value; a task scheduled above can still set it when
                // it runs.
                if (connect.secondsSinceLastTransmission() < 19) {
                    /* the device transmitted recently, so it is not transmitting now */
                    _isTransmitting = false;
                }
            }
        } else {
            /* first status response: query again and check the firmware */
            connect.queryDeviceStatus();
            // Firmware is checked only once per connection, on the first status response.
            _conditionallyBroadcastOutdatedFirmware();
        }

        // Relies on _device, which deviceReceivedMessage sets before this runs.
        _conditionallyBroadcastBatteryLow();
        _previousMessageCount = connect.messagesSentInMode();
        _previousMode = mode;
        _previousIsolatedMode = realMode;
        _hasInitializedData = true;
    }

    private void _deviceReceivedQueryLocationResponse(Connect connect) {
        int mode = connect.currentModeOfOperation();
        int isolatedMode = isolateModeFromTrack(mode);

        // Only plain mode 13 produces track messages. 27 and 29 reduce to 11 and 1, so they get
        // history messages.
        if (isolatedMode == 13) {
            _commitTrackMessage(connect);
        } else {
            _commitHistoryMessageForDevice(connect, true);
        }
    }

    private boolean _shouldCommitCancelMessage() {
        // Uses the raw mode change, so the cancel is committed only on the update where the device
        // enters a cancel mode.
        return _modeChanged && deviceIsInCancelMode() && deviceHasTransmittedFirstMessage(); 
    }
    private boolean _shouldCommitTemporaryReferenceMessage() {
        boolean result = false;

        if (_device != null) {
            int mode = _device.currentModeOfOperation();
            mode = isolateModeFromTrack(mode);

            // Moving between 11 and 27 does not count, since both reduce to 11.
            if (_isolatedModeChanged && mode == 11) {
                result = true;
            }
        }

        return result;
    }

    private void _commitCancelHistoryMessage(Connect connect) {
        int esn = connect.esn();

        // Messages are stored only for devices the app knows by ESN.
        if (Device.findByEsn(esn) != null) {
            HistoryMessage.purgeInvalidMessages();

            HistoryMessage historyMessage = new HistoryMessage();
            historyMessage.setDevicePk(connect.esn());
            historyMessage.setTime(new Date());

            // Stores the raw cancel mode, while other history messages store the isolated mode.
            int mode = connect.currentModeOfOperation();
            historyMessage.setMode(mode);
            historyMessage.setIsAssist(isInAssistMode());

            int txtRes;
            // Mode 6 gets the help-cancel text; every other cancel mode, i.e. 5, gets the
            // SOS-cancel text.
            if (mode == 6) txtRes = R.string.cancel_help_mode;
            else txtRes = R.string.cancel_sos;

            String txt = SpotApplication.sharedApplication().getString(txtRes);
            historyMessage.setText(txt);

            historyMessage.setGroupName(stringForGroupOnTransmission(connect));
            historyMessage.setValid(true);
            historyMessage.save();
        }
    }

    /**
     * With validation true, an invalid message previously saved in the same isolated mode is
     * reused and becomes valid. With false, a new invalid message is created.
     */
    private void _commitHistoryMessageForDevice(Connect connect, boolean validation) {
        int esn = connect.esn();

        if (Device.findByEsn(esn) != null) {
            int mode = connect.currentModeOfOperation();
            mode = isolateModeFromTrack(mode);

            /* a valid message may update the last invalid message in this mode;
             * an invalid message replaces all earlier invalid ones */
            HistoryMessage historyMessage = null;

            if (validation) {
                historyMessage = HistoryMessage.lastMessageForDeviceInMode(esn, mode, false);
            } else {
                HistoryMessage.purgeInvalidMessages();
            }

            /* create a new message when there is no invalid message to reuse */
            if (historyMessage == null || historyMessage.valid()) {
                historyMessage = new HistoryMessage();
            }

            historyMessage.setDevicePk(esn);
            historyMessage.setMode(mode);
            historyMessage.setIsAssist(DeviceWatcher.deviceIsInAssistMode(connect));
            historyMessage.setTime(new Date());
            historyMessage.setGroupName(stringForGroupOnTransmission(connect));
            historyMessage.setText(stringForMessageOnTransmission(connect));
            historyMessage.setSentToFacebook(connect.sendingToFacebook());
            historyMessage.setSentToTwitter(connect.sendingToTwitter());

            if (mode == 11) {
                // Cannot be null here because the same lookup passed above.
                Device device = Device.findByEsn(esn);
                historyMessage.setLatitude(device.referencePointLatitude());
                historyMessage.setLongitude(device.referencePointLongitude());
            } else {
                historyMessage.setLatitude(connect.latitude());
                historyMessage.setLongitude(connect.longitude());
            }

            historyMessage.setValid(validation);

            if (validation) {
                /* if the current history message is valid now, then we'll want to clear previous messages */
                HistoryMessage.purgeInvalidMessages();
            }

            historyMessage.save();
        }
    }

    private void _commitTrackMessage(Connect connect) {
        int esn = connect.esn();

        // A new session manager per message keyed by ESN, so no session state is held by the
        // watcher.
        if (Device.findByEsn(esn) != null) {
            TrackMessage message = new TrackMessage();
            message.setTime(new Date());
            message.setLatitude(connect.latitude());
            message.setLongitude(connect.longitude());
            TrackSessionManager manager = new TrackSessionManager(esn);
            manager.saveTrackMessageToSession(message);
        }
    }

    private void _clearDeviceLastFFT(Connect connect) {
        int esn = connect.esn();
        Device device = Device.findByEsn(esn);

        // Skips the save when nothing is set, so repeated calls during idle updates stay cheap.
        if (device != null && device.modeForLastFreeForm() != 0) {
            device.setLastFreeformText("");
            device.setModeOfLastFrreeForm(0);
            device.save();
            User u = SessionManager.defaultManager().authenticatedUser();

            // Reloads the signed-in user's cached device so it sees the cleared text.
            if (u != null && u.lastDeviceEsn() == esn) {
                u.reloadLastConnectedDevice();
            }
        }
    }

    private void _ensureTrackSessionForDevice(Connect connect) {
        TrackSessionManager manager = new TrackSessionManager(connect.esn());

        // Uses the raw mode, so 13, 27 and 29 all keep a session open.
        if (deviceIsInTrackMode(connect)) {
            /* make sure a valid track session exists for this device */
            manager.validSession();
        } else {
            /* if there is an open session, we must close it */
            TrackSession session = manager.lastOpenSessionForDevice();

            if (session != null) {
                manager.endTrackSessionWithLastMessage(session);
            }
        }
    }

    private void _conditionallyBroadcastOutdatedFirmware() {
        SpotApplication app = SpotApplication.sharedApplication();
        FirmwareVersionHelper fwHelper = new FirmwareVersionHelper(app);

        if (fwHelper.connectFirmwareOutDated(_device)) {
            fwHelper.broadcastOutdatedFirmware();
        }
    }

    private void _conditionallyBroadcastBatteryLow() {
        /* broadcast low battery only once, and only if there is a visible activity to receive it */
        if (!_device.isBatteryOk() && !_didBroadcastBatteryLow && SpotApplication.visibleActivity() != null) {
            _didBroadcastBatteryLow = true;
            Intent intent = new Intent();
            intent.setAction(DeviceWatcher.BATTERY_LOW_ACTION);
            SpotApplication.sharedApplication().sendBroadcast(intent);
        }
    }

    /**
     * Removes the tracking part of combined modes: 27 becomes 11, 29 becomes 1, anything else,
     * e.g. 13, is returned unchanged.
     */
    public static int isolateModeFromTrack(int mode) {
        int newMode = mode;

        switch (mode) {
            case 27: { newMode = 11; } break;
            case 29: { newMode = 1; } break;
            default: { } break;
        }

        return newMode;
    }

    public String stringForGroupOnTransmission(Connect connect) {
        int index = connect.contactGroupIndex();
        String message;

        /* indices above 11 are the roadside / seaside assist groups */
        if (index > 11) {
            int stringRes;
            if (index == 12) {
                stringRes = R.string.roadside_assist;
            } else {
                stringRes = R.string.seaside_assist;
            }

            message = SpotApplication.sharedApplication().getString(stringRes);
        } else if (DeviceWatcher.deviceIsInSosMode(connect)) {
            message = SpotApplication.sharedApplication().getString(R.string.sos_contact_text);
        } else {
            Group group = Group.groupForDeviceWithIndex(connect.esn(), index);
            // Null when the device has no group at this index.
            message = group != null ? group.name() : null;
        }

        return message;
    } 

    /**
     * Requires a device that has reported at least one message.
     */
    public String stringForMessageOnTransmission() {
        return DeviceWatcher.stringForMessageOnTransmission(_device);
    }

    public static String stringForMessageOnTransmission(Connect connect) {
        int esn = connect.esn();
        int mode = connect.currentModeOfOperation();
        mode = isolateModeFromTrack(mode);

        int index = connect.predefinedMessageIndex();
        String message = null;

        // Free-form text is shown only if it was saved for the same isolated mode; otherwise the
        // result is null.
        if (index == 0 || index == 15) {
            /* the message is a free form, so we want to get the last ff for the device */
            Device device = Device.findByEsn(esn);

            /* only use the last ff text if it was set for the current mode (an assist's under its own id) */
            if (device != null && (device.modeForLastFreeForm() == mode
                    || mode == 4 && device.modeForLastFreeForm() == SendMessageActivity.ASSIST_MODE_ID)) {
                message = device.lastFreeformText();
            }
        } else {
            PredefinedMessage pdm = PredefinedMessage.messageForDeviceWithIndex(esn, index);
            if (pdm != null) message = pdm.text();
        }

        return message;
    }

    private void _setIsTransmitting(int seconds) {
        final int delay = seconds * 1000;
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                _isTransmitting = true;
            }
        };

        timer.schedule(task, delay);
    }

    /**
     * Determines whether the Connect device is in one of the cancel modes (5 or 6)
     *
     * @param  connect Connect device to determine whether in a canceling mode
     * @return         Bool describing whether the connect is either in cancel mode
     */
    public static boolean deviceIsCancelingMode(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            switch (mode) {
                case 5:
                case 6: {
                    result = true;
                } break;
            }
        }

        return result;
    }

    /**
     * Determines if the Connect device is in help mode and not contacting an assist group
     *
     * @param  connect Connect device to determine whether in help mode
     * @return         Bool describing whether the connect is actually in help mode
     */
    public static boolean deviceIsInHelpMode(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            // Mode 6 is also a cancel mode, so cancelling help still counts as help mode.
            if ((mode == 4 || mode == 6)
                 && !deviceIsInAssistMode(connect)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines whether the Connect device has been contacting the SOS groups
     *
     * @param  connect Connect device to determine whether in sos mode
     * @return         Bool describing whether the connect has been contacting sos groups
     */
    public static boolean deviceIsInSosMode(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            if (mode == 3 || mode == 5) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines whether the Connect device has been contacting the ASSIST group (AR/AS)
     *
     * @param  connect Connect device to determine whether in assist mode
     * @return         Bool describing whether the connect is in assist mode
     */
    public static boolean deviceIsInAssistMode(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            if (connect.contactGroupIndex() > 11 && (mode == 4 || mode == 6)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines whether the Connect device is in one of the various track modes
     *
     * @param  connect Connect device to determine whether in track mode
     * @return         Bool describing whether the connect is in track mode or not
     */
    public static boolean deviceIsInTrackMode(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            if (mode == 13 || mode == 29 || mode == 27) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines whether the Connect device is in reference mode
     *
     * @param  connect Connect device to determine if in reference mode
     * @return         Bool indicating whether the connect is in reference mode or not
     */
    public static boolean deviceIsInReferenceMode(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            if (mode == 11 || mode == 27) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines whether the Connect device is in check in mode
     *
     * @param  connect Connect device to determine if in check in mode or not
     * @return         Bool describing whether the Connect device is in check in mode or not
     */
    public static boolean deviceIsInCheckInMode(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            if (mode == 1 || mode == 29) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines whether the Connect device is actively sending messages or if its in a
     * passive state (0 or 13)
     *
     * @param  connect Connect device to determine sending state
     * @return         Bool indicating whether the connect is sending a message or not
     */
    public static boolean deviceIsSendingMessage(Connect connect) {
        boolean result = false;

        if (connect != null) {
            int mode = connect.currentModeOfOperation();
            if (mode != 0 && mode != 13) {
                result = true;
            }
        }

        return result;
    }
}
