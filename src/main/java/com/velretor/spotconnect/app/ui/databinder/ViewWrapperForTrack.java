package com.velretor.spotconnect.app.ui.databinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

/**
 * Caches the status icon, time, latitude and longitude views of a track list row. Only these four
 * have getters.
 */
class ViewWrapperForTrack  {
    View base;
    ImageView MsgstatusImage = null, arrowImage = null;
    TextView datetv = null, timetv = null,lattv = null,longtv = null, msgtv = null;

    CheckBox chckBox = null;


    /**
     * Instantiates a new view wrapper.
     *
     * @param base the base
     */
    public ViewWrapperForTrack(View base) {
        this.base = base;
    }

    /**
     * Gets the msg status iv.
     *
     * @return the msg status iv
     */
    ImageView getMsgStatusIv() {
        // Looked up once on first use. If the id is missing, this returns null and searches again
        // next time.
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
        // The view is found by track_list_row_lat_data, so the row layout must contain that id.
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
        if (longtv == null) {
            longtv = (TextView) base.findViewById(R.id.track_list_row_long_data);
        }
        return (longtv);
    }

}
