/*
 * Fills one list row per HistoryData entry of a HistoryMessageScreen with the entry's time, its
 * coordinates and its delivery-status icon. getView reuses a recycled row when the list passes
 * one, reading the ViewWrapperForTrack kept in the row tag instead of looking child views up
 * again. The caller's list is kept by reference, so count, items and rows follow whatever the
 * caller puts in it.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.activity.HistoryMessageScreen;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class HistoryDataBinderForTrack extends BaseAdapter{
	
	 /**
	  * Replaced in the constructor by the caller's list; every lookup in this adapter reads from
	  * it.
	  */
	 private ArrayList<HistoryData> historyDataArrayList = new ArrayList<HistoryData>();
	
	 HistoryMessageScreen mHistoryActivity;
	 /**
	  * Holds whichever position getView bound last, which depends on the order the list requests
	  * rows.
	  */
	 int ListViewPosition;
	 String am_pm;
	 
	
	   public HistoryDataBinderForTrack(HistoryMessageScreen context,
	        ArrayList<HistoryData> objects) {
	        mHistoryActivity = context;
	        historyDataArrayList = objects;
	        selectedPosition = new Vector<Integer>();
	    }
	    Vector<Integer> selectedPosition;
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        // Inflate only when there is no recycled row, storing the wrapper as the tag for
	        // reuse.
	        if (row == null) {
	            LayoutInflater inflater = mHistoryActivity.getLayoutInflater();
	            row = inflater.inflate(R.layout.tracking_session_list_row, null);
	            ViewWrapperForTrack wrapper= new ViewWrapperForTrack(row);
	            row.setTag(wrapper);	           
	        }

	        ViewWrapperForTrack viewWrapper = (ViewWrapperForTrack) row.getTag();
	        
	        ListViewPosition=position;
	        
	        
	        // The time is parsed from an epoch-millisecond string, e.g. "60000" gives one minute
	        // after the epoch; a null or non-numeric value makes parseLong throw.
	        long unixTime = Long.parseLong(historyDataArrayList.get(position).getUnixTime());
			 Date messageDate = new Date();
			 messageDate.setTime(unixTime);
			 
			 SimpleDateFormat sdf_time = new SimpleDateFormat(mHistoryActivity.getResources().getString(R.string.history_screen_formatted_time));
		     viewWrapper.getTimeTv().setText(sdf_time.format(messageDate));
			 
		     Utility utility = new Utility(mHistoryActivity);
		     
		     // A "-" in either coordinate marks a missing position, and both raw strings are shown
		     // without conversion.
		     if (historyDataArrayList.get(position).getLatitude().equals("-")	|| historyDataArrayList.get(position).getLongitude().equals("-")) {
				viewWrapper.getLatitudeTv().setText("" + historyDataArrayList.get(position).getLatitude());
				viewWrapper.getLongititudeTv().setText("" + historyDataArrayList.get(position).getLongitude());
				
			 } else {
					// The stored preference picks decimal display through
					// convertStringToDoubleInDecimalFormat, or degree display through
					// convertDecimalStringToDegreeCoordinate.
					if (!UserSharedPreference.getInstance(mHistoryActivity).IsCoordinateInDegree()) {
						viewWrapper.getLatitudeTv().setText("" + utility.convertStringToDoubleInDecimalFormat(historyDataArrayList.get(position).getLatitude()));
						viewWrapper.getLongititudeTv().setText("" + utility.convertStringToDoubleInDecimalFormat(historyDataArrayList.get(position).getLongitude()));

					} else {
						viewWrapper.getLatitudeTv().setText(utility.convertDecimalStringToDegreeCoordinate(historyDataArrayList.get(position).getLatitude()));
						viewWrapper.getLongititudeTv().setText(utility.convertDecimalStringToDegreeCoordinate(historyDataArrayList.get(position).getLongitude()));
					}
				}
	 		
			// Made visible again first, since a recycled row may still be hidden from an entry
			// whose status was neither delivered nor not delivered.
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
			// The position is the id, so it stays meaningful only while the list is unchanged.
			return position;
		}	
	
}
