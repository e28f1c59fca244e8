/*
 * Holds the time and position shared by message models stored through SpotModel, while each
 * subclass supplies mode and valid. The natural order is by time, reversed, so sorting a list puts
 * the newest message first. equals counts two messages as equal when their times compare equal and
 * their pks match.
 */
package com.dravatia.spotconnectapp.Models.txmessage;

import com.dravatia.spotconnectapp.Models.SpotModel;

import java.util.Date;

/**
 * Base class for Tx messages with a time and a position.
 */
public abstract class TxMessage extends SpotModel implements Comparable<TxMessage> {
    Date _time;
    double _latitude;
    double _longitude;

    public void setTime(Date time) { _time = time; }

    public Date time() { return _time; }

    public void setLatitude(double latitude) {
        _latitude  = latitude;
    }

    public double latitude() {
        return _latitude;
    }

    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    public double longitude() {
        return _longitude;
    }

    /** Compares two messages with their times, newest first. */
    @Override
    public int compareTo(TxMessage message) {
        // Multiplying by -1 reverses Date order: a message at 10:00 compared with one at 09:00
        // gives -1, so it sorts first. Both times must be set.
        return this.time().compareTo(message.time()) * -1;
    }

    public boolean equals(TxMessage message) {
        int comp = this.compareTo(message);
        return comp == 0 && this.pk() == message.pk();
    }

    public abstract int mode();
    public abstract boolean valid();
}
