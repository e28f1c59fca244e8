/*
 * Checks whether a device, identified by its ESN, belongs to a user, either locally through the
 * User model or by fetching the user's devices from the BrisaLor API. validateWithApi starts the
 * request with the user's credentials and passes this object as the listener.
 * apiDidReceiveResponse then passes the parsed devices through the app's Device model and reports
 * a match, or a failure, to the optional listener.
 */
package com.dravatia.spotconnectapp.Runners;

import android.util.Log;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.brisalor.model.Device;
import com.dravatia.spotconnectapp.Models.User;

import java.util.ArrayList;

public class UserDeviceValidator implements BrisaLorListener{
    private static final String TAG = "UserDeviceValidator";
    private User _user;

    private int _deviceEsn;

    private UserDeviceValidationListener _listener;

    public static final String VALID_DEVICE_ACTION = "com.dravatia.spotconnectapp.Runners.UserDeviceValidator.VALID_DEVICE_ACTION";
    public static final String INVALID_DEVICE_ACTION = "com.dravatia.spotconnectapp.Runners.UserDeviceValidator.INVALID_DEVICE_ACTION";

    public UserDeviceValidator(User user, int deviceEsn, UserDeviceValidationListener listener){
        _user = user;
        _deviceEsn = deviceEsn;
        _listener = listener;
    }

    /**
     * This check is local only: it makes no API call and does not notify the listener.
     */
    public boolean deviceIsValid(){
        return _user.ownsDevice(_deviceEsn);
    }


    /**
     * The result comes back later through apiDidReceiveResponse, not as a return value.
     */
    public void validateWithApi(){
        BrisaLor spot = new BrisaLor(_user.userName(), _user.password());
        spot.getUserDevices(this);
    }

    private void _notifyListenerOfPairValidation(boolean isValid){
        if (_listener != null){
            _listener.didCheckValidationsOnDevice(isValid);
        }
    }

    private void _notifyListenerOfFailedApiCall(BrisaLorResponse response){
        if (_listener != null){
            _listener.failedToGetValidationInformation(response);
        }
    }

    @Override
    public void apiDidReceiveResponse(BrisaLorResponse response, int responseId){
        // Stays false unless devices were parsed. An unsuccessful response, one with errors, or an
        // unparseable body all fall through to the failure callback.
        boolean responseSuccessful = false;
        Log.e(TAG, "apiDidReceiveRespons Callback");
        if (response.wasSuccessful() && !response.hasErrors()){
            Log.e(TAG, "apiDidReceiveRespons response is usable");
            ArrayList<Device> newDevices = Device.devicesFromDeviceResponse(response.toJson());
            if (newDevices != null){
                Log.e(TAG, "devices were parsed correctly");
                // The API devices go through the app's insertDevices, and it is the list that call
                // returns that gets matched against the ESN.
                ArrayList<com.dravatia.spotconnectapp.Models.Device> devices = com.dravatia.spotconnectapp.Models.Device.insertDevices(newDevices, _user);
                responseSuccessful = true;
                boolean filteredDevicesValid = _checkDeviceList(devices);
                Log.e(TAG, String.format("device list returned %b", filteredDevicesValid));
                _notifyListenerOfPairValidation(filteredDevicesValid);
            }

        }

        if (!responseSuccessful){
            _notifyListenerOfFailedApiCall(response);
        }
    }

    private boolean _checkDeviceList(ArrayList<com.dravatia.spotconnectapp.Models.Device> devices){
        boolean isValid = false;

        // Linear scan that stops at the first device whose ESN equals the one being validated; an
        // empty list yields false.
        for (com.dravatia.spotconnectapp.Models.Device d : devices){
            if (d.esn() == _deviceEsn){
                isValid = true;
                break;
            }
        }

        return isValid;
    }
}
