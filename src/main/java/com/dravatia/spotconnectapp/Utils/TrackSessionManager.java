package com.dravatia.spotconnectapp.Utils;

import com.dravatia.spotconnectapp.Models.txmessage.TrackMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;

import java.util.Date;

/**
 * Track sessions are looked up and created per device using _deviceEsn as the device pk.
 */
public class TrackSessionManager {
    private int _deviceEsn;

    public TrackSessionManager(int deviceEsn) {
        _deviceEsn = deviceEsn;
    }

    /**
     * May end a stale session and start a new one before the message is saved. Returns
     * message.save()'s result.
     */
    public boolean saveTrackMessageToSession(TrackMessage message) {
        // get our session
        TrackSession session = validSession();

        // set our track message's sessionPk
        message.setSessionPk(session.pk());

        // save the track message
        return message.save();
    }

    /**
     * Checks only the latest session; returns null when there is none or it already has an end
     * time.
     */
    public TrackSession lastOpenSessionForDevice() {
        TrackSession session = null;

        TrackSession lastSession = TrackSession.lastSessionForDevice(_deviceEsn);
        if (lastSession != null && lastSession.endTime() == null) {
            session = lastSession;
        }

        return session;
    }

    /**
     * Returns the open session if it started less than 24 hours ago. Otherwise it closes that
     * session and saves a new one starting now.
     */
    public TrackSession validSession() {
        TrackSession session = null;

        // get last track session for device
        TrackSession lastSession = TrackSession.lastSessionForDevice(_deviceEsn);
        if (lastSession != null && lastSession.endTime() == null) {
            if (!_sessionStartIsWithinTimeLimit(lastSession)) {
                // session too old, end it
                endTrackSessionWithLastMessage(lastSession);
                session = _startNewSession();
            } else {
                // use last track session
                session = lastSession;
            }
        } else {
            // create new session
            session = _startNewSession();
        }

        return session;
    }

    private TrackSession _startNewSession() {
        TrackSession session = new TrackSession();
        session.setDevicePk(_deviceEsn);
        session.setStartTime(new Date());
        session.save();

        return session;
    }

    /**
     * A session with no messages is deleted. Otherwise its end time is set to the last message's
     * time, not the current time.
     */
    public void endTrackSessionWithLastMessage(TrackSession session) {
        // get last message for session
        TrackMessage message = TrackMessage.lastMessageForSession(session.pk());

        if (message == null) {
            // no messages for this session
            // remove from db as we have no messages to show to the user
            session.delete();
        } else {
            // set the end time to the last message's timestamp and save
            Date endTime = message.time();
            session.setEndTime(endTime);
            session.save();
        }
    }

    private static boolean _sessionStartIsWithinTimeLimit(TrackSession session) {
        long now = new Date().getTime();
        // sessions are limited to 24 hours
        long sessionDuration = session.startTime().getTime() + 86400000L;
        return sessionDuration > now;
    }
}
