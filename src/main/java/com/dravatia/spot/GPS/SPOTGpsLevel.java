/*
 * Integer codes for GPS fix levels, rising from 0 for no fix to 3.
 */
package com.dravatia.spot.GPS;

public interface SPOTGpsLevel {
    public static final int NO_FIX = 0;
    public static final int TWO_DIMENSIONAL_FIX = 1;
    public static final int THREE_DIMENSIONAL_FIX = 2;
    public static final int GS_EXTRA_CRITERIA = 3;
}
