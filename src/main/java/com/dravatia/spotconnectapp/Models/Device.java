/*
 * Holds one tracking device's settings and last free-form message, keyed by its ESN. It moves that
 * data between the external device model, an Android ContentValues for writes and a Cursor row of
 * the devices table. deviceFromBrisaLorDevice builds an instance from the external model,
 * attributesForDatabase turns it into column values, and hydrateFromRow reads the columns back;
 * all three treat null and -1 as unset. The static methods work per user through user_pk, so a
 * caller can insert the devices it received with insertDevices and then delete that user's rows
 * whose pk was not received with purgeStaleDevices.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class Device extends SpotModel {

    public enum AssistMode {

        NO_ASSIST(0),
        ROADSIDE_ASSIST(1),
        SEASIDE_ASSIST(2);

        private int _val;
        AssistMode(int val) { _val = val; }
        public int val() { return _val; }
        /**
         * Any value other than 1 or 2, e.g. 0, -1 or 7, comes back as NO_ASSIST, so an unexpected
         * assist column value never throws here.
         */
        public static AssistMode fromInt(int x) {
            AssistMode mode;
            switch (x) {
                case 1:
                    mode = ROADSIDE_ASSIST;
                    break;
                case 2:
                    mode = SEASIDE_ASSIST;
                    break;
                default:
                    mode = NO_ASSIST;
                    break;
            }
            return mode;
        }
    }

    private String _type;
    private String _name;
    private String _profileInUse;
    /**
     * -1 means no owning user, and attributesForDatabase then leaves user_pk out of the write.
     */
    private int _userPk = -1;

    public void setType(String type) { _type = type; }
    public String type() { return _type; }

    public void setName(String name) { _name = name; }
    public String name() { return _name; }

    public void setProfile(String profile) { _profileInUse = profile; }
    public String profile() { return _profileInUse; }

    // Convenience methods in terms of pk.  The pk is the ESN that identifies the device.
    public void setEsn(int esn) { _pk = esn; }
    public int esn() { return _pk; }
    /**
     * Display form of the ESN: an ESN of 12345 gives "0-12345".
     */
    public String esnString() { return "0-" + esn(); }

    public void setUserPk(int userPk) { _userPk = userPk; }
    public int userPk() { return _userPk; }

    private boolean _trackEnabled = false;
    public void setTrackEnabled(boolean enable) { _trackEnabled = enable; }
    /**
     * Database form: any positive integer counts as true, and 0 or a negative value counts as
     * false; hydrateFromRow calls this with the track column, and the fft, facebook and twitter
     * setters below follow the same rule.
     */
    public void setTrackEnabled(int enable) { setTrackEnabled(enable > 0); }
    public boolean trackEnabled() { return _trackEnabled; }

    private boolean _fftEnabled = false;
    public void setFreeFormTextEnabled(boolean enable) { _fftEnabled = enable; }
    public void setFreeFormTextEnabled(int enable) { setFreeFormTextEnabled(enable > 0); }
    public boolean freeFormTextEnabled() { return _fftEnabled; }

    private AssistMode _assistMode = AssistMode.NO_ASSIST;
    public void setAssistMode(AssistMode mode) { _assistMode = mode; }
    /**
     * Private int form, called only by hydrateFromRow for the assist column; it goes through
     * fromInt, so unknown numbers become NO_ASSIST.
     */
    private void setAssistMode(int mode) { _assistMode = AssistMode.fromInt(mode); }
    public AssistMode assistMode() { return _assistMode; }
    public boolean hasAssistService() { return _assistMode != AssistMode.NO_ASSIST; }

    private boolean _facebookEnabled = false;
    public boolean facebookEnabled() { return _facebookEnabled; }
    public void setFacebookEnabled(boolean enabled) { _facebookEnabled = enabled; }
    public void setFacebookEnabled(int enabled) { setFacebookEnabled(enabled > 0); }

    private boolean _twitterEnabled = false;
    public boolean twitterEnabled() { return _twitterEnabled; }
    public void setTwitterEnabled(boolean enabled) { _twitterEnabled = enabled; }
    public void setTwitterEnabled(int enabled) { setTwitterEnabled(enabled > 0); }

    private String _socialUrl;
    public void setSocialUrl(String url) { _socialUrl = url; }
    public String socialUrl() { return _socialUrl; }


    private String _fftText;
    public void setLastFreeformText(String text) { _fftText = text; }
    public String lastFreeformText() { return _fftText; }

    private Date _fftTime;
    public void setLastFreeformTime(Date time) { _fftTime = time; }
    public Date timeofLastFreeformMessage() { return _fftTime; }

    // Mode of the last free-form message; -1 when unknown.
    private int _fftMode = -1;
    public void setModeOfLastFrreeForm(int mode) { _fftMode = mode; }
    public int modeForLastFreeForm() { return _fftMode; }

    /**
     * True only when text, time and mode are all known; any one missing gives false, e.g. a row
     * with fft_text but an unparsable time.
     */
    public boolean hasLastFreeFormText() {
        return _fftTime != null && _fftText != null && _fftMode != -1;
    }

    // Reference point on the map for this Device; -1.0 when unset.
    private double _latitude = -1.0;
    /**
     * Because -1.0 doubles as the unset marker, a real coordinate of exactly -1.0 is not written
     * by attributesForDatabase.
     */
    private double _longitude = -1.0;

    public void setReferencePointLatitude(double latitude) { _latitude = latitude; }
    public double referencePointLatitude() { return _latitude; }
    public void setReferencePointLongitude(double longitude) { _longitude = longitude; }
    public double referencePointLongitude() { return _longitude; }

    /**
     * Copies the non-null strings and an ESN other than -1 from the external model. An ESN of -1
     * leaves the inherited pk as it was. Service and social flags are read only when a social URL
     * is present; otherwise they keep their false and NO_ASSIST defaults.
     */
    public static Device deviceFromBrisaLorDevice(com.brisalor.model.Device device) {

        Device newDevice = new Device();

        String attr = device.getName();
        if (attr != null) newDevice.setName(attr);

        attr = device.getProfile();
        if (attr != null) newDevice.setProfile(attr);

        attr = device.getType();
        if (attr != null) newDevice.setType(attr);

        attr = device.getProfile();
        if (attr != null) newDevice.setProfile(attr);

        int esn = device.getId();
        if (esn != -1) newDevice.setEsn(esn);

        attr = device.getSocialUrl();
        if (attr != null) {

            newDevice.setSocialUrl(attr);

            String serviceName = com.brisalor.model.Device.TRACK_SERVICE;
            boolean service = device.isServiceEnabled(serviceName);
            newDevice.setTrackEnabled(service);

            serviceName = com.brisalor.model.Device.FREEFORM_TEXT_SERVICE;
            service = device.isServiceEnabled(serviceName);
            newDevice.setFreeFormTextEnabled(service);

            // Roadside and seaside are checked in turn and the later one wins: if both services
            // are enabled, the mode ends as SEASIDE_ASSIST.
            boolean hasAssist = false;

            serviceName = com.brisalor.model.Device.ROADSIDE_SERVICE;
            if (device.isServiceEnabled(serviceName)) {
                hasAssist = true;
                newDevice.setAssistMode(AssistMode.ROADSIDE_ASSIST);
            }

            serviceName = com.brisalor.model.Device.SEASIDE_SERVICE;
            if (device.isServiceEnabled(serviceName)) {
                hasAssist = true;
                newDevice.setAssistMode(AssistMode.SEASIDE_ASSIST);
            }

            if (!hasAssist) newDevice.setAssistMode(AssistMode.NO_ASSIST);

            serviceName = com.brisalor.model.Device.FACEBOOK_SETTING;
            service = device.isSocialNetworkEnabled(serviceName);
            newDevice.setFacebookEnabled(service);

            serviceName = com.brisalor.model.Device.TWITTER_SETTING;
            service = device.isSocialNetworkEnabled(serviceName);
            newDevice.setTwitterEnabled(service);
        }

        return newDevice;
    }

    /**
     * Only set values are written. Null strings and -1 sentinels are left out, so those columns
     * are not included in the write. The service and social flags go out only together with
     * social_url, matching deviceFromBrisaLorDevice.
     */
    protected ContentValues attributesForDatabase() {

        ContentValues cv = new ContentValues();

        String attr = type();
        if (attr != null) cv.put("type", attr);

        attr = name();
        if (attr != null) cv.put("name", attr);

        attr = profile();
        if (attr != null) cv.put("profile", attr);

        // The ESN is the pk, so esn() and pk() give the same value here, and -1 omits the pk
        // column.
        if (esn() != -1) cv.put("pk", pk());

        if (_userPk != -1) cv.put("user_pk", _userPk);

        attr = socialUrl();
        if (attr != null) {
            cv.put("social_url", attr);

            // Booleans go in as Boolean values and are read back in hydrateFromRow with getInt and
            // a > 0 test; assist is stored as its val() number.
            cv.put("track", _trackEnabled);
            cv.put("fft", _fftEnabled);
            cv.put("assist", _assistMode.val());
            cv.put("facebook", _facebookEnabled);
            cv.put("twitter", _twitterEnabled);
        }

        attr = lastFreeformText();
        if (attr != null) cv.put("fft_text", attr);

        if (_fftMode != -1) cv.put("fft_mode", _fftMode);

        if (_fftTime != null) {
            // The time is stored as the text from DatabaseManager.formatDateTime and parsed back
            // with dateFromDateTimeString in hydrateFromRow, so both must agree on the format.
            String format = DatabaseManager.formatDateTime(_fftTime);
            cv.put("time", format);
        }

        // Coordinates are written as decimal text, e.g. -33.5 becomes "-33.5", and hydrateFromRow
        // turns them back into doubles with Double.parseDouble.
        if (_latitude != -1.0) cv.put("latitude", "" + _latitude);
        if (_longitude != -1.0) cv.put("longitude", "" + _longitude);

        return cv;
    }

    /**
     * Sets each field whose column exists in the cursor's current row, so a query that selects
     * only some columns leaves the other fields at their defaults. Column indexes are looked up by
     * name on every call.
     */
    protected void hydrateFromRow(Cursor c) {

        int index = c.getColumnIndex("user_pk");
        if (index != -1) setUserPk(c.getInt(index));

        index = c.getColumnIndex("pk");
        if (index != -1) setEsn(c.getInt(index));

        index = c.getColumnIndex("name");
        if (index != -1) setName(c.getString(index));

        index = c.getColumnIndex("profile");
        if (index != -1) setProfile(c.getString(index));

        index = c.getColumnIndex("type");
        if (index != -1) setType(c.getString(index));

        index = c.getColumnIndex("track");
        if (index != -1) setTrackEnabled(c.getInt(index));

        index = c.getColumnIndex("fft");
        if (index != -1) setFreeFormTextEnabled(c.getInt(index));

        index = c.getColumnIndex("assist");
        if (index != -1) setAssistMode(c.getInt(index));

        index = c.getColumnIndex("facebook");
        if (index != -1) setFacebookEnabled(c.getInt(index));

        index = c.getColumnIndex("twitter");
        if (index != -1) setTwitterEnabled(c.getInt(index));

        index = c.getColumnIndex("social_url");
        if (index != -1) setSocialUrl(c.getString(index));

        index = c.getColumnIndex("fft_text");
        if (index != -1) setLastFreeformText(c.getString(index));

        index = c.getColumnIndex("fft_mode");
        if (index != -1) setModeOfLastFrreeForm(c.getInt(index));

        index = c.getColumnIndex("time");
        if (index != -1) {
            String dateStr = c.getString(index);
            if (dateStr != null) {
                // An unparsable stored time is dropped and the field stays null, which keeps
                // hasLastFreeFormText false.
                try {
                    Date d = DatabaseManager.dateFromDateTimeString(dateStr);
                    if (d != null) setLastFreeformTime(d);
                } catch (ParseException e) { /* Do nothing */ }
            }
        }

        index = c.getColumnIndex("latitude");
        if (index != -1) {
            String text = c.getString(index);
            if (text != null) {
                double dbl = Double.parseDouble(text);
                setReferencePointLatitude(dbl);
            }
        }

        index = c.getColumnIndex("longitude");
        if (index != -1) {
            String text = c.getString(index);
            if (text != null) {
                double dbl = Double.parseDouble(text);
                setReferencePointLongitude(dbl);
            }
        }
    }

    /**
     * Loads through the inherited refreshFromDatabase with the ESN as the key. Returns null when
     * that reports no row; otherwise it marks the instance as persisted before returning it.
     */
    public static Device findByEsn(int esn) {

        Device device = new Device();
        device.setEsn(esn);
        boolean retrieved = device.refreshFromDatabase();
        if (retrieved) {
            device._persisted = true;
        } else {
            device = null;
        }
        return device;
    }

    /**
     * Each external device is converted, tied to the given user's pk and saved one at a time. Only
     * instances whose save returned true are returned and flagged as persisted, so the result can
     * be shorter than the input.
     */
    public static ArrayList<Device> insertDevices(ArrayList<com.brisalor.model.Device> devices, User user) {

        ArrayList<Device> output = new ArrayList<Device>();

        for (com.brisalor.model.Device device : devices) {

            Device newDevice = deviceFromBrisaLorDevice(device);
            newDevice.setUserPk(user.pk());

            boolean saved = newDevice.save();
            if (saved) {
                output.add(newDevice);
                newDevice._persisted = true;
            }
        }
        return output;
    }

    // returns the count of the purged instances.
    public static int purgeStaleDevices(ArrayList<Device> foundDevices, User user) {

        // The found ids are formatted by formatListIds and concatenated into the clause, while the
        // user pk is bound as a parameter. The user_pk condition keeps rows of other users out of
        // the delete.
        String idString = formatListIds(foundDevices);
        String whereClause = "user_pk = ? AND pk NOT IN (" + idString + ")";
        String[] args = new String[1];
        args[0] = "" + user.pk();
        SQLiteDatabase db = _writableDatabase();
        return db.delete("devices", whereClause, args);
    }

    /**
     * Builds one Device per result row, in cursor order; a query with no rows gives an empty list.
     * args may be null when the query has no placeholders, as in all().
     */
    protected static ArrayList<Device> devicesFromQuery(String query, String[] args) {

        ArrayList<Device> devices = new ArrayList<Device>();

        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);
        if (c.moveToFirst()) {
            Device device = new Device();
            device.hydrateFromRow(c);
            devices.add(device);

            while (c.moveToNext()) {
                Device nextDevice = new Device();
                nextDevice.hydrateFromRow(c);
                devices.add(nextDevice);
            }
        }
        c.close();
        return devices;
    }

    public static ArrayList<Device> devicesForUser(User user) {
        String query = "SELECT * FROM devices WHERE user_pk = ?";
        String[] args = new String[1];
        args[0] = "" + user.pk();
        return devicesFromQuery(query, args);
    }

    public static ArrayList<Device> all() {
        String query = "SELECT * FROM devices";
        return devicesFromQuery(query, null);
    }

    protected String tableName() { return "devices"; }

    /**
     * Existence is decided by a full load through findByEsn, so this runs one query and returns
     * false for any ESN with no row.
     */
    protected boolean instanceExistsInDatabase() {

        boolean exists = false;

        Device device = Device.findByEsn(esn());
        if (device != null) exists = true;

        return exists;
    }
}
