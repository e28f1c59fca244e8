/*
 * Keeps the signed-in user for the whole app in a singleton that is created on first use, and
 * mirrors the sign-in in the shared user preferences so it survives a restart. The constructor
 * reads the stored flag and username to restore the user. setAuthenticatedUser writes both values,
 * while logout clears only the flag. When the API reports unauthorized access, the static handler
 * scrambles the saved password, logs out and broadcasts an action for any listeners.
 */
package com.dravatia.spotconnectapp.Application;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dravatia.spotconnectapp.Models.User;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SessionManager {
    private static final String LAST_SIGNED_IN_USERNAME = "LAST_SIGNED_IN_USERNAME";
    private static final String USER_AUTHENTICATION_STATE = "USER_IS_LOCALLY_AUTHENTICATAED";
    public static final String UNAUTHORIZED_ACCESS_ACTION = "UNAUTHORIZED_ACCESS_ACTION";

    private User _user;

    private static SessionManager _manager = null;

    /**
     * Runs once, from defaultManager. The user is looked up by the stored username only while the
     * stored flag is true.
     */
    private SessionManager() {
        //initialize the user in case the app was closed with a user logged in.
        if (_userIsAuthenticated()) {
            String username = lastAuthenticatedUsername();
            _user = User.findByUsername(username);
        }
    }

    public User authenticatedUser() {
        return _user;
    }

    public boolean hasAuthenticatedUser() {
        return (this.authenticatedUser() != null);
    }

    /**
     * The user must be non-null, since its userName is read. The username is stored before the
     * flag is set to true.
     */
    public void setAuthenticatedUser(User user) {
        _user = user;
        setLastAuthenticatedUsername(_user.userName());
        _setUserAuthenticatedState(true);
    }

    /**
     * The last username stays stored, so lastAuthenticatedUsername still returns it after logout.
     */
    public void logoutCurrentUser() {
        _setUserAuthenticatedState(false);
        _user = null;
    }

    public String lastAuthenticatedUsername() {
        SharedPreferences userPrefs = _userPreferences();
        return userPrefs.getString(LAST_SIGNED_IN_USERNAME, null);
    }

    private void setLastAuthenticatedUsername(String lastUsername) {
        SharedPreferences userPrefs = _userPreferences();
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString(LAST_SIGNED_IN_USERNAME, lastUsername);
        editor.commit();
    }

    /**
     * Going through SpotApplication means test mode reads and writes a separate preferences file.
     */
    private SharedPreferences _userPreferences() {
        return SpotApplication.sharedApplication().userPreferences();
    }

    private boolean _userIsAuthenticated() {
        SharedPreferences userPrefs = _userPreferences();
        return userPrefs.getBoolean(USER_AUTHENTICATION_STATE, false);
    }

    private void _setUserAuthenticatedState(boolean isAuthenticated) {
        SharedPreferences userPrefs = _userPreferences();
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(USER_AUTHENTICATION_STATE, isAuthenticated);
        editor.commit();
    }

    /**
     * Reads _manager directly, so defaultManager must have run first.
     */
    public static void apiReceveivedUnauthorizedAccessError() {
        User user = _manager.authenticatedUser();
        if (user != null) {
            //replace the stored password with a random one
            SecureRandom random = new SecureRandom();
            // 130 random bits written in base 32 take at most 26 characters, at five bits per
            // character.
            String password = new BigInteger(130, random).toString(32);
            user.setPassword(password);
            user.save();
        }

        _manager.logoutCurrentUser();
        Intent intent = new Intent();
        intent.setAction(UNAUTHORIZED_ACCESS_ACTION);
        // Sent through the application context with no target, so any receiver registered for
        // UNAUTHORIZED_ACCESS_ACTION gets it.
        SpotApplication.sharedApplication().sendBroadcast(intent);
    }


    /**
     * Synchronized on the class, so concurrent first calls build only one instance.
     */
    public synchronized static SessionManager defaultManager() {
        {
            if (_manager == null) {
                _manager = new SessionManager();
            }
            return _manager;
        }
    }
}
