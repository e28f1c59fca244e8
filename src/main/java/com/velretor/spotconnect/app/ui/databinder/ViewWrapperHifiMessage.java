package com.velretor.spotconnect.app.ui.databinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

/**
 * Holds the same four getters and the same track_list_row ids as ViewWrapperForTrack, so it fits
 * the same row layout.
 */
class ViewWrapperHifiMessage {
    View base;
    ImageView MsgstatusImage = null, arrowImage = null;
    TextView datetv = null, timetv = null,lattv = null,longtv = null, msgtv = null;

    CheckBox chckBox = null;


    /**
     * Instantiates a new view wrapper.
     *
     * @param base the base
     */
    public ViewWrapperHifiMessage(View base) {
        this.base = base;
    }

    /**
     * Gets the msg status iv.
     *
     * @return the msg status iv
     */
    ImageView getMsgStatusIv() {
        // Looked up once and then reused. A missing id stays null and is searched for on each
        // call.
        if (MsgstatusImage == null) {
            MsgstatusImage = (ImageView) base.findViewById(R.id.track_list_row_Msgstatus_Iv);
        }
        return (MsgstatusImage);
    }

    /**
     * Gets the time tv.
     *
     * @return the time tv
     */
    TextView getTimeTv() {
        if (timetv == null) {
            timetv = (TextView) base.findViewById(R.id.track_list_row_time_tv);
        }
        return (timetv);
    }

    /**
     * Gets the latitude tv.
     *
     * @return the latitude tv
     */
    TextView getLatitudeTv() {
        if (lattv == null) {
            lattv = (TextView) base.findViewById(R.id.track_list_row_lat_data);
        }
        return (lattv);
    }
    /**
     * Gets the longitude tv.
     *
     * @return the longitude tv
     */
    TextView getLongititudeTv() {
        // The view is found by track_list_row_long_data. A layout without it makes this return
        // null.
        if (longtv == null) {
            longtv = (TextView) base.findViewById(R.id.track_list_row_long_data);
        }
        return (longtv);
    }

}
