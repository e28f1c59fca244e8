/*
 * Converts latitude and longitude between degrees and 24-bit unsigned counts, and formats bytes
 * and timestamps for logging. Encoders scale by counts per degree, mask to 24 bits so negatives
 * wrap, then adjust the ceiling value; decoders undo that adjustment before dividing and
 * unwrapping.
 */
package com.dravatia.utils;

public class Util {

    /**
     * 2^24 counts span 360 degrees of longitude or 180 of latitude, so 2^23 counts is half the
     * range.
     */
    public static final double COUNTS_PER_DEGREE_LONGITUDE = 46603.37777777778d;
    public static final double COUNTS_PER_DEGREE_LATITUDE = 93206.75555555556d;
    private static final long MEMORY_CEILING = 8388608;

    // Coordinates are packed into 24 bits; the values next to the ceiling are swapped on encode/decode.
    private static long _normalizeToMemoryCeiling(long val) {
        return val == MEMORY_CEILING - 1 ? MEMORY_CEILING : val;
    }
    /**
     * Exact +90 latitude scales to 2^23 and is stored as 2^23 - 1; decoding maps it back to 2^23,
     * giving 90.
     */
    private static long _normalizeToMemoryCeiling(long val, double raw) {
        return (val == MEMORY_CEILING && raw > 0) ? MEMORY_CEILING - 1 : val;
    }
    public static double latitudeFrom24Bits(long lat){
        lat = _normalizeToMemoryCeiling(lat);
        double latitude = (double) lat / COUNTS_PER_DEGREE_LATITUDE;
        // Counts above 2^23 hold wrapped negatives: -10 degrees encodes as 15845149, which divides
        // to 170 and shifts back to -10.
        if(latitude > 90) latitude -= 180.0;
        return latitude;
    }
    public static double longitudeFrom24Bits(long lon){
        lon = _normalizeToMemoryCeiling(lon);
        double longitude = (double) lon / COUNTS_PER_DEGREE_LONGITUDE;
        if(longitude > 180) longitude -= 360.0;
        return longitude;
    }
    public static long latitudeTo24Bits(double lat){
        float tmpLat = (float) (lat * COUNTS_PER_DEGREE_LATITUDE);
        long val = ((long) (tmpLat) & 0xffffff);
        return _normalizeToMemoryCeiling(val, lat);
    }
    public static long longitudeTo24Bits(double lon){
        float tmp = (float)( lon * COUNTS_PER_DEGREE_LONGITUDE);
        long val = ((long) tmp & 0xffffff);
        return _normalizeToMemoryCeiling(val, lon);
    }
    public static class Log {
        public static String singleByteToHex(byte b) {
            char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
            char[] bChar = new char[2];
            // Masking maps a negative byte to 0 to 255 so it can index the table; -1 gives "FF".
            int v = b & 0xFF;
            bChar[0] = hexArray[v >>> 4];
            bChar[1] = hexArray[v & 0x0F];
            return new String(bChar);
        }
        public static String bytesToHex(byte[] bytes) {
            String ret = "";
            if(bytes != null) {
                // Each byte gets a trailing space; null input yields an empty string.
                for(byte b : bytes) ret = ret + singleByteToHex(b) + " ";
                return ret;
            }
            return ret;
        }
        public static String timeStamp() {
            return (new java.sql.Timestamp(System.currentTimeMillis()).toString());
        }
    }
}
