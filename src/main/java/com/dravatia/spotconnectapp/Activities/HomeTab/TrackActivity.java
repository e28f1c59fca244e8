/*
 * Shows a connected device's recent transmissions as map markers or, when the map can't be shown,
 * as a list, and drives track sessions and reference points from buttons. Each resume, and each
 * device message that reports a mode change, reloads the messages: the device's latest track
 * session merged with 36 hours of history. It then refreshes the session bar, the button states
 * and the map. A reference point is a single draggable pin. Tapping its info window opens an alert
 * that can hand the pin's coordinates to the send-reference screen.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSMapActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendReferenceMessageActivity;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.ListAdapters.TxMessageListAdapter;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.dravatia.spotconnectapp.UIElements.TrackSessionDetailsBar;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.TrackSessionManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TrackActivity extends GSMapActivity implements View.OnClickListener,
                                                            GoogleMap.InfoWindowAdapter,
                                                            GoogleMap.OnInfoWindowClickListener {

    /**
     * Window in hours for history messages; 36 * 3600 * 1000 gives 129,600,000 ms, which still
     * fits in an int before the subtraction widens it to long.
     */
    private final static int HISTORY_TIME_LIMIT = 36;
    private final static String TAG = "TrackActivity";

    Button _startTrackButton;
    Button _referenceButton;
    Button _mapButton;
    Button _satelliteButton;
    LinearLayout _mapWrapper;
    TextView _noResourceView;
    TxMessageListAdapter _adapter;
    ArrayList<TxMessage> _messages;
    TrackSessionDetailsBar _trackBar;
    TrackSessionManager _sessionManager;
    /**
     * Set in onCreate and cleared on the first onResume that runs, so the camera jumps to the
     * first message once per activity instance, not on every resume.
     */
    boolean _zoomToFirst = false;
    /**
     * The one pending reference pin, or null when none is on the map; it is removed before a new
     * pin is dropped, so at most one exists.
     */
    Marker _referenceMarker;

    boolean _deviceDidTransmit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        // Views are looked up once here and reused by every refresh method below.
        _trackBar = (TrackSessionDetailsBar) findViewById(R.id.track_session_detail_bar);

        _startTrackButton = (Button) findViewById(R.id.start_track_button);
        _startTrackButton.setOnClickListener(this);
        _referenceButton = (Button) findViewById(R.id.reference_button);
        _referenceButton.setOnClickListener(this);
        _mapButton = (Button) findViewById(R.id.map_button);
        _mapButton.setOnClickListener(this);
        _satelliteButton = (Button) findViewById(R.id.satellite_button);
        _satelliteButton.setOnClickListener(this);
        // Runs before the map exists, so the null-map fallback selects the map button; onResume
        // calls it again once the map is ready.
        _updateMapTypeButtons();
        _mapWrapper = (LinearLayout) findViewById(R.id.map_wrapper);
        _noResourceView = (TextView) findViewById(R.id.no_resources);

        _adapter = new TxMessageListAdapter(this);
        ListView list = (ListView) findViewById(R.id.message_list);
        list.setAdapter(_adapter);

        Device userDevice = _userDevice();
        // The session manager is keyed by the user's own device, while the message reload below
        // keys off whichever device is connected.
        _sessionManager = new TrackSessionManager(userDevice.esn());
        _zoomToFirst = true;
    }

    // Map events
	/////////////
    @Override
    public void onResume() {
        super.onResume();
        // The map reference can still be null after init, so the listeners and map-type buttons
        // are only wired when it succeeded.
        if (_map == null) {
            _initMapReference();

            if (_map != null) {
                _map.setInfoWindowAdapter(this);
                _map.setOnInfoWindowClickListener(this);

                _updateMapTypeButtons();
            }
        }

        // A second null check rather than an else: the Play Services check runs whenever init left
        // the map null, including on later resumes.
        if (_map == null) {
            _performPlayServiceCheck();
        }
        _reloadMessages();
        _refreshUi();

        // The zoom uses the first message in sorted order, so messages must be reloaded before
        // this block runs.
        if (_zoomToFirst) {
            _zoomToFirst = false;
            if (_messages != null && _messages.size() > 0) {
                TxMessage message = _messages.get(0);
                _moveMapToMessage(message, false);
                _setMapZoom(_user().zoomLevel(), false);
            }
        }
    }

    @Override
    protected boolean _shouldFinishOnDeviceDisconnect() {
        return true;
    }

    private void _reloadMessages() {
        // With no connected device nothing is reloaded, and the previous list, if any, stays on
        // screen.
        Connect connectedDevice = _connectedDevice();
        if (connectedDevice != null) {
            int deviceEsn = connectedDevice.esn();
            // Holds only the latest session's messages; the bar's start time and message count
            // come from this list alone, not from the merged one.
            ArrayList<? extends TxMessage> trackMessages = TrackMessage.messagesForMostRecentSession(deviceEsn);

            // just used to add history messages between track sessions
            int[] modes = new int[] {
                    1,
                    11
            };
            Date now = new Date();
            // Start of the history window: now minus HISTORY_TIME_LIMIT hours.
            long earlierTime = now.getTime() - (HISTORY_TIME_LIMIT * 3600 * 1000);
            Date earlier = new Date(earlierTime);

            ArrayList<? extends TxMessage> otherMessages = HistoryMessage.messagesInModesBetweenDates(
                    deviceEsn,
                    modes,
                    earlier,
                    now,
                    false);
            // The history list becomes the working list and the track messages are appended to it,
            // so one list feeds both the map and the list view.
            _messages = (ArrayList<TxMessage>) otherMessages;

            ((ArrayList<TxMessage>) _messages).addAll((ArrayList<TxMessage>) trackMessages);

            // sort everything by timestamp
            Collections.sort(_messages);

            if (_messages != null) {
                int sessionCount = trackMessages.size();

                // With an empty session the start is cleared, so the bar shows no start while the
                // count is zero.
                if (sessionCount > 0){
                    // Uses the track list's last element in the order that list was returned,
                    // before the merge and sort.
                    TxMessage lastMessage = trackMessages.get(sessionCount - 1);
                    _trackBar.setSessionStart(lastMessage.time());
                } else {
                    _trackBar.setSessionStart(null);
                }

                _trackBar.setSessionMessageCount(sessionCount);
                _trackBar.refresh();
                _updateMapAndListDisplay();
            }
        }
    }

    private void _displayMap(boolean display) {
        int visibility = display ? View.VISIBLE : View.GONE;
        _mapWrapper.setVisibility(visibility);
    }

    private void _updateMapAndListDisplay() {
        // Only one display is refreshed: markers when the map can be shown, otherwise the list
        // adapter.
        if (_shouldDisplayMap()) {
            _refreshMapMarkers();
        } else {
            _refreshMessageList();
        }
    }

    private void _refreshMapMarkers() {
        if (_messages != null) {
            _markerManager.setOrderedMessages(_messages);
        }
    }

    private void _refreshMessageList() {
        // The "no resources" label shows when the list is null or empty, e.g. an empty reload with
        // no history in 36 hours.
        boolean hasResources = _messages != null && _messages.size() > 0;
        int noResVis = hasResources ? View.GONE : View.VISIBLE;
        _noResourceView.setVisibility(noResVis);
        _adapter.setMessages(_messages);
        _adapter.notifyDataSetChanged();
    }

    // UI Mgmt
	//////////
    private void _refreshUi() {
        _updateMapAndListDisplay();

        Connect connect = _connectedDevice();
        if (connect != null) {
            // The same button starts or ends a session; its label follows the device's current
            // track-mode state.
            int buttonTitle = DeviceWatcher.deviceIsInTrackMode(connect)
                    ? R.string.end_track_button
                    : R.string.track_button;
            _startTrackButton.setText(buttonTitle);
            _startTrackButton.setEnabled(_shouldEnableTrackButton(connect));
            _referenceButton.setEnabled(_shouldEnableReferenceButton(connect));

            _refreshTrackBar(connect);

            _displayMap(_shouldDisplayMap());

            // Once the device is in reference mode, any pin still waiting on the map is dropped.
            if (DeviceWatcher.deviceIsInReferenceMode(connect)) {
                _removeReferenceMarker();
            }
        }
    }

    private void _refreshTrackBar(Connect connect) {
        if (_shouldDisplayTrackBar(connect)) {
            _trackBar.setVisibility(View.VISIBLE);
            _trackBar.refresh();
        } else {
            _trackBar.setVisibility(View.GONE);
            // Resetting the bar when hidden means a later session starts without old values.
            _trackBar.reset();
        }
    }

    // Private
    //////////
    private boolean _shouldDisplayTrackBar(Connect connect) {
        return DeviceWatcher.deviceIsInTrackMode(connect);
    }

    private boolean _shouldDisplayMap() {
        return SpotApplication.isNetworkAvailable() &&
               _map != null                         &&
               _playServicesAvailable();
    }

    private boolean _shouldEnableTrackButton(Connect connect) {
        Device device = _userDevice();
        // The connected device may differ from the user's own device; its record is then fetched
        // by the connected serial.
        if (device.esn() != connect.esn()){
            device = Device.findByEsn(connect.esn());
        }

        boolean trackButtonEnabled = false;
        if (device.trackEnabled()) {
            boolean currentModeNotEmergency  = connect.currentModePriorityLevel() <= 0; // 0 and below are non-emergency
            int     currentModeOfOperation   = connect.currentModeOfOperation();
            // The button is disabled for modes 29 and 27, while a mode is being canceled, or at
            // any priority above 0. For example, priority 1 yields disabled even if tracking is
            // enabled.
            boolean currentModeIsDisabled    = ((currentModeOfOperation == 29)
                || (currentModeOfOperation == 27)
                || (DeviceWatcher.deviceIsCancelingMode(connect))                                // coming to a stop
                || !currentModeNotEmergency);
            trackButtonEnabled  = !currentModeIsDisabled;
        }
        return trackButtonEnabled;
    }

    private boolean _shouldEnableReferenceButton(Connect connect){
        int currentModeOfOperation = connect.currentModeOfOperation();
        // Enabled only in modes 13, 11, 27 or 0; mode 13 is also what _startTrackSession enters.
        return (currentModeOfOperation == 13) ||
                (currentModeOfOperation == 11) ||
                (currentModeOfOperation == 27) ||
                (currentModeOfOperation == 0);
    }

    private void _startTrackSession() {
        Connect connect = _connectedDevice();
        if (connect != null) {
            connect.enterMode(13);
            // The status query after entering mode 13 lets the device report its new mode back
            // through deviceReceivedMessage.
            connect.queryDeviceStatus();
        }
    }

    private void _endTrackSession() {
        Connect connect = _connectedDevice();
        if (connect != null) {
            // Unlike starting, ending sends no status query.
            connect.enterMode(208);
        }
    }

    // Actions
	//////////
    private void _trackButtonAction() {
        Connect connect = _connectedDevice();
        if (connect != null) {
            if (DeviceWatcher.deviceIsInTrackMode(connect)) {
                _endTrackSession();
            } else {
                _startTrackSession();
            }
        }
    }


    private void _mapButtonAction() {
        // Both map-type actions rely on _map being non-null; the selected state is updated right
        // after.
        _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        _updateMapTypeButtons();
    }

    private void _satelliteButtonAction() {
        _map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        _updateMapTypeButtons();
    }

    private void _updateMapTypeButtons() {
        // Any map type other than satellite counts as the normal map for button selection.
        int mapType = _map == null ? GoogleMap.MAP_TYPE_NORMAL : _map.getMapType();

        if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            _mapButton.setSelected(false);
            _satelliteButton.setSelected(true);
        } else {
            _mapButton.setSelected(true);
            _satelliteButton.setSelected(false);
        }
    }

    private void _dropNewDraggableReferencePin() {
        // The new pin goes at the centre of the current camera view; the user then drags it into
        // place.
        CameraPosition cameraPosition = _map.getCameraPosition();
        LatLng latLng = cameraPosition.target;

        float draggablePinColor = BitmapDescriptorFactory.HUE_AZURE;
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(draggablePinColor);

        MarkerOptions markerOptions = new MarkerOptions()
                .icon(bitmapDescriptor)
                .position(latLng)
                .draggable(true);

        _referenceMarker = _map.addMarker(markerOptions);
        // Opening the info window here routes through getInfoContents, which inflates the
        // reference layout for this marker.
        _referenceMarker.showInfoWindow();
    }

    private void _referenceButtonAction() {
        Connect connect = _connectedDevice();

        // In reference mode the button offers the active reference screen; otherwise it offers to
        // drop a new pin.
        boolean devInReferenceMode = DeviceWatcher.deviceIsInReferenceMode(connect);

        if (devInReferenceMode) {
            _displayOpenReferenceActivityAlert();
        } else {
            _displayDropReferenceAlert();
        }
    }

    private void _displayDropReferenceAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.reference_point_info_window);
        alert.setMessage(R.string.drop_a_point_alert);

        alert.setPositiveButton(R.string.drop_a_point_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The old pin is removed first to keep the single-pin rule.
                _removeReferenceMarker();
                _dropNewDraggableReferencePin();
            }
        });

        alert.setCancelable(true);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void _displayReferencePointOptionsAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.reference_point_info_window);
        alert.setMessage(R.string.send_reference_alert_message);

        alert.setNegativeButton(R.string.delete_point_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deleting only clears the pin; it sends nothing to the device.
                _removeReferenceMarker();
            }
        });

        alert.setPositiveButton(R.string.send_location_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                _openSendReferenceActivity();
            }
        });
        alert.setCancelable(true);

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void _displayOpenReferenceActivityAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.reference_point_info_window);
        alert.setMessage(R.string.open_active_reference_activity_alert);

        alert.setPositiveButton(R.string.view_status, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                _openActiveReferenceActivity();
            }
        });
        alert.setCancelable(true);

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void _removeReferenceMarker() {
        if (_referenceMarker != null) {
            _referenceMarker.remove();
            _referenceMarker = null;
        }
    }

    private void _openActiveReferenceActivity() {
        // Opens the reference screen without coordinates, unlike _openSendReferenceActivity.
        Intent intent = new Intent(this, SendReferenceMessageActivity.class);
        startActivity(intent);
    }

    private void _openSendReferenceActivity() {
        Intent intent = new Intent(this, SendReferenceMessageActivity.class);

        // Needs a pin on the map; it is only reached from the options alert, which opens from the
        // pin's own info window.
        LatLng position = _referenceMarker.getPosition();
        // These extra keys must match, spelling included, what the receiving activity reads.
        intent.putExtra("REFERENCE_LATTITUDE", position.latitude);
        intent.putExtra("REFERENCE_LONGITUDE", position.longitude);
        startActivity(intent);
    }

    @Override
    protected void _networkStateChanged() {
        // A network change toggles map visibility and refreshes the markers or the list; it does
        // not reload messages.
        _displayMap(_shouldDisplayMap());
        _updateMapAndListDisplay();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from any other view fall through to the empty default.
        int id = view.getId();
        switch (id) {
            case R.id.start_track_button: {
                _trackButtonAction();
                break;
            }
            case R.id.map_button: {
                _mapButtonAction();
                break;
            }
            case R.id.satellite_button: {
                _satelliteButtonAction();
                break;
            }
            case R.id.reference_button: {
                _referenceButtonAction();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = null;
        // Only the reference pin gets the custom layout; returning null lets other markers use the
        // default contents.
        if (_referenceMarker != null && marker.getId().equals(_referenceMarker.getId())) {
            final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.reference_marker_info_window, null);
        }
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, so getInfoContents above supplies only
        // the inner view.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Info-window clicks on message markers are ignored; only the reference pin opens the
        // options alert.
        if (_referenceMarker != null) {
            String markerId = marker.getId();
            if (markerId.equals(_referenceMarker.getId())) {
                _displayReferencePointOptionsAlert();
            }
        }
    }

    public boolean _isCurrentTransmissionMarker(Marker marker) {
        // Returns false for every marker passed in.
        return false;
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int message, int status) {
        super.deviceReceivedMessage(device, message, status);
        // Messages are reloaded only when message 37 arrives with status 0, or when the device
        // watcher reports that the mode changed on this update.
        if ((message == 37 && status == 0) ||
                _commService.deviceWatcher().modeDidChangeOnUpdate()) {
            _reloadMessages();

            // After a reload the camera moves to the first sorted message and opens its info
            // window.
            if (_messages.size() > 0) {
                TxMessage txMessage = _messages.get(0);
                _moveMapToMessage(txMessage);
                _displayInfoWindowForMessage(txMessage);
            }
        }
        // The UI refresh runs for every device message, even ones that cause no reload, so buttons
        // follow mode changes.
        _refreshUi();
    }
}
