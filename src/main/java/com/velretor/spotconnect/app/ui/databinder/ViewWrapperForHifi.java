package com.velretor.spotconnect.app.ui.databinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

/**
 * Caches the child views of one row. It looks up the same ids as ViewWrapper, so it works with any
 * layout that has those ids.
 */
class ViewWrapperForHifi {
    View base;
    ImageView MsgstatusImage = null, arrowImage = null;
    TextView datetv = null, timetv = null, msgtv = null, loadingTv = null;

    CheckBox chckBox = null;
    LinearLayout dateTimeLL = null;

    /**
     * Instantiates a new view wrapper.
     *
     * @param base the base
     */
    public ViewWrapperForHifi(View base) {
        this.base = base;
    }

    /**
     * Gets the msg status iv.
     *
     * @return the msg status iv
     */
    protected ImageView getMsgStatusIv() {
        // Lazy lookup. A null result is not cached, so a missing id is searched for again on every
        // call.
        if (MsgstatusImage == null) {
            MsgstatusImage = (ImageView) base.findViewById(R.id.IvMsgstatus);
        }
        return (MsgstatusImage);
    }

    /**
     * Gets the arrow image.
     *
     * @return the arrow image
     */
    protected ImageView getArrowImage() {
        if (arrowImage == null) {
            arrowImage = (ImageView) base.findViewById(R.id.imageView_Arrow);
        }
        return (arrowImage);
    }

    /**
     * Gets the date tv.
     *
     * @return the date tv
     */
    protected TextView getDateTv() {
        if (datetv == null) {
            datetv = (TextView) base.findViewById(R.id.datetv);
        }
        return (datetv);
    }

    /**
     * Gets the loading tv.
     *
     * @return the loading tv
     */
    protected TextView getLoadingTv() {
        if (loadingTv == null) {
            // Backed by listLabel, the same id that holds the group name in the picker rows.
            loadingTv = (TextView) base.findViewById(R.id.listLabel);
        }
        return (loadingTv);
    }

    /**
     * Gets the time tv.
     *
     * @return the time tv
     */
    protected TextView getTimeTv() {
        if (timetv == null) {
            timetv = (TextView) base.findViewById(R.id.timetv);
        }
        return (timetv);
    }

    /**
     * Gets the msg tv.
     *
     * @return the msg tv
     */
    protected TextView getMsgTv() {
        if (msgtv == null) {
            msgtv = (TextView) base.findViewById(R.id.msgtv);
        }
        return (msgtv);
    }


    /**
     * Gets the checkbox.
     *
     * @return the checkbox
     */
    protected CheckBox getCheckbox() {
        if (chckBox == null) {
            // history_checkbox must be a CheckBox in the layout, or this cast throws.
            chckBox = (CheckBox) base.findViewById(R.id.history_checkbox);
        }
        return (chckBox);
    }


    /**
     * Gets the date time rl.
     *
     * @return the date time rl
     */
    protected LinearLayout getDateTimeRl() {
        if (dateTimeLL == null) {
            // dateTimeRL must be a LinearLayout, or this cast throws.
            dateTimeLL = (LinearLayout) base.findViewById(R.id.dateTimeRL);
        }
        return (dateTimeLL);
    }

}
