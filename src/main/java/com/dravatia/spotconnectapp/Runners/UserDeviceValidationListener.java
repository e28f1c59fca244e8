/*
 * Callback contract for device validation: either a yes/no result or the failed API response.
 */
package com.dravatia.spotconnectapp.Runners;

import com.brisalor.Web.BrisaLorResponse;

public interface UserDeviceValidationListener {
    void didCheckValidationsOnDevice(boolean isValid);
    void failedToGetValidationInformation(BrisaLorResponse response);
}
