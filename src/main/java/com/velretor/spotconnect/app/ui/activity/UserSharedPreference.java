/*
 * Stores the app's user settings and screen state as key-value pairs in one private
 * SharedPreferences file, "UserDataFile", behind a lazily created singleton. getInstance must run
 * first: it opens the file, creates the single editor that every setter reuses, and keeps the
 * application context that the contact-group getters need for their default labels. Each setter
 * writes through that shared editor and commits at once, so the value is on disk when the call
 * returns. Getters read the file directly and return a per-key default when the key is absent. The
 * bulk delete methods each remove a related set of keys in one commit and leave the rest in place.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

/**
 * A class used to store and retrieve shared data
 */
public class UserSharedPreference {

    /**
     * Joins the parts returned by getMapCenter and getSelectedOfflineMapInfo; any code that splits
     * those strings must split on the same "==" token.
     */
    private final String DELIMETER = "==";
    /**
     * Created once by getInstance and returned by every later call; the private constructor makes
     * this the only instance.
     */
    private static UserSharedPreference sSharedUserPreferenceObject = null;

    /**
     * Static and opened on the first getInstance call; every getter reads from it, so no instance
     * method works until getInstance has run once.
     */
    private static SharedPreferences preferences = null;
    /**
     * One editor shared by all setters and delete methods. Edits that one method queues on it are
     * written by the next commit from any method, which is why each method commits before it
     * returns.
     */
    private static SharedPreferences.Editor editor = null;

    /**
     * Holds the application context from the latest getInstance call with a context. The contact
     * group getters read their default text from its resources, so they need getInstance to have
     * run first.
     */
    private static Context sAppContext = null;

    /**
     * Holds nothing beyond DELIMETER, because the file, the editor and the context are all static.
     */
    private UserSharedPreference() {

    }

    /**
     * Returns the single shared instance. Only the first call opens "UserDataFile" in mode 0
     * (private to the app) and creates the editor. Later calls skip that setup and only replace
     * the stored context when one is given, so the Activity must be non-null on the first call.
     */
    public static UserSharedPreference getInstance(Activity context) {

        if (sSharedUserPreferenceObject == null) {
            sSharedUserPreferenceObject = new UserSharedPreference();
            preferences = context.getSharedPreferences("UserDataFile", 0);
            editor = preferences.edit();
        }
        // The application context is kept instead of the Activity, so the static field can outlive
        // the Activity without holding on to it; a null argument leaves the earlier context in
        // place.
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
        return sSharedUserPreferenceObject;
    }

    /****************
     * Methods for Other Features
     ***************/
    public void setFetureInfo(String FeatureKeyName, String FeatureKeyValue) {
        // Both the name and the value must be non-empty. A null or empty value leaves any stored
        // entry unchanged, so removeInvalidFeature is the only method here that drops one.
        if (FeatureKeyName != null && FeatureKeyName.length() > 0) {
            if (FeatureKeyValue != null && FeatureKeyValue.length() > 0) {
                editor.putString(FeatureKeyName, FeatureKeyValue);
                editor.commit();
            }
        }
    }

    public String getFetureInfo(String FeatureKeyName) {
        // A valid name that was never written returns "", while a null or empty name returns null,
        // so the two cases can be told apart.
        if (FeatureKeyName != null && FeatureKeyName.length() > 0) {
            return preferences.getString(FeatureKeyName, "");
        }
        return null;
    }

    public void removeInvalidFeature(String FeatureKeyName) {
        if (FeatureKeyName != null && FeatureKeyName.length() > 0) {
            editor.remove(FeatureKeyName);
            editor.commit();
        }
    }

    /**
     * The file name is used as the key, in the same file as every other setting here;
     * getLastCacheTime returns 0 for a name that was never set.
     */
    public void setLastCacheTime(String fileName, long timeInMillies) {
        editor.putLong(fileName, timeInMillies);
        editor.commit();
    }

    public long getLastCacheTime(String fileName) {
        return preferences.getLong(fileName, 0);
    }

    public long getLastLoginTime() {
        // Reads the "LastLogOutTime" key that setLastLoginTime writes, and returns 0 when no time
        // is stored or after deleteDataFromSharedPreference.
        long LoginTime = preferences.getLong("LastLogOutTime", 0);

        LoginTime = preferences.getLong("LastLogOutTime", 0);

        return LoginTime;
    }

    public void setLastLoginTime(long mLastLoginTime) {

        editor.putLong("LastLogOutTime", mLastLoginTime);
        editor.commit();
    }

    /**
     * Returns false until setLoginedSuccess(true) commits. deleteteAllExceptLoginDetails keeps
     * this key; deleteDataFromSharedPreference removes it.
     */
    public boolean isAlreadyLoggedIn() {
        return preferences.getBoolean("LoginSuccess", false);

    }

    public void setLoginedSuccess(boolean isLoginedSuccess) {

        editor.putBoolean("LoginSuccess", isLoginedSuccess);
        editor.commit();
    }

    /**
     * Returns null when unset. Its key, "CommunicatorValidation", is separate from the
     * "CommunicatorMacAddress" key read by getCommunicatorMacAddress.
     */
    public String getCommunicatorValidatedMacID() {
        return preferences.getString("CommunicatorValidation", null);
    }

    public void setCommunicatorValidatedMacID(String CommunicatorValidated) {
        editor.putString("CommunicatorValidation", CommunicatorValidated);
        editor.commit();
    }

    /**
     * Returns "Map" when no view mode has been stored.
     */
    public String getViewMode() {
        return preferences.getString("ViewMode", "Map");
    }

    public void setViewMode(String viewMode) {

        editor.putString("ViewMode", viewMode);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString("UserName", null);
    }

    public void setUserName(String mUserName) {

        editor.putString("UserName", mUserName);
        editor.commit();
    }

    /**
     * Returns null when unset. Only deleteDataFromSharedPreference removes this key;
     * deleteteAllExceptLoginDetails keeps it with the user name.
     */
    public String getUserPassword() {
        return preferences.getString("Password", null);
    }

    public void setUserPassword(String mUserPswd) {

        editor.putString("Password", mUserPswd);
        editor.commit();
    }

    /**
     * Returns the text "No" when unset. It uses a different key from the boolean in
     * getIsDebuggingModeEnable, so writing one leaves the other unchanged.
     */
    public String getDebuggingMode() {
        return preferences.getString("DebuggingMode", "No");
    }

    public void setDebuggingMode(String debuggingMode) {

        editor.putString("DebuggingMode", debuggingMode);
        editor.commit();
    }

    public boolean getIsDebuggingModeEnable() {
        return preferences.getBoolean("IsDebuggingMode", false);

    }

    public void setIsDebuggingModeEnable(boolean isDebugMode) {

        editor.putBoolean("IsDebuggingMode", isDebugMode);
        editor.commit();
    }

    public boolean IsAndroidOverSpotEnabled() {
        return preferences.getBoolean("AndroidOverSpot", false);

    }

    public void setAndroidOverSpot(boolean mode) {

        editor.putBoolean("AndroidOverSpot", mode);
        editor.commit();
    }

    public boolean IsCoordinateInDegree() {
        return preferences.getBoolean("CoordinateInDegree", false);

    }

    public void setCoordinateInDegree(boolean mode) {

        editor.putBoolean("CoordinateInDegree", mode);
        editor.commit();
    }

    /**
     * Returned as text, "10 seconds" when unset.
     */
    public String getCountdownTimer() {
        return preferences.getString("CountdownTimer", "10 seconds");

    }

    public void setCountdownTimer(String countdownTimer) {

        editor.putString("CountdownTimer", countdownTimer);
        editor.commit();
    }

    /**
     * The primitive from getBoolean is boxed into a Boolean, so this never returns null.
     */
    public Boolean isHiFiTrackingModeEnable() {
        return preferences.getBoolean("HiFidelityMode", false);

    }

    /**
     * The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException before
     * anything is written.
     */
    public void setHiFiTrackingModeEnable(Boolean hiFidelityTrackingMode) {

        editor.putBoolean("HiFidelityMode", hiFidelityTrackingMode);
        editor.commit();
    }

    public String getContactGroupForHelp() {
        // When unset, this returns the localized button label from the application's resources
        // rather than null. The Check-in and Track getters use the same label.
        return preferences.getString("ContactGroupForHelp",
                sAppContext.getResources().getString(R.string.help_checkin_screen_choose_contact_group_btn));

    }

    public void setContactGroupForHelp(String contactGroup) {

        editor.putString("ContactGroupForHelp", contactGroup);
        editor.commit();
    }

    /**
     * The default label is looked up on every call, even when a group name is stored, because the
     * argument is evaluated before getString runs; with a null sAppContext this call fails
     * whatever is stored.
     */
    public String getContactGroupForCheckIn() {
        return preferences.getString("ContactGroupForCheckIn",
                sAppContext.getResources().getString(R.string.help_checkin_screen_choose_contact_group_btn));

    }

    public void setContactGroupForCheckIn(String contactGroup) {

        editor.putString("ContactGroupForCheckIn", contactGroup);
        editor.commit();
    }

    public String getContactGroupForTracking() {
        return preferences.getString("ContactGroupForTrack",
                sAppContext.getResources().getString(R.string.help_checkin_screen_choose_contact_group_btn));

    }

    public void setContactGroupForTracking(String contactGroup) {

        editor.putString("ContactGroupForTrack", contactGroup);
        editor.commit();
    }

    /**
     * Unlike the Help, Check-in and Track getters, this one falls back to the
     * assist_choose_contacts label.
     */
    public String getContactGroupForAssist() {
        return preferences.getString("ContactGroupForAssist",
                sAppContext.getResources().getString(R.string.assist_choose_contacts));

    }

    public void setContactGroupForAssist(String contactGroup) {

        editor.putString("ContactGroupForAssist", contactGroup);
        editor.commit();
    }


    /**
     * Returns the string "-1", not a number, when unset; deleteteAllExceptLoginDetails removes it,
     * but deleteGroupsPreference does not.
     */
    public String getContactGroupId() {
        return preferences.getString("contactGroupId", "-1");

    }

    public void setContactGroupId(String contactGroupId) {

        editor.putString("contactGroupId", contactGroupId);
        editor.commit();
    }

    public String getPredefineMsgForSos() {
        return preferences.getString("Message", null);

    }

    public void setPredefineMsgForSos(String predefineMsg) {

        editor.putString("Message", predefineMsg);

        editor.commit();
    }

    /**
     * Returns -100 whenever the key is absent. The group index, per-feature message id and current
     * message id getters use the same -100 default.
     */
    public int getSosMessageId() {
        return preferences.getInt("MessageId", -100);
    }

    public void setSosMessageId(int messageId) {

        editor.putInt("MessageId", messageId);
        editor.commit();
    }

    /**
     * Stored under "GroupIdForHelp"; deleteGroupsPreference, removeHelpPreferences and
     * deleteteAllExceptLoginDetails all remove that key.
     */
    public int getGroupIndexForHelp() {
        return preferences.getInt("GroupIdForHelp", -100);
    }

    public void setGroupIndexForHelp(int groupId) {

        editor.putInt("GroupIdForHelp", groupId);
        editor.commit();
    }

    public int getGroupIndexForCheckIn() {
        return preferences.getInt("GroupIdForCheckIn", -100);
    }

    public void setGroupIndexForCheckIn(int groupId) {

        editor.putInt("GroupIdForCheckIn", groupId);
        editor.commit();
    }

    public int getGroupIndexForTracking() {
        return preferences.getInt("GroupIdForTrack", -100);
    }

    public void setGroupIndexForTracking(int groupId) {

        editor.putInt("GroupIdForTrack", groupId);
        editor.commit();
    }

    /**
     * Assist uses the key "GroupIndexForAssist", while Help, Check-in and Track use
     * "GroupIdFor..." keys, so any bulk removal must use this exact name.
     */
    public int getGroupIndexForAssist() {
        return preferences.getInt("GroupIndexForAssist", -100);
    }

    public void setGroupIndexForAssist(int groupId) {

        editor.putInt("GroupIndexForAssist", groupId);
        editor.commit();
    }

    /**
     * The counters are plain stored ints, 0 when unset. The setters overwrite the value rather
     * than add to it, so counting one more send means reading, adding and writing back, for
     * example reading 3 and writing 4.
     */
    public int getHelpMessageACounter() {
        return preferences.getInt("Count", 0);
    }

    public void setHelpMessageACounter(int helpMessageACounter) {

        editor.putInt("Count", helpMessageACounter);
        editor.commit();
    }

    public int getAssistMessageACounter() {
        return preferences.getInt("CountAssist", 0);
    }

    public void setAssistMessageACounter(int assistMessageACounter) {

        editor.putInt("CountAssist", assistMessageACounter);
        editor.commit();
    }

    public int getSOSMessageACounter() {
        return preferences.getInt("SOSCount", 0);
    }

    public void setSOSMessageACounter(int SOSMessageACounter) {

        editor.putInt("SOSCount", SOSMessageACounter);
        editor.commit();
    }

    public int getCheckInMessageACounter() {
        return preferences.getInt("CheckinCount", 0);
    }

    public void setCheckInMessageACounter(int checkinMessageACounter) {

        editor.putInt("CheckinCount", checkinMessageACounter);
        editor.commit();
    }

    /**
     * Text value under "Time", "N/A" when unset. It is separate from the long that
     * setLastHelpMessageTime stores under "LastHelpTime", and removing one leaves the other.
     */
    public String getLastHelpTime() {
        return preferences.getString("Time", "N/A");
    }

    public void setLastHelpTime(String lastHelpTime) {

        editor.putString("Time", lastHelpTime);
        editor.commit();
    }

    public String getLastAssistTime() {
        return preferences.getString("AssistTime", "N/A");
    }

    public void setLastAssistTime(String lastAssistTime) {

        editor.putString("AssistTime", lastAssistTime);
        editor.commit();
    }

    public String getLastSOSTime() {
        return preferences.getString("SOSTime", "N/A");
    }

    public void setLastSOSTime(String lastSOSTime) {

        editor.putString("SOSTime", lastSOSTime);
        editor.commit();
    }

    public String getLastCheckinTime() {
        return preferences.getString("CheckinTime", "N/A");
    }

    public void setLastCheckinTime(String lastCheckinTime) {

        editor.putString("CheckinTime", lastCheckinTime);
        editor.commit();
    }

    /**
     * The general Facebook flag is stored under the key "TandC" and the Twitter flag under
     * "TandC2". deleteSocialNetworkSharedPreference keeps both; deleteteAllExceptLoginDetails
     * removes both.
     */
    public boolean getisFacebookSelected() {
        return preferences.getBoolean("TandC", false);
    }

    public void setFacebookSelected(boolean isFacebookSelected) {

        editor.putBoolean("TandC", isFacebookSelected);
        editor.commit();
    }

    public boolean getisTwitterSelected() {
        return preferences.getBoolean("TandC2", false);
    }

    public void setTwitterSelected(boolean isTwitterSelected) {

        editor.putBoolean("TandC2", isTwitterSelected);
        editor.commit();
    }

    public boolean getisFacebookSelectedForHelp() {
        return preferences.getBoolean("FacebookForHelp", false);
    }

    public void setFacebookSelectedForHelp(boolean isFacebookSelected) {

        editor.putBoolean("FacebookForHelp", isFacebookSelected);
        editor.commit();
    }

    public boolean getisTwitterSelectedForHelp() {
        return preferences.getBoolean("TwitterForHelp", false);
    }

    public void setTwitterSelectedForHelp(boolean isTwitterSelected) {

        editor.putBoolean("TwitterForHelp", isTwitterSelected);
        editor.commit();
    }

    public boolean getisFacebookSelectedForCheckIn() {
        return preferences.getBoolean("FacebookForCheckIn", false);
    }

    public void setFacebookSelectedForCheckIn(boolean isFacebookSelected) {

        editor.putBoolean("FacebookForCheckIn", isFacebookSelected);
        editor.commit();
    }

    public boolean getisTwitterSelectedForCheckIn() {
        return preferences.getBoolean("TwitterForCheckIn", false);
    }

    public void setTwitterSelectedForCheckIn(boolean isTwitterSelected) {

        editor.putBoolean("TwitterForCheckIn", isTwitterSelected);
        editor.commit();
    }

    /**
     * Per-feature message ids return -100 when unset and are removed by deleteMsgPreferences
     * together with their message text.
     */
    public int getMessageIdForHelp() {
        return preferences.getInt("MessageIdForHelp", -100);
    }

    public void setMessageIdForHelp(int messageId) {

        editor.putInt("MessageIdForHelp", messageId);
        editor.commit();
    }

    public int getMessageIdForCheckIn() {
        return preferences.getInt("MessageIdForCheckIn", -100);
    }

    public void setMessageIdForCheckIn(int messageId) {

        editor.putInt("MessageIdForCheckIn", messageId);
        editor.commit();
    }

    public int getMessageIdForTrack() {
        return preferences.getInt("MessageIdForTrack", -100);
    }

    public void setMessageIdForTrack(int messageId) {

        editor.putInt("MessageIdForTrack", messageId);
        editor.commit();
    }

    public int getMessageIdForAssist() {
        return preferences.getInt("MessageIdForAssist", -100);
    }

    public void setMessageIdForAssist(int messageId) {

        editor.putInt("MessageIdForAssist", messageId);
        editor.commit();
    }

    public void setPredefineMsgForTrack(String predefineMsg) {

        editor.putString("MessageForTrack", predefineMsg);
        editor.commit();
    }

    public String getPredefineMsgForTrack() {
        // The predefined message texts return null when unset, unlike the "N/A" default of the
        // text time getters.
        return preferences.getString("MessageForTrack", null);
    }

    public void setPredefineMsgForHelp(String predefineMsg) {

        editor.putString("MessageForHelp", predefineMsg);
        editor.commit();
    }

    public String getPredefineMsgForHelp() {
        return preferences.getString("MessageForHelp", null);
    }

    public void setPredefineMsgForCheckIn(String predefineMsg) {

        editor.putString("MessageForCheckIn", predefineMsg);
        editor.commit();
    }

    public String getPredefineMsgForCheckIn() {
        return preferences.getString("MessageForCheckIn", null);
    }

    public void setPredefineMsgForAssist(String predefineMsg) {

        editor.putString("MessageForAssist", predefineMsg);
        editor.commit();
    }

    public String getPredefineMsgForAssist() {
        return preferences.getString("MessageForAssist", null);
    }

    public void setCommunicatorMacAddress(String macAddress) {

        editor.putString("CommunicatorMacAddress", macAddress);
        editor.commit();
    }

    public String getCommunicatorMacAddress() {
        // Returns null when unset; only deleteDataFromSharedPreference removes this key.
        return preferences.getString("CommunicatorMacAddress", null);
    }

    public int getTrackingLocationCounter() {
        // Returns 0 when unset. No bulk delete other than deleteDataFromSharedPreference resets
        // it.
        return preferences.getInt("LocationCounter", 0);
    }

    public void setTrackingLocationCounter(int locationCounter) {

        editor.putInt("LocationCounter", locationCounter);
        editor.commit();
    }

    public void deleteSocialNetworkSharedPreference() {
        // Clears only the Help and Check-in social flags; the general "TandC" and "TandC2" flags
        // stay.
        editor.remove("TwitterForCheckIn");
        editor.remove("FacebookForCheckIn");

        editor.remove("TwitterForHelp");
        editor.remove("FacebookForHelp");
        editor.commit();
    }

    public void deleteDataFromSharedPreference() {

        // Deleting all shared data
        editor.clear();
        // clear() drops every key in UserDataFile, including login state and credentials. The
        // singleton, editor and context stay usable afterwards, and each getter then returns its
        // default.
        editor.commit();
    }

    public void deleteteAllExceptLoginDetails() {

        // Keeps "LoginSuccess", "UserName", "Password" and settings such as the server index and
        // map state. It removes Help, Check-in and SOS message, group, social, counter and
        // text-time keys, and resets both first-time flags so they read true again. Track and
        // Assist keys and the long last-sent times are not removed. Everything goes out in the
        // single commit at the end.
        editor.remove("MessageForCheckIn");
        editor.remove("MessageForHelp");
        editor.remove("MessageIdForCheckIn");
        editor.remove("MessageIdForHelp");

        editor.remove("SelectedMsgIndexForCheckIn");
        editor.remove("SelectedMsgIndexForHelp");

        editor.remove("TwitterForCheckIn");
        editor.remove("FacebookForCheckIn");

        editor.remove("TwitterForHelp");
        editor.remove("FacebookForHelp");

        editor.remove("TandC");
        editor.remove("TandC2");

        editor.remove("TandC");
        editor.remove("TandC2");

        editor.remove("CheckinTime");
        editor.remove("SOSTime");

        editor.remove("Time");

        editor.remove("CheckinCount");
        editor.remove("SOSCount");

        editor.remove("Count");

        editor.remove("GroupIdForCheckIn");
        editor.remove("GroupId");
        editor.remove("GroupIdForHelp");

        editor.remove("MessageId");
        editor.remove("Message");

        editor.remove("contactGroupId");
        editor.remove("ContactGroupForCheckIn");
        editor.remove("ContactGroup");
        editor.remove("ContactGroupForHelp");
        editor.remove("IS_FIRST_TIME");
        editor.remove("IS_HIFI_SWITCHING_FIRST_TIME");
        editor.commit();
    }

    public void deleteMsgPreferences() {
        // Removes the text and id for Help, Check-in, SOS ("Message"/"MessageId"), Track and
        // Assist; the "CurrentMessage" pair stays.
        editor.remove("MessageForCheckIn");
        editor.remove("MessageIdForCheckIn");

        editor.remove("MessageForHelp");
        editor.remove("MessageIdForHelp");

        editor.remove("MessageId");
        editor.remove("Message");

        editor.remove("MessageIdForTrack");
        editor.remove("MessageForTrack");

        editor.remove("MessageIdForAssist");
        editor.remove("MessageForAssist");

        editor.commit();
    }

    public void deleteGroupsPreference() {
        // Removes the index and name for all four features, so the contact-group getters fall back
        // to their resource labels and the index getters to -100; "contactGroupId" is left as it
        // is.
        editor.remove("GroupIdForCheckIn");
        editor.remove("ContactGroupForCheckIn");

        editor.remove("GroupIdForHelp");
        editor.remove("ContactGroupForHelp");

        editor.remove("ContactGroupForTrack");
        editor.remove("GroupIdForTrack");

        editor.remove("ContactGroupForAssist");
        editor.remove("GroupIndexForAssist");

        editor.commit();
    }

    public int getServerIndex() {
        // Returns 4 when no server index is stored.
        return (preferences.getInt("ServerIndex", 4));
    }

    public void setServerIndex(int serverIndex) {
        editor.putInt("ServerIndex", serverIndex);
        editor.commit();
    }

    public void setLastCheckInMessageTime(long sentCommandTime) {
        editor.putLong("LastCheckInTime", sentCommandTime);
        editor.commit();
    }

    public long getLastCheckInMessageTime() {
        return (preferences.getLong("LastCheckInTime", 0));
    }

    public void setLastHelpMessageTime(long sentCommandTime) {
        editor.putLong("LastHelpTime", sentCommandTime);
        editor.commit();
    }

    public long getLastHelpMessageTime() {
        return (preferences.getLong("LastHelpTime", 0));
    }

    public void setLastSOSMessageTime(long sentCommandTime) {
        editor.putLong("LastSOSTime", sentCommandTime);
        editor.commit();
    }

    public long getLastSOSMessageTime() {
        return (preferences.getLong("LastSOSTime", 0));
    }

    public void setCommunicatorModeOfOperation(int modeOfOperation) {
        editor.putInt("CommunicatorModeOfOperation", modeOfOperation);
        editor.commit();
    }

    public int getCommunicatorLastModeOfOperation() {
        // Returns 0 when unset, and reads the same key that setCommunicatorModeOfOperation writes.
        return (preferences.getInt("CommunicatorModeOfOperation", 0));
    }

    public void setTrackingSessionId(long trackingSessionId) {
        editor.putLong("TrackingSessionId", trackingSessionId);
        editor.commit();
    }

    public long getTrackingSessionId() {
        // Returns 0 when no tracking session id is stored.
        return (preferences.getLong("TrackingSessionId", 0));
    }

    public void setUserBusinessRegion(String businessRegion) {
        editor.putString("businessRegion", businessRegion);
        editor.commit();
    }

    public String getUserBusinessRegion() {
        // Returns "REG_USA" when no region is stored.
        return preferences.getString(
                "businessRegion",
                "REG_USA");
    }

    public void setIsFirstTimeForContact(boolean stat) {
        editor.putBoolean("IS_FIRST_TIME", stat);
        editor.commit();
    }

    public boolean getIsFirstTimeForContact() {
        // Returns true until setIsFirstTimeForContact(false) commits;
        // deleteteAllExceptLoginDetails removes the key, so it reads true again after that call.
        return preferences.getBoolean("IS_FIRST_TIME", true);
    }

    public Boolean getHistoryAlertWindow() {
        return preferences.getBoolean("HistoryWarningAlert", false);
    }

    public void setHistoryAlertWindow(Boolean mode) {
        editor.putBoolean("HistoryWarningAlert", mode);
        editor.commit();
    }

    public void setMapType(int mapType) {
        editor.putInt("MAPTYPE", mapType);
        editor.commit();
    }

    public int getMapType() {
        return preferences.getInt("MAPTYPE", 0);
    }

    public void setMapCacheInfo(int minZoom, int maxZoom, double minLat, double minLon, double maxLat, double maxLon) {
        editor.putInt("MINZOOM", minZoom);
        editor.putInt("MAXZOOM", maxZoom);
        // SharedPreferences has no double type, so each double is narrowed to float; for example,
        // 12.3456789 comes back from getMinLat as about 12.345679. All six values are written in
        // one commit.
        editor.putFloat("MINLAT", (float) minLat);
        editor.putFloat("MINLON", (float) minLon);
        editor.putFloat("MAXLAT", (float) maxLat);
        editor.putFloat("MAXLON", (float) maxLon);
        editor.commit();
    }

    public int getMinZoom() {
        return preferences.getInt("MINZOOM", 0);
    }

    public int getMaxZoom() {
        return preferences.getInt("MAXZOOM", 0);
    }

    public double getMinLat() {
        // Widening the stored float back to double does not restore the digits lost in
        // setMapCacheInfo.
        return preferences.getFloat("MINLAT", 0);
    }

    public double getMinLon() {
        return preferences.getFloat("MINLON", 0);
    }

    public double getMaxLat() {
        return preferences.getFloat("MAXLAT", 0);
    }

    public double getMaxLon() {
        return preferences.getFloat("MAXLON", 0);
    }

    public void setTimeOut(int timeOut) {
        editor.putInt("TIMEOUT", timeOut);
        editor.commit();
    }

    public int getTimeOut() {
        // Returns 20000 when no timeout is stored.
        return preferences.getInt("TIMEOUT", 20000);
    }

    public void setOfflineMode(boolean stat) {
        editor.putBoolean("OFFLINE_MODE", stat);
        editor.commit();
    }

    public boolean getOfflineMode() {
        return preferences.getBoolean("OFFLINE_MODE", false);
    }

    public void setReloadHistoryData(boolean stat) {
        editor.putBoolean("HISTORY_DATA_UPDATE", stat);
        editor.commit();
    }

    public boolean isReLoadHistoryData() {
        // Returns true until setReloadHistoryData(false) commits.
        return preferences.getBoolean("HISTORY_DATA_UPDATE", true);
    }

    public void setMapCenterAndZoom(int latE6, int lonE6, int zoom, boolean isForTrack) {
        // isForTrack chooses one of two separate sets of three keys, so the track and offline map
        // positions never overwrite each other; only the chosen set is written.
        if (isForTrack) {
            editor.putInt("TRACK_CENTER_LAT", latE6);
            editor.putInt("TRACK_CENTER_LON", lonE6);
            editor.putInt("TRACK_CURRENT_ZOOM", zoom);
        } else {
            editor.putInt("OFFLINE_CENTER_LAT", latE6);
            editor.putInt("OFFLINE_CENTER_LON", lonE6);
            editor.putInt("OFFLINE_CURRENT_ZOOM", zoom);
        }
        editor.commit();
    }

    public String getMapCenter(boolean isForTrack) {
        // Builds "lat==lon" from the chosen set; for example, 51500000 and -120000 give
        // "51500000==-120000", and unset keys give "0==0". A minus sign never contains "=", so
        // splitting on "==" always gives exactly two parts.
        return isForTrack ? (preferences.getInt("TRACK_CENTER_LAT", 0) + DELIMETER + preferences.getInt("TRACK_CENTER_LON", 0)) : (preferences.getInt("OFFLINE_CENTER_LAT", 0) + DELIMETER + preferences.getInt("OFFLINE_CENTER_LON", 0));
    }

    public int getMapZoom(boolean isForTrack) {
        // Both sets return 17 when no zoom is stored.
        return isForTrack ? preferences.getInt("TRACK_CURRENT_ZOOM", 17) : preferences.getInt("OFFLINE_CURRENT_ZOOM", 17);
    }

    public void setOfflineMapSelection(long timestamp, int mapType, int minZoom, int minLat, int minLon) {
        // The timestamp is stored apart from the four ints and is read only through
        // getOfflineMapSelection.
        editor.putLong("OFFLINE_MAP_SELECTION", timestamp);
        editor.putInt("OFFLINE_MAP_TYPE", mapType);
        editor.putInt("OFFLINE_MAP_MIN_ZOOM", minZoom);
        editor.putInt("OFFLINE_MAP_MIN_LAT", minLat);
        editor.putInt("OFFLINE_MAP_MIN_LON", minLon);
        editor.commit();
    }

    public long getOfflineMapSelection() {
        return preferences.getLong("OFFLINE_MAP_SELECTION", 0);
    }

    public String getSelectedOfflineMapInfo() {
        // Joins type, min zoom, min lat and min lon in that order; for example, 2, 12, 51500000
        // and -120000 give "2==12==51500000==-120000", and nothing stored gives "0==0==0==0".
        return (preferences.getInt("OFFLINE_MAP_TYPE", 0) + DELIMETER
                + preferences.getInt("OFFLINE_MAP_MIN_ZOOM", 0)
                + DELIMETER + preferences.getInt("OFFLINE_MAP_MIN_LAT", 0)
                + DELIMETER + preferences.getInt("OFFLINE_MAP_MIN_LON", 0));
    }

    public int getTrackingMode() {
        return preferences.getInt("HIFI_MODE", 0);
    }

    public void setTrackingMode(int mode) {
        editor.putInt("HIFI_MODE", mode);
        editor.commit();
    }

    public int getHiFiTrakingIntervel() {
        // The tracking defaults when unset are 30 for the interval, 10 for the buffer size, 500
        // for accuracy and 0 for the mode and dimension.
        return preferences.getInt("SEND_INTERVAL", 30);
    }

    public void setHiFiTrakingIntervel(int interval) {
        editor.putInt("SEND_INTERVAL", interval);
        editor.commit();
    }

    public int getBufferSize() {
        return preferences.getInt("BUFFER_SIZE", 10);
    }

    public void setBufferSize(int buffer) {
        editor.putInt("BUFFER_SIZE", buffer);
        editor.commit();
    }

    public int getAccuracy() {
        return preferences.getInt("ACCURACY", 500);
    }

    public void setAccuracy(int accuracy) {
        editor.putInt("ACCURACY", accuracy);
        editor.commit();
    }

    public int getDimension() {
        return preferences.getInt("DIM", 0);
    }

    public void setDimension(int dim) {
        editor.putInt("DIM", dim);
        editor.commit();
    }

    public void setIsHiFiSwitchingFirstTime(boolean stat) {
        editor.putBoolean("IS_HIFI_SWITCHING_FIRST_TIME", stat);
        editor.commit();
    }

    public boolean getIsHiFiSwitchingFirstTime() {
        // Returns true until setIsHiFiSwitchingFirstTime(false) commits;
        // deleteteAllExceptLoginDetails removes the key, so it reads true again.
        return preferences
                .getBoolean("IS_HIFI_SWITCHING_FIRST_TIME", true);
    }

    public void removeSOSPrefrences() {
        editor.remove("MessageId");
        editor.remove("Message");

        editor.remove("CurrentMessage");
        editor.remove("CurrentMessageID");

        // removeLastSentMessageTime commits the shared editor itself, so the four removals above
        // are written by that inner commit together with "LastSOSTime"; the commit below then has
        // no further edits from this method.
        removeLastSentMessageTime(GlobalConstants.CommunicatorMode.SOS_MODE
                .getCode());

        editor.commit();
    }

    public void removeCheckInPreferences() {
        editor.remove("MessageForCheckIn");
        editor.remove("MessageIdForCheckIn");
        editor.remove("GroupIdForCheckIn");
        editor.remove("ContactGroupForCheckIn");

        editor.remove("TwitterForCheckIn");
        editor.remove("FacebookForCheckIn");

        editor.commit();
    }

    public void removeHelpPreferences() {
        editor.remove("MessageForHelp");
        editor.remove("MessageIdForHelp");
        editor.remove("GroupIdForHelp");
        editor.remove("ContactGroupForHelp");
        editor.remove("CurrentMessage");
        editor.remove("CurrentMessageID");

        editor.remove("TwitterForHelp");
        editor.remove("FacebookForHelp");

        editor.commit();
    }

    public void removeReferencePointPreferences() {
        editor.remove("MessageIdForTrack");
        editor.remove("MessageForTrack");
        editor.remove("ContactGroupForTrack");
        editor.remove("GroupIdForTrack");

        // Besides the Track keys, this also clears the Check-in social flags, so
        // getisTwitterSelectedForCheckIn and getisFacebookSelectedForCheckIn read false
        // afterwards.
        editor.remove("TwitterForCheckIn");
        editor.remove("FacebookForCheckIn");

        editor.commit();
    }

    public void removeAssistPreferences() {
        // Clears the Assist message and group keys only; its counter and "AssistTime" stay.
        editor.remove("MessageIdForAssist");
        editor.remove("MessageForAssist");
        editor.remove("ContactGroupForAssist");
        editor.remove("GroupIndexForAssist");

        editor.commit();
    }

    public int getCurrentMessageId() {
        // Returns -100 when unset. The "CurrentMessage" pair is removed by removeSOSPrefrences and
        // removeHelpPreferences, but not by deleteMsgPreferences.
        return preferences.getInt("CurrentMessageID", -100);
    }

    public void setCurrentMessageId(int messageId) {

        editor.putInt("CurrentMessageID", messageId);
        editor.commit();
    }

    public void setCurrentPredefineMessage(String predefineMsg) {

        editor.putString("CurrentMessage", predefineMsg);
        editor.commit();
    }

    public String getCurrentPredefineMessage() {
        return preferences.getString("CurrentMessage", null);
    }

    public String getReferencePointLatitude() {
        // Reference point coordinates are stored as strings and return null when unset; only
        // deleteDataFromSharedPreference removes them.
        return preferences.getString("ReferencePointLatitude", null);
    }

    public void setReferencePointLatitude(String latitude) {
        editor.putString("ReferencePointLatitude", latitude);
        editor.commit();
    }

    public String getReferencePointLongitude() {
        return preferences.getString("ReferencePointLongitude", null);
    }

    public void setReferencePointLongitude(String longitude) {
        editor.putString("ReferencePointLongitude", longitude);
        editor.commit();
    }

    public void removeLastSentMessageTime(int mode) {
        // Maps a CommunicatorMode code to its long last-sent key. Any other code removes nothing,
        // but the commit still runs and writes whatever the caller had queued on the shared
        // editor.
        if (mode == GlobalConstants.CommunicatorMode.SOS_MODE.getCode()) {
            editor.remove("LastSOSTime");
        } else if (mode == GlobalConstants.CommunicatorMode.HELP_MODE
                .getCode()) {
            editor.remove("LastHelpTime");
        } else if (mode == GlobalConstants.CommunicatorMode.OKORCHECK
                .getCode()) {
            editor.remove("LastCheckInTime");
        }
        editor.commit();
    }

}
