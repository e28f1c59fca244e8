/*
 * Sign-in screen that also carries the SOS slider and buttons for the about and how-it-works
 * screens. The sign-in button is enabled only while both fields hold text; tapping it or pressing
 * Done calls _attemptLogin. With a network, _attemptLogin asks BrisaLor to validate the
 * credentials; without one, it looks them up among the locally stored users. A server reply that
 * is missing or unusable falls back to the same local lookup. Every successful path ends in
 * _didAuthenticateUser, which stores the session user and then either finishes or runs an account
 * sync whose SyncUserAccountListener callbacks finish the activity.
 */
package com.dravatia.spotconnectapp.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Activities.About.AboutSpotActivity;
import com.dravatia.spotconnectapp.Activities.About.ImageViewActivity;
import com.dravatia.spotconnectapp.Activities.SOS.SosActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountListener;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.UIElements.SosSlider;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.dravatia.spotconnectapp.Utils.SosCountdown;
import com.dravatia.spotconnectapp.Utils.SyncUserAccountDialogHandler;
import com.velretor.spotconnect.app.R;

import java.util.Date;

/**
 * Implements every listener interface itself, so UI, network, device and sync callbacks all arrive
 * on this one object.
 */
public class LoginActivity extends GSBaseActivity implements View.OnClickListener,
    SosSlider.OnSosSliderChangeListener, TextWatcher, TextView.OnEditorActionListener, BrisaLorListener, SPOTDeviceListener, SyncUserAccountListener {

    private SosSlider _sosSlider;
    private Button _signInButton;
    private EditText _usernameEditText, _passwordEditText;
    /**
     * Credentials captured at submit time; apiDidReceiveResponse attaches the password to the
     * parsed server user, so both must be set before a request goes out.
     */
    private String _usernameSentToServer, _passwordSentToServer;
    /**
     * Becomes true only after the server returned a usable user; _shouldSyncBeforeFinish needs it
     * for the once-a-day resync, though not for a user who has never synced.
     */
    private boolean _loggedInWithServer=false;


    /**
     *  Default activity overrides
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //setup Info button
        Button button = (Button)findViewById(R.id.about_button);
        button.setOnClickListener(this);

        //setup How it works button
        Button howItWorksButton = (Button)findViewById(R.id.how_it_works_button);
        howItWorksButton.setOnClickListener(this);

        //setup sign in button
        _signInButton = (Button)findViewById(R.id.sign_in_button);
        _signInButton.setOnClickListener(this);

        //Setup sos slider
        _sosSlider = (SosSlider)findViewById(R.id.sosSlider);
        _sosSlider.setOnSosSliderChangeListener(this);

        //setup edit text fields
        _usernameEditText = (EditText)findViewById(R.id.edit_username);
        _passwordEditText = (EditText)findViewById(R.id.edit_password);

        //auto-populate the last authenticated username
        String previousUsername = SessionManager.defaultManager().lastAuthenticatedUsername();
        // Only the username is prefilled; onResume clears the password each time the screen comes
        // back.
        if(previousUsername != null){
            _usernameEditText.setText(previousUsername);
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        // onPause forces the slider into its disconnected state, so it is recomputed from the
        // current device here.
        _handleNewDevice();
        // This runs before the text watchers are added below, so clearing the field doesn't fire
        // afterTextChanged. With the password empty the button starts disabled, and it is
        // re-enabled once both fields have text.
        _passwordEditText.setText("");

        //disable sign in button
        _signInButton.setEnabled(false);

        //add listeners
        _usernameEditText.addTextChangedListener(this);
        // Added here and removed in onPause; keeping the pair symmetric stops the same watcher
        // from being registered twice after a pause/resume cycle.
        _passwordEditText.addTextChangedListener(this);
        _passwordEditText.setOnEditorActionListener(this);

    }

    @Override
    public void onPause(){
        super.onPause();

        // While hidden, the slider stays in the disconnected state; onResume recomputes it.
        _updateUiForDisconnectedDevice();

        _usernameEditText.removeTextChangedListener(this);
        _passwordEditText.removeTextChangedListener(this);
        _passwordEditText.setOnEditorActionListener(null);
    }


    /**
     * Connect Communication Service Listener callback
     */
    public void connectCommunicationServiceStateChanged(int state) {
        // Only state 1 re-reads the device; other states leave the slider as it is.
        if(state == 1){
            _handleNewDevice();
        }
    }

    /**
     * SPOT Device listener callbacks
     */
    public void deviceConnectionStateChanged(SPOTDevice device, int state){
        super.deviceConnectionStateChanged(device, state);
        // Only state 1 redraws the slider from the device; any other state puts it into slider
        // state 3, the same state onPause uses.
        if(state == 1){
            _updateUiForConnectedDevice();
        }
        else {
            _updateUiForDisconnectedDevice();
        }
    }
    public void deviceReceivedMessage(SPOTDevice device,int stdFwMessageID,int modemStatusByte){
        super.deviceReceivedMessage(device, stdFwMessageID, modemStatusByte);
        // Each incoming device message refreshes the slider, so it follows status changes that
        // involve no change in connection state.
        _updateUiForConnectedDevice();
    }



    /**
     * UI updates for device connection and disconnections events
     */
    private void _handleNewDevice(){
        boolean deviceConnected = false;
        Connect device = _connectedDevice();
        // Connected UI only when a device exists and reports isConnected(); a null device and a
        // disconnected one both fall through to the disconnected UI.
        if(device != null && device.isConnected()){
            _updateUiForConnectedDevice();
            deviceConnected = true;
        }

        if(!deviceConnected){
            _updateUiForDisconnectedDevice();
        }
    }

    private void _updateUiForConnectedDevice(){
        // Passes whatever _connectedDevice() returns; callers reach this after a state-1 event, a
        // device message or an isConnected() check.
        _sosSlider.updateWithConnect(_connectedDevice());
    }

    private void _updateUiForDisconnectedDevice(){
        _sosSlider.setState(3);
    }


    /**
     *  Determine the correct UI updates to happen when starting SOS counter
     */
    private void _launchSosActivity(){
        //Start the timeout timer and present SOS counter
        SosCountdown.restartTimer();

        // The countdown is restarted just before the SOS screen opens, so that screen starts with
        // a fresh timer.
        Intent sosActivity = new Intent(this, SosActivity.class);
        startActivity(sosActivity);
    }


    /**
     * User login
     */
    private void _displayNoInternetAlert(){
        Resources res = getResources();

        String title = res.getString(R.string.login_no_internet_title);
        String message = res.getString(R.string.login_no_internet_message);
        String button = res.getString(android.R.string.ok);

        AlertDialogManager.displayErrorAlert(this, title, message, button);
    }

    private void _displayInvalidCredentialsAlert(boolean usernameValid, boolean passwordValid){
        Resources res = getResources();

        String message = "";
        // Both fields empty gives the combined message; otherwise the username message wins, and
        // the password message shows only when the username is filled. E.g. username "a" with an
        // empty password gives login_invalid_password.
        if(!usernameValid && !passwordValid){
            message = res.getString(R.string.login_invalid_fields);
        }
        else {
            if(!usernameValid){
                message = res.getString(R.string.login_invalid_user_name);
            }
            else{
                message = res.getString(R.string.login_invalid_password);
            }
        }


        // The chosen message is used as the alert title, with no body text.
        AlertDialogManager.displayErrorAlert(this, message, null, "Try Again");

    }

    private boolean _usernameFieldIsValid(){
        String username = _usernameEditText.getText().toString();
        // Only emptiness is checked, so a field holding only spaces counts as filled.
        if (username.length() == 0)
            return false;
        return true;
    }

    private boolean _passwordFieldIsValid(){
        String password = _passwordEditText.getText().toString();
        if(password.length() == 0)
            return false;
        return true;
    }

    private void _attemptLogin(){
        //validate that fields are popualted
        boolean passwordValid = _passwordFieldIsValid();
        boolean usernameValid = _usernameFieldIsValid();

        boolean allFieldsValid = usernameValid && passwordValid;
        if(!allFieldsValid){
            _displayInvalidCredentialsAlert(usernameValid, passwordValid);
            return;
        }

        //we save these for later retrieval when the api returns the POJO user object
        _usernameSentToServer = _usernameEditText.getText().toString();
        _passwordSentToServer = _passwordEditText.getText().toString();

        // Online, the reply comes later through apiDidReceiveResponse, which dismisses this
        // progress dialog. Offline, only cached users are consulted, and finding none shows the
        // no-internet alert rather than a credentials error.
        if(SpotApplication.isNetworkAvailable()){ //remote login
            BrisaLor.validateUserCredentials(_usernameSentToServer, _passwordSentToServer, this);
            ProgressDialogManager.show(this, R.string.login_attempt_progress);
        } else { //local login
            User user = _attemptLocalLogin();
            if(user != null){
                _didAuthenticateUser(user);
            } else {
                _displayNoInternetAlert();
            }
        }
    }

    /**
     * Tries to log the given username and password with the locally cached user information
     * Returns the User object corresponding to the given credentials if a local user was found
     */
    private User _attemptLocalLogin(){
        // Overwrites the saved credentials with the current field contents before the lookup; the
        // lookup returns null when no stored user matches.
        _usernameSentToServer = _usernameEditText.getText().toString();
        _passwordSentToServer = _passwordEditText.getText().toString();

        return User.userWithUsernameAndPassword(_usernameSentToServer, _passwordSentToServer);
    }

    private void _didAuthenticateUser(User user){

        // The user becomes the session user before the sync decision and stays so even if the sync
        // later fails.
        SessionManager.defaultManager().setAuthenticatedUser(user);
        if(_shouldSyncBeforeFinish(user)){
           _syncUser(user);
        } else {
            // Without a sync the login flow ends here; with a sync, finish happens in
            // taskFinishedAllQueries or after the sync-failed dialog.
            finish();
        }
    }

    /**
     *  Respond to relevant user events
     */
    private void _userClickedAboutButton(){
        Intent intent = new Intent(this, AboutSpotActivity.class);
        startActivity(intent);
    }

    private void _userClickedSignInButton(){
        _attemptLogin();
    }

    private void _userClickedHowItWorksButton(){
        Intent intent = new Intent(this, ImageViewActivity.class);
        // The image is passed as a drawable resource id under the "image_resource" extra.
        intent.putExtra("image_resource", R.drawable.connect_howitworks);
        startActivity(intent);
    }

    private void _userDidChangeTextField(Editable edit){
        //check if username and password are populated
        boolean passwordValid = _passwordFieldIsValid();
        boolean usernameValid = _usernameFieldIsValid();
        boolean allFieldsValid = usernameValid && passwordValid;

        // Runs after every edit in either field, keeping the button in step with the two emptiness
        // checks.
        _signInButton.setEnabled(allFieldsValid);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.about_button:
                _userClickedAboutButton();
                break;
            case R.id.how_it_works_button:
                _userClickedHowItWorksButton();
                break;
            case R.id.sign_in_button:
                _userClickedSignInButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void sosSliderDidToggle(boolean shouldStartSos) {
        if(shouldStartSos){
            _launchSosActivity();
        }
    }



    /**
     * EditText field manipulation
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edit) {
        _userDidChangeTextField(edit);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean pressedEnter = false;
        // Only IME_ACTION_DONE is consumed; returning false for any other action leaves it to the
        // system.
        switch(actionId){
            case EditorInfo.IME_ACTION_DONE:
                pressedEnter = true;
                _attemptLogin();
        }
        return pressedEnter;
    }



    /**
     *  Authentication Callbacks
     */
    @Override
    public void apiDidReceiveResponse(BrisaLorResponse resp, int requestId){
        // Dismissed first so that every exit below, including the local fallback, leaves no
        // progress dialog showing.
        ProgressDialogManager.dismiss();
        // A missing, unsuccessful or incomplete response counts as a connection failure and goes
        // to the local lookup.
        if(resp == null || !resp.wasSuccessful() || !resp.didComplete()){
            apiFailedToRetrieveResponse(requestId);
            return;
        }

        //We received some response from the server
        if(resp.hasErrors()){
            //show the error returned by the server
            String text = resp.error().getText();
            String description = resp.error().getDescription();
            // Errors reported by the server end here without the local fallback, unlike the
            // transport failures above.
            AlertDialogManager.displayErrorAlert(this, text, description, "Try Again");
            return;
        }

        //determine if it successfully retrieved a User object
        boolean successfullyRetrievedUserObject = false;
        //Parse user object from response and turn it into our class
        com.brisalor.model.User user = new com.brisalor.model.User();
        // The password typed at submit time is attached to the parsed user before conversion. If
        // parsing or conversion fails, the flag below stays false and the method ends in the same
        // fallback as a transport failure.
        if(user.hydrateFromJson(resp.toJson())){
            user.setPassword(_passwordSentToServer);
            User syncUser = User.userFromBrisaLorUser(user);
            if(syncUser != null){
                successfullyRetrievedUserObject = true;
                // Set before _didAuthenticateUser because _shouldSyncBeforeFinish reads it.
                this._loggedInWithServer = true;
                _didAuthenticateUser(syncUser);
            }
        }

       if (!successfullyRetrievedUserObject) {
            apiFailedToRetrieveResponse(requestId);
        }
    }

    /**
     * Also called directly for unusable replies; tries the cached users and shows the server
     * connection error only when none match.
     */
    public void apiFailedToRetrieveResponse(int requestId){
        //Local login
        User user = _attemptLocalLogin();
        if(user != null){
            _didAuthenticateUser(user);
        } else {
            AlertDialogManager.displayServerConnectionError(this);
        }
    }

    private boolean _shouldSyncBeforeFinish(User user) {
        if(!SpotApplication.isNetworkAvailable()){
            // Offline, no sync happens.
            return false;
        }

        Date lastSyncDate = user.lastSync();
        if(lastSyncDate == null){
            // A user who has never synced is synced whether the login went through the server or
            // not.
            return true;
        }

        long currTime = new Date().getTime();
        // Syncs only when more than 86400000 ms (one day) have passed and this login went through
        // the server. E.g. a last sync 25 hours ago syncs after a server login, but the same user
        // logged in locally finishes at once.
        long nextSyncTime = lastSyncDate.getTime() + 86400000l;
        return nextSyncTime < currTime && this._loggedInWithServer;
    }

    private void _syncUser(User user) {
        // The handler reports back through this activity's SyncUserAccountListener methods, and
        // those decide when to finish.
        SyncUserAccountDialogHandler handler = new SyncUserAccountDialogHandler(this, this, _user());
        handler.sync();
    }

    @Override
    public void taskFinishedApiQuery(SyncUserAccountRunner.SyncQuery query, SyncUserAccountRunner.SyncQuery nextQuery) {

    }

    @Override
    public void taskFailedOnApiQuery(SyncUserAccountRunner.SyncQuery query, BrisaLorResponse resp) {
        // A failed query shows a non-cancelable dialog; the activity finishes only when its button
        // is pressed, and the session user stays set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.login_sync_failed_title);
        builder.setMessage(R.string.login_sync_failed_message);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void taskFinishedAllQueries() {
        ProgressDialogManager.dismiss();
        // Recording and saving the sync time means the next daily check sees a fresh sync.
        User user = _user();
        user.setLastSync(new Date());
        user.save();
        user.reloadLastConnectedDevice();

        finish();
    }
}
