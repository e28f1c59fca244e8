/*
 * Fills one list row per HistoryData entry of a HifiMessageScreen with the entry's time,
 * coordinates and delivery-status icon. getView reuses the row the list recycles when there is
 * one, keeping a ViewWrapperHifiMessage in the row tag so child views are looked up once per
 * inflated row. It then binds the entry at the requested position. The constructor keeps the
 * caller's list by reference, so the caller's own later changes to it are what count, size and
 * rows read.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.activity.HifiMessageScreen;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class HifiMessageDataBinder extends BaseAdapter
{
	
	 /**
	  * Replaced in the constructor by the caller's list; getCount, getItem and getView all read
	  * from this one list.
	  */
	 private ArrayList<HistoryData> historyDataArrayList = new ArrayList<HistoryData>();
	
	 HifiMessageScreen mHifiMessageActivity;
	 /**
	  * Set to whichever position getView bound last, which follows the order the list asks for
	  * rows, not the order rows appear on screen.
	  */
	 int ListViewPosition;
	 
	 
	
	   public HifiMessageDataBinder(HifiMessageScreen context,
	        ArrayList<HistoryData> objects) {
	        mHifiMessageActivity = context;
	        historyDataArrayList = objects;
	        selectedPosition = new Vector<Integer>();
	    }
	    Vector<Integer> selectedPosition;
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        // Inflate only when nothing was recycled; the wrapper saved as the tag lets every
	        // later bind of this row skip the view lookups.
	        if (row == null) {
	            LayoutInflater inflater = mHifiMessageActivity.getLayoutInflater();
	            row = inflater.inflate(R.layout.tracking_session_list_row, null);
	            ViewWrapperHifiMessage wrapper= new ViewWrapperHifiMessage(row);
	            row.setTag(wrapper);	           
	        }

	        ViewWrapperHifiMessage viewWrapper = (ViewWrapperHifiMessage) row.getTag();
	        
	        ListViewPosition=position;
	        
	        
	        // The stored time is a string of epoch milliseconds, so "1000" gives a Date one second
	        // after the epoch; a null or non-numeric string makes Long.parseLong throw
	        // NumberFormatException.
	        long unixTime = Long.parseLong(historyDataArrayList.get(position).getUnixTime());
			 Date messageDate = new Date();
			 messageDate.setTime(unixTime);
			
			 // The time pattern comes from a string resource, and a new formatter is built on each
			 // bind.
			 SimpleDateFormat sdf_time = new SimpleDateFormat(mHifiMessageActivity.getResources().getString(R.string.history_screen_formatted_time));
		     viewWrapper.getTimeTv().setText(sdf_time.format(messageDate));
			 
		     
		     Utility utility = new Utility(mHifiMessageActivity);
		     
		     // A "-" in either coordinate marks a missing position; both raw strings are then
		     // shown as they are and neither goes through Utility.
		     if (historyDataArrayList.get(position).getLatitude().equals("-")	|| historyDataArrayList.get(position).getLongitude().equals("-")) {
				viewWrapper.getLatitudeTv().setText("" + historyDataArrayList.get(position).getLatitude());
				viewWrapper.getLongititudeTv().setText("" + historyDataArrayList.get(position).getLongitude());
				
			 } else {
					// The stored user preference picks the display: decimal text from
					// convertStringToDoubleInDecimalFormat, or degree text from
					// convertDecimalStringToDegreeCoordinate.
					if (!UserSharedPreference.getInstance(mHifiMessageActivity).IsCoordinateInDegree()) {

						viewWrapper.getLatitudeTv().setText("" + utility.convertStringToDoubleInDecimalFormat(historyDataArrayList.get(position).getLatitude()));
						viewWrapper.getLongititudeTv().setText("" + utility.convertStringToDoubleInDecimalFormat(historyDataArrayList.get(position).getLongitude()));

					} else {
						viewWrapper.getLatitudeTv().setText(utility.convertDecimalStringToDegreeCoordinate(historyDataArrayList.get(position).getLatitude()));
						viewWrapper.getLongititudeTv().setText(utility.convertDecimalStringToDegreeCoordinate(historyDataArrayList.get(position).getLongitude()));
					}
			}
						
			// Reset to visible first because a recycled row may still be invisible from an earlier
			// entry whose status matched neither code.
			viewWrapper.getMsgStatusIv().setVisibility(View.VISIBLE);
			if (historyDataArrayList.get(position).getStatus() == GlobalConstants.MessageDeliveryStatusCode.NOTDELIVERED.getCode()) {
				viewWrapper.getMsgStatusIv().setImageResource(R.drawable.sync_not_delivered_img);
			} else if (historyDataArrayList.get(position).getStatus() == GlobalConstants.MessageDeliveryStatusCode.DELIVERED.getCode()) {
				viewWrapper.getMsgStatusIv().setImageResource(R.drawable.sync_delivered_img);
			} else
				viewWrapper.getMsgStatusIv().setVisibility(View.INVISIBLE);
	 
	        return row;
	    }
	    
	    	 
	 @Override
		public int getCount() {
			return historyDataArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyDataArrayList.get(position);
		}		

		@Override
		public long getItemId(int position) {
			// The position is the id, so an id names a different entry once the list is reordered
			// or shrunk.
			return position;
		}	
	
}
