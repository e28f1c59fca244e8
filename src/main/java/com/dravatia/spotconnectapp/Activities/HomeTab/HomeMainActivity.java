/*
 * Home tab screen that shows either a no-device panel or the controls for the connected device,
 * and sends taps on to the message, track, help-text, device-selection and SOS screens. onResume
 * asks the comm service for the connected device and picks a panel. The device callbacks
 * (connection state, received message, validation) refresh the panel through
 * _updateUiForConnectedDevice, which sets the slider, mode bar and button states from the device's
 * current mode. Choosing another device sets _disconnecting before it disconnects, so the
 * disconnect callback that follows skips the base handling once.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Activities.About.ImageViewActivity;
import com.dravatia.spotconnectapp.Activities.About.TextResourceActivity;
import com.dravatia.spotconnectapp.Activities.Device.DeviceSelectionActivity;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendAssistMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendCheckinMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendHelpMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendReferenceMessageActivity;
import com.dravatia.spotconnectapp.Activities.SOS.SosActivity;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.UIElements.ModeBar;
import com.dravatia.spotconnectapp.UIElements.SosSlider;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.SosCountdown;
import com.velretor.spotconnect.app.R;

public class HomeMainActivity extends GSBaseActivity
    implements View.OnClickListener, SPOTDeviceListener, SosSlider.OnSosSliderChangeListener
{
    Button _trackButton;
    Button _checkinButton;
    Button _helpButton;
    Button _assistButton;
    RelativeLayout _assistButtonWrapper;

    LinearLayout _noDeviceView;
    LinearLayout _deviceView;
    LinearLayout _controlButtonsWrapper;
    LinearLayout _secondarySelectButtonWrapper;
    TextView _invalidDeviceTextView;

    ModeBar _modeBar;

    private SosSlider _sosSlider;

    /**
     * Set in _selectADeviceAction just before the disconnect it starts; _handleDeviceDisconnect
     * reads it to skip the base handling, then clears it.
     */
    private boolean _disconnecting = false;

    DeviceWatcher _watcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_tab_main);

        // Has to run after setContentView, because it looks up views in that layout.
        _initButtons();
        _noDeviceView = (LinearLayout)findViewById(R.id.no_device_view);
        _deviceView = (LinearLayout)findViewById(R.id.main_view);
        _assistButtonWrapper = (RelativeLayout)findViewById(R.id.assist_wrapper);

        _controlButtonsWrapper = (LinearLayout)findViewById(R.id.control_buttons_wrapper);
        _secondarySelectButtonWrapper = (LinearLayout)findViewById(R.id.secondary_select_device_button_wrapper);

        _sosSlider = (SosSlider)findViewById(R.id.sosSlider);
        // Registers this activity so that sosSliderDidToggle fires when the slider moves.
        _sosSlider.setOnSosSliderChangeListener(this);

        _invalidDeviceTextView = (TextView)findViewById(R.id.invalid_device_text);

        _modeBar = (ModeBar)findViewById(R.id.mode_bar);
        // Taps on the mode bar reach onClick under R.id.mode_bar and open the screen for the
        // active mode.
        _modeBar.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        SPOTDevice device = null;

        // When there is no comm service, device stays null and the no-device panel is shown.
        if(_commService != null)
        {
            _watcher = _commService.deviceWatcher();
            device = _commService.connectedDevice();
        }

        if(device != null){
            _deviceDidConnect();
        }else{
            _showNoDeviceView(true);
        }
    }

    /**
     * Returns false so the base activity does not add its own no-device bar; this screen switches
     * to _noDeviceView instead.
     */
    @Override
    protected boolean _enableNoDeviceBar() {
        return false;
    }

    private void _initButtons(){
        int[] buttonIds = new int[]{
            R.id.new_device_button, R.id.not_connecting_button,
            R.id.disconnecting_button, R.id.how_it_works_button,
            R.id.select_device_button, R.id.secondary_select_device_button,
            R.id.help_button, R.id.assist_button, R.id.checkin_button, R.id.track_button
        };

        // Every listed id gets this activity as its click listener. If an id is missing from the
        // layout, findViewById returns null and the setOnClickListener call throws.
        for(int i = 0; i < buttonIds.length; i++){
            int id = buttonIds[i];
            Button button = (Button)findViewById(id);
            button.setOnClickListener(this);
        }

        // Only these four are kept in fields, because _updateUiForConnectedDevice changes their
        // enabled state.
        _trackButton = (Button)findViewById(R.id.track_button);
        _checkinButton = (Button)findViewById(R.id.checkin_button);
        _helpButton = (Button)findViewById(R.id.help_button);
        _assistButton = (Button)findViewById(R.id.assist_button);

    }

    /**
     * The two panels are exclusive: one is VISIBLE and the other GONE, never both shown.
     */
    private void _showNoDeviceView(boolean show){
        if(show){
            _noDeviceView.setVisibility(View.VISIBLE);
            _deviceView.setVisibility(View.GONE);
        }else{
            _noDeviceView.setVisibility(View.GONE);
            _deviceView.setVisibility(View.VISIBLE);
        }
    }

    private void _updateServiceButtons() {
        Device device = _userDevice();

        // Falls back to looking up a Device by the connected unit's ESN. A match is stored in
        // _device. If neither exists, the method returns early and the assist wrapper keeps
        // whatever visibility it had.
        if (device == null) {
            if (_connectedDevice() == null) {
                // fail if we don't have a connected device or associated user device.
                return;
            }

            device = Device.findByEsn(_connectedDevice().esn());
            if (device == null) {
                return;
            }
            else {
                _device = device;
            }
        }

        if (device.hasAssistService()) {
            _assistButtonWrapper.setVisibility(View.VISIBLE);
        }
        else {
            _assistButtonWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    protected void _handleDeviceDisconnect(){
        // A disconnect that this screen started itself skips the base handling. The flag is then
        // reset, so only that one callback is skipped.
        if(!_disconnecting) {
            super._handleDeviceDisconnect();
        }
        _disconnecting = false;
    }

    @Override
    protected void _handleDeviceValidation(boolean deviceIsValid){
        super._handleDeviceValidation(deviceIsValid);

        // After the base handling, the UI is rebuilt and the device panel shown, so the valid or
        // invalid layout matches the new result.
        _deviceDidConnect();
    }

    private void _updateUiForConnectedDevice()
    {
        Connect connect = _connectedDevice();

        // Runs even when connect is null; every other step below needs a connected unit.
        _sosSlider.updateWithConnect(connect);

        if(connect != null)
        {
            int mode = connect.currentModeOfOperation();

            boolean validDevice = _connectedDeviceIsValid();

            // An invalid device hides the control buttons and shows only the secondary select
            // button and the message.
            _secondarySelectButtonWrapper.setVisibility(validDevice ? View.GONE : View.VISIBLE);
            _controlButtonsWrapper.setVisibility(validDevice ? View.VISIBLE : View.GONE);

            if(!validDevice){
                // The ESN is prefixed with "0-" before it is formatted into the invalid-device
                // string.
                String text = getString(R.string.invalid_device_message, "0-" + connect.esn());
                _invalidDeviceTextView.setText(text);
            }

            _updateServiceButtons();

            // Mode 0 hides the mode bar and enables help, assist and check-in. The track button is
            // never changed here.
            if (mode == 0) {
                _modeBar.hide(false);

                _helpButton.setEnabled(true);
                _assistButton.setEnabled(true);
                _checkinButton.setEnabled(true);
            } else {
                _modeBar.setTextForConnect(connect);
                _modeBar.show(false);

                // In assist mode, help is enabled only while the mode is being canceled; help mode
                // is the mirror image for the assist button.
                boolean canceling = DeviceWatcher.deviceIsCancelingMode(connect);

                if(DeviceWatcher.deviceIsInAssistMode(connect)){
                    _helpButton.setEnabled(canceling);
                    _assistButton.setEnabled(true);
                } else if(DeviceWatcher.deviceIsInHelpMode(connect)) {
                    _helpButton.setEnabled(true);
                    _assistButton.setEnabled(canceling);
                }else{
                    _helpButton.setEnabled(true);
                    _assistButton.setEnabled(true);
                }

                // Parsed as (!(level <= 0) || reference) ? false : true, so check-in is enabled
                // only when the priority level is 0 or below and the unit is not in reference
                // mode. For example, level 0 outside reference mode enables it, and level 2
                // disables it.
                _checkinButton.setEnabled(
                    !(connect.currentModePriorityLevel() <= 0) || DeviceWatcher.deviceIsInReferenceMode(connect) ? false : true
                );
            }
        }
    }

    private void _deviceDidConnect()
    {
        // The UI is updated before the device panel is made visible.
        _updateUiForConnectedDevice();
        _showNoDeviceView(false);
    }

    @Override
    public void deviceConnectionStateChanged(SPOTDevice spotDevice, int state) {
        super.deviceConnectionStateChanged(spotDevice, state);

        // States 2 and 3 switch to the no-device panel; every other state leaves the panels
        // unchanged.
        switch (state){
            case 2:
            case 3:
                _showNoDeviceView(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int messageType, int messageFlags)
    {
        super.deviceReceivedMessage(device, messageType, messageFlags);

        // Every received message triggers a full refresh from the unit's current mode and
        // validity.
        _updateUiForConnectedDevice();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both select-device buttons share one action; ids not listed here are ignored.
        switch (id){
            case R.id.mode_bar:
                _openActiveModeActivity();
                break;
            case R.id.track_button:
                _openTrackActivity();
                break;
            case R.id.checkin_button:
                _openSendMessageActivity(SendMessageActivity.MessageType.CHECKIN);
                break;
            case R.id.help_button:
                _openSendMessageActivity(SendMessageActivity.MessageType.HELP);
                break;
            case R.id.assist_button:
                _openSendMessageActivity(SendMessageActivity.MessageType.ASSIST);
                break;
            case R.id.new_device_button:
                _addNewDeviceAction();
                break;
            case R.id.not_connecting_button:
                _deviceNotConnectingAction();
                break;
            case R.id.disconnecting_button:
                _deviceIsDisconnectingAction();
                break;
            case R.id.how_it_works_button:
                _howItWorksAction();
                break;
            case R.id.select_device_button:
            case R.id.secondary_select_device_button:
                _selectADeviceAction();
                break;
        }
    }

    private void _openActiveModeActivity()
    {
        Connect connect = _connectedDevice();

        if(connect != null)
        {
            // Modes are checked in this order: assist, help, reference, check-in, track. The first
            // match wins, and if none matches, nothing opens.
            if (DeviceWatcher.deviceIsInAssistMode(connect))
            {
                _openSendMessageActivity(SendMessageActivity.MessageType.ASSIST);
            }
            else if (DeviceWatcher.deviceIsInHelpMode(connect))
            {
                _openSendMessageActivity(SendMessageActivity.MessageType.HELP);
            }
            else if (DeviceWatcher.deviceIsInReferenceMode(connect))
            {
                _openSendMessageActivity(SendMessageActivity.MessageType.REFERENCE);
            }
            else if (DeviceWatcher.deviceIsInCheckInMode(connect))
            {
                _openSendMessageActivity(SendMessageActivity.MessageType.CHECKIN);
            }
            else if (DeviceWatcher.deviceIsInTrackMode(connect))
            {
                _openTrackActivity();
            }
        }
    }

    private void _openTrackActivity()
    {
        Intent intent = new Intent(this, TrackActivity.class);
        startActivity(intent);
    }

    private void _openSendMessageActivity(SendMessageActivity.MessageType type){
        Intent intent = null;

        // Each message type maps to its own send screen; REFERENCE is reached only from the mode
        // bar.
        switch (type){
            case CHECKIN:
                intent = new Intent(this, SendCheckinMessageActivity.class);
                break;
            case REFERENCE:
                intent = new Intent(this, SendReferenceMessageActivity.class);
                break;
            case ASSIST:
                intent = new Intent(this, SendAssistMessageActivity.class);
                break;
            case HELP:
                intent = new Intent(this, SendHelpMessageActivity.class);
                break;
            default:
                break;
        }

        startActivity(intent);
    }

    private void _openTextResource(int titleResource, int textResource){
        Intent intent = new Intent(this, TextResourceActivity.class);

        // Passes resource ids as int extras, not resolved strings, under the keys "title_extra"
        // and "string_resource_extra".
        intent.putExtra("title_extra", titleResource);
        intent.putExtra("string_resource_extra", textResource);

        startActivity(intent);
    }

    private void _addNewDeviceAction(){
        _openTextResource(R.string.no_device_add_a_new_device, R.string.no_device_add_a_new_device_text);
    }

    private void _deviceNotConnectingAction(){
        _openTextResource(R.string.no_device_not_connecting_button, R.string.no_device_not_connecting_text);
    }

    private void _deviceIsDisconnectingAction(){
        _openTextResource(R.string.no_device_disconnecting_button, R.string.no_device_disconnecting_text);
    }

    private void _howItWorksAction(){
        Intent intent = new Intent(this, ImageViewActivity.class);

        // The drawable resource id is passed under "image_resource" for ImageViewActivity to
        // display.
        intent.putExtra("image_resource", R.drawable.connect_howitworks);

        startActivity(intent);
    }

    private void _selectADeviceAction(){
        // The handler is detached first, and the flag is set before disconnectDevice, so any
        // disconnect callback that still arrives sees _disconnecting as true.
        _commService.removeListener(_handler);
        _disconnecting = true;
        _commService.disconnectDevice();

        Intent intent = new Intent(this, DeviceSelectionActivity.class);
        startActivity(intent);
    }

    //
    // SOS Slider Delegate
    //

    @Override
    public void sosSliderDidToggle(boolean isButtonRight) {
        // Only the right-hand position launches SOS; moving the slider back to the left does
        // nothing.
        if (isButtonRight) {
            _launchSosActivity();
        }
    }

    private void _launchSosActivity(){
        // The SOS countdown is restarted before its screen opens, so each launch starts from a
        // fresh timer.
        SosCountdown.restartTimer();

        Intent sosActivity = new Intent(this, SosActivity.class);
        startActivity(sosActivity);
    }
}
