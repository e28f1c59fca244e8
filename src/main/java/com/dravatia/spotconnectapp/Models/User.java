/*
 * Stores the app's user account and map preferences in the users table. The lowercase username,
 * not the pk, identifies the record: the existence check, refreshFromDatabase and findByUsername
 * all look rows up by username. userFromBrisaLorUser merges a com.brisalor.model.User into the
 * stored record, or a new one, and saves it. Server-sent fields replace local values, while zoom,
 * map type, GPS format and the history flag keep their stored values. Booleans are stored as
 * integers and read back as value > 0, the GPS preference as its numeric code, and last sync as
 * text through DatabaseManager's date helpers. The last connected device is cached in _device and
 * fetched again by ESN when the stored ESN changes.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;

public class User extends SpotModel{

    /*
    Enum defining how the user would like to format GPS coordinates
     */
    public enum GpsFormatPreference{

        DECIMAL(0),
        SECONDS(1);

        private final int code;

        GpsFormatPreference(int i){
            code = i;
        }

        public int code(){
            return code;
        }

        /**
         * Any unknown code falls back to DECIMAL, e.g. 2 gives DECIMAL.
         */
        public static GpsFormatPreference preferenceFromCode(int code){
            GpsFormatPreference ret;

            switch(code){
                case 0:
                    ret = DECIMAL;
                    break;
                case 1:
                    ret = SECONDS;
                    break;
                default:
                    ret = DECIMAL;
                    break;
            }

            return ret;
        }
    }

    /**
     * inUSA compares against this ignoring case, so "usa" matches.
     */
    public static final String USA_COUNTRY = "USA";

    private String _lastName;
    private String _firstName;
    private String _email;
    private String _username;
    private String _password;
    private String _country;
    private String _businessRegion;
    private String _businessUnit;
    private String _timezone;
    private String _language;
    private boolean _tilesAuthorized;
    /**
     * Starts as DECIMAL so attributesForDatabase can always read its code without a null check.
     */
    private GpsFormatPreference _gpsFormatPreference = GpsFormatPreference.DECIMAL;
    private boolean _historyAlert;

    /**
     * -1 means no device: last_device is then omitted on save and lastConnectedDevice skips the
     * lookup.
     */
    private int _lastDeviceEsn = -1;

    private float _zoomLevel;
    private int   _mapType;

    private Date _lastSync;

    /**
     * Cache for the device matching _lastDeviceEsn, filled lazily by lastConnectedDevice and
     * reloadLastConnectedDevice.
     */
    private Device _device = null;

    @Override
    public String tableName(){
        return "users";
    }

    @Override
    protected boolean instanceExistsInDatabase(){
        // Existence is by username; with a null username findByUsername returns null, so this is
        // false and save() inserts when pk is -1.
        User user = User.findByUsername(userName());
        return (user != null);
    }

    /* BEGIN_GETTERS */
    public void setLastName(String name){
        _lastName = name;
    }

    public String lastName(){
        return _lastName;
    }

    public void setFirstName(String name){
        _firstName = name;
    }

    public String firstName(){
        return _firstName;
    }

    public void setEmail(String email){
        _email = email;
    }

    public String email(){
        return _email;
    }

    public void setUserName(String name){
        // Lowercasing keeps stored names and findByUsername lookups consistent; a null argument
        // throws NullPointerException from toLowerCase.
        _username = name.toLowerCase();
    }

    public String userName(){
        return _username;
    }

    public void setPassword(String password){
        _password = password;
    }

    public String password(){
        return _password;
    }

    public void setCountry(String country){
        _country = country;
    }

    public String country(){
        return _country;
    }

    public boolean inUSA(){
        // A null country gives false.
        return USA_COUNTRY.equalsIgnoreCase(_country);
    }

    public void setBusinessRegion(String region){
        _businessRegion = region;
    }

    public String businessRegion(){
        return _businessRegion;
    }

    public void setBusinessUnit(String unit){
        _businessUnit = unit;
    }

    public String businessUnit(){
        return _businessUnit;
    }

    public void setLanguage(String language){
        _language = language;
    }

    public String language(){
        return _language;
    }

    public void setTimezone(String zone){
        _timezone = zone;
    }

    public String timezone(){
        return _timezone;
    }

    public void setTilesAuthorized(boolean authorized){
        _tilesAuthorized = authorized;
    }

    public boolean tilesAuthorized(){
        return _tilesAuthorized;
    }

    public void setGpsFormatPreference(GpsFormatPreference preference){
        _gpsFormatPreference = preference;
    }

    public GpsFormatPreference gpsFormatPreference(){
        return _gpsFormatPreference;
    }

    public boolean hasSeenHistoryAlert(){
        return _historyAlert;
    }

    public void setHasSeenHistoryAlert(boolean alert){
        _historyAlert = alert;
    }

    public void setLastSync(Date sync){
        _lastSync = sync;
    }

    public Date lastSync(){
        return _lastSync;
    }

    public void setZoomLevel(float zoom){
        _zoomLevel = zoom;
    }

    public float zoomLevel(){
        return _zoomLevel;
    }

    public int mapType(){
        return _mapType;
    }

    public void setMapType(int type){
        _mapType = type;
    }

    public void setLastDeviceEsn(int esn){
        _lastDeviceEsn = esn;
    }

    public int lastDeviceEsn(){
        return _lastDeviceEsn;
    }

    public Device reloadLastConnectedDevice(){
        // Unlike lastConnectedDevice, this always queries, even when the ESN is -1 or the cached
        // device already matches.
        int lastEsn = lastDeviceEsn();
        _device = Device.findByEsn(lastEsn);
        return _device;
    }

    public Device lastConnectedDevice(){
        int lastEsn = lastDeviceEsn();
        // Example: if the cached device has ESN 100 and lastDeviceEsn is now 200, the device is
        // fetched again; with ESN -1 the old cache is returned unchanged.
        if((lastEsn != -1) &&
           ((_device == null) || (_device.esn() != lastEsn))){
            _device = Device.findByEsn(lastEsn);
        }
        return _device;
    }

    private void _setTilesAuthorized(int auth){
        // Any positive stored value counts as true; zero or negative counts as false.
        setTilesAuthorized(auth > 0);
    }

    private void _setHistoryAlert(int val){
        setHasSeenHistoryAlert(val > 0);
    }
    /* END_GETTERS */

    @Override
    protected ContentValues attributesForDatabase(){
        ContentValues cv = new ContentValues();
        String attr;

        if(null != (attr = userName())){
            cv.put("username", attr);
        }

        if(null != (attr = password())){
            cv.put("password", attr);
        }

        if(null != (attr = firstName())){
            cv.put("firstname", attr);
        }

        if(null != (attr = lastName())){
            cv.put("lastname", attr);
        }

        if(null != (attr = email())){
            cv.put("email", attr);
        }

        if(null != (attr = country())){
            cv.put("country", attr);
        }

        if(null != (attr = timezone())){
            cv.put("timezone", attr);
        }

        if(null != (attr = language())){
            cv.put("language", attr);
        }

        if(null != (attr = businessRegion())){
            cv.put("business_region", attr);
        }

        if(null != (attr = businessUnit())){
            cv.put("business_unit", attr);
        }

        // A null last sync is left out, so an update keeps the stored value.
        if(null != _lastSync){
            String format = DatabaseManager.formatDateTime(_lastSync);
            cv.put("last_sync", format);
        }

        // These five columns are always written, so every save stores the in-memory values,
        // including 0 or false for fields never set.
        cv.put("gps_format", _gpsFormatPreference.code());
        // Booleans are put into ContentValues and read back by hydrateFromRow with getShort and
        // the > 0 test.
        cv.put("tiles_authed", tilesAuthorized());
        cv.put("history_alert", hasSeenHistoryAlert());
        cv.put("zoom", _zoomLevel);
        cv.put("map_type", _mapType);

        // The ESN is written only when a device is known, so -1 never reaches last_device.
        if(_lastDeviceEsn != -1){
            cv.put("last_device", _lastDeviceEsn);
        }
        return cv;
    }

    @Override
    protected void hydrateFromRow(Cursor c){
        int index;

        if(-1 != (index = c.getColumnIndex("pk"))){
            setPk(c.getInt(index));
        }

        if(-1 != (index = c.getColumnIndex("username"))){
            setUserName(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("password"))){
            setPassword(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("email"))){
            setEmail(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("lastname"))){
            setLastName(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("firstname"))){
            setFirstName(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("country"))){
            setCountry(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("timezone"))){
            setTimezone(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("language"))){
            setLanguage(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("business_region"))){
            setBusinessRegion(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("business_unit"))){
            setBusinessUnit(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("tiles_authed"))){
            // Read as a short and turned into a boolean by _setTilesAuthorized.
            _setTilesAuthorized(c.getShort(index));
        }

        if(-1 != (index = c.getColumnIndex("last_device"))){
            setLastDeviceEsn(c.getInt(index));
        }

        if(-1 != (index = c.getColumnIndex("zoom"))){
            setZoomLevel(c.getFloat(index));
        }

        if(-1 != (index = c.getColumnIndex("map_type"))){
            setMapType(c.getInt(index));
        }

        if(-1 != (index = c.getColumnIndex("gps_format"))){
            GpsFormatPreference pref;
            int code = c.getInt(index);
            // Goes through preferenceFromCode so an unexpected stored code becomes DECIMAL instead
            // of failing.
            pref = GpsFormatPreference.preferenceFromCode(code);
            setGpsFormatPreference(pref);
        }

        if(-1 != (index = c.getColumnIndex("history_alert"))){
            int val = c.getShort(index);
            _setHistoryAlert(val);
        }

        if(-1 != (index = c.getColumnIndex("last_sync"))){
            Date d;
            String dateStr = c.getString(index);

            // A null or unparseable date text leaves lastSync unchanged.
            if(dateStr != null) {
                try {
                    if (null != (d = DatabaseManager.dateFromDateTimeString(dateStr))) {
                        setLastSync(d);
                    }
                } catch (ParseException e) {
                    // Format is not correct. No date for you!
                }
            }
        }
    }

    public static User userFromBrisaLorUser(com.brisalor.model.User spotUser){
        String username = spotUser.getUserName();
        User user = null;

        // Without a username nothing is looked up or saved and null is returned.
        if(username != null){
            // Reusing the stored record keeps its pk and local-only preferences, so save() below
            // updates that row instead of inserting a duplicate.
            user = User.findByUsername(username);

            if(user == null){
                user = new User();
            }

            user.hydrateFromBrisaLorUser(spotUser);
            // For an existing user the username check finds the row and save() updates it; for a
            // new user no row exists and pk is -1, so it inserts. The user is returned whatever
            // save() returns.
            user.save();
        }

        return user;
    }

    public void hydrateFromBrisaLorUser(com.brisalor.model.User spotUser){
        String attr;

        // Only non-null remote fields replace local values, so a missing remote field never erases
        // a stored one.
        if(null != (attr = spotUser.getFirstName())){
            setFirstName(attr);
        }

        if(null != (attr = spotUser.getLastName())){
            setLastName(attr);
        }

        if(null != (attr = spotUser.getEmail())){
            setEmail(attr);
        }

        if(null != (attr = spotUser.getUserName())){
            setUserName(attr);
        }

        if(null != (attr = spotUser.getPassword())){
            setPassword(attr);
        }

        if(null != (attr = spotUser.getCountry())){
            setCountry(attr);
        }

        if(null != (attr = spotUser.getTimezone())){
            setTimezone(attr);
        }

        if(null != (attr = spotUser.getLanguage())){
            setLanguage(attr);
        }

        if(null != (attr = spotUser.getBusinessRegion())){
            setBusinessRegion(attr);
        }

        if(null != (attr = spotUser.getBusinessUnit())){
            setBusinessUnit(attr);
        }

        boolean tiles = spotUser.getTilesAuthorized(); // can never be null
        setTilesAuthorized(tiles);
    }

    @Override
    protected boolean refreshFromDatabase(){
        String query = "SELECT * FROM users WHERE username = ?;";
        String[] args = {userName()};
        return super.refreshFromDatabase(query, args);
    }

    /**
     * Check whether this user owns the device with the given pk
     */
    public boolean ownsDevice(int deviceEsn){
        boolean owns = false;
        // Matches the argument against devices.pk and this user's pk against user_pk; both must
        // hit the same row.
        String query = "SELECT pk FROM devices WHERE user_pk = ? AND pk = ?;";
        String[] args = {"" + pk(), "" + deviceEsn};
        SQLiteDatabase databaseInstance = _readableDatabase();

        Cursor c = databaseInstance.rawQuery(query, args);
        if(c.moveToFirst()){
            int index;
            if(-1 != (index = c.getColumnIndex("pk"))){
                // The returned pk is compared with the argument again before true is reported.
                if(deviceEsn == c.getInt(index)){
                    owns = true;
                }
            }
        }
        c.close();
        return owns;
    }

    public static User findByUsername(String username){
        User newUser;

        if(username == null){
            newUser = null;
        }else{
            newUser = new User();
            newUser.setUserName(username);

            // _persisted stays false here, but save() still updates because the existence check
            // finds the username.
            if(newUser.refreshFromDatabase() == false){
                // It doesn't exist, lol.
                newUser = null;
            }
        }

        return newUser;
    }

    /**
     * Only checks that a row exists, without loading it; the name is bound unchanged, so it
     * matches only the stored lowercase form.
     */
    public static boolean doesUserExist(String username){
        boolean ret = false;

        if(username != null){
            SQLiteDatabase databaseInstance = _readableDatabase();
            String query = "SELECT pk FROM users WHERE username = ?;";
            String[] args = {username};

            Cursor c = databaseInstance.rawQuery(query, args);
            ret = c.moveToFirst();
            c.close();
        }

        return ret;
    }

    /**
     * The username and password are bound unchanged and must both match a row exactly; if either
     * is null, null is returned without a query.
     */
    public static User userWithUsernameAndPassword(String username, String password){
        User user = null;

        if(username != null && password != null){
            SQLiteDatabase databaseInstance = _readableDatabase();
            String query = "SELECT * FROM users WHERE username = ? AND password = ?;";
            String[] args = {username, password};

            Cursor c = databaseInstance.rawQuery(query, args);
            if(c.moveToFirst()){
                user = new User();
                // The returned user keeps _persisted false, yet save() updates its row because the
                // username exists.
                user.hydrateFromRow(c);
            }
            c.close();
        }

        return user;
    }
}
