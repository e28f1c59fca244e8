/*
 * Backs the history list of a HistoryActivity. It shows message rows, or tracking-session rows
 * with a start to end time span when button 2 is current and the message layout is hidden. Checked
 * rows are held as positions in selectedPosition, which the checkbox listener, setSelectedAll,
 * unSelectAll and both delete methods share. The listener also keeps the activity's select-all and
 * delete buttons in step with how many rows are checked. Each delete method reads the selected
 * positions on a new thread, removes the matching database records, clears the selection and posts
 * message 4 to the caller's handler.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.activity.HistoryActivity;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class HistoryDataBinder extends BaseAdapter {
	
 private ArrayList<HistoryData> historyDataArrayList = new ArrayList<HistoryData>();
	
 HistoryActivity mHistoryActivity;
 int ListViewPosition;
 String am_pm;
 public boolean isEndOfList;
 
 public HistoryDataBinder(HistoryActivity context, ArrayList<HistoryData> objects) {
	 mHistoryActivity = context;
	 historyDataArrayList = objects;
	 isEndOfList=false;
     selectedPosition = new Vector<Integer>();
 }
    
 /**
  * Indexes into historyDataArrayList, in the order they were checked; they point at the right
  * entries only while that list keeps its order and length.
  */
 public Vector<Integer> selectedPosition;
 public  int getNoOfSelectedElementsinList()
 {
	 return selectedPosition.size();
 }
 
 /**
  * Rebuilds the selection as every index, e.g. a list of 3 gives [0, 1, 2], then redraws so
  * getView checks each bound row's checkbox.
  */
 public void setSelectedAll()
 {
	 selectedPosition.removeAllElements();
	 for (int i=0;i<historyDataArrayList.size();i++)
	 {
		 selectedPosition.add(i);
	 }
	 notifyDataSetChanged();
 }
 /**
  * Clearing then redrawing makes getView uncheck every bound row, which in turn runs the listener
  * and updates the activity's buttons.
  */
 public void unSelectAll()
 {
	
	 selectedPosition.removeAllElements();
	 notifyDataSetChanged();
 }
	  
	    
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
     View row = convertView;
     if (row == null) {
         LayoutInflater inflater = mHistoryActivity.getLayoutInflater();
         row = inflater.inflate(R.layout.history_list_row, null);
         ViewWrapper wrapper= new ViewWrapper(row);
         row.setTag(wrapper);
         // The listener is attached once per inflated row; it finds its row through the checkbox
         // tag, which every bind rewrites, so a recycled checkbox reports its current position.
         wrapper.getCheckbox().setOnCheckedChangeListener(mCheckChangeListener);
     }

     ViewWrapper viewWrapper = (ViewWrapper) row.getTag();
     
     // In checkbox mode the checkbox replaces the arrow image; otherwise the arrow shows and the
     // checkbox is hidden and unfocusable.
     if (mHistoryActivity.isCheckBoxVisible) {
		 viewWrapper.getCheckbox().setVisibility(View.VISIBLE);
		 viewWrapper.getArrowImage().setVisibility(View.GONE);
		 viewWrapper.getCheckbox().setFocusable(true);
	 }
	 else
	 {
		 viewWrapper.getCheckbox().setVisibility(View.GONE);
		 viewWrapper.getArrowImage().setVisibility(View.VISIBLE);
		 viewWrapper.getCheckbox().setFocusable(false);
	}
     // The tag must be set before setChecked, because setChecked runs mCheckChangeListener when
     // the state changes and the listener reads this tag; a stale tag would add or remove the
     // wrong position.
     viewWrapper.getCheckbox().setTag(position);
     ListViewPosition=position;
	 // contains compares with equals, so the boxed position matches the Integer stored by the
	 // listener.
	 if (selectedPosition.contains(new Integer(position))){
		 viewWrapper.getCheckbox().setChecked(true);
	 }

	 else {
		 viewWrapper.getCheckbox().setChecked(false);
	 }
     
     
     
     // 2 is the track button
     if (mHistoryActivity.msgLL.getVisibility() == View.VISIBLE
 			|| mHistoryActivity.currentButtonPressed != 2) {
     
	     // Message mode, reached when msgLL is visible or the current button is not 2: shows the
	     // message text, its date, its time and its delivery status.
	     viewWrapper.getTimeTv().setVisibility(View.VISIBLE);
	     viewWrapper.getMsgTv().setText(historyDataArrayList.get(position).getMessageText());	
	     // A null time falls back to 0, so the row shows the epoch date instead of throwing.
	     long unixTime = 0;
	     if(historyDataArrayList.get(position).getUnixTime()!=null)
				 unixTime = Long.parseLong(historyDataArrayList.get(position).getUnixTime());
	     Date msgDate = new Date();
	     msgDate.setTime(unixTime);
	     SimpleDateFormat sdf = new SimpleDateFormat(mHistoryActivity.getResources().getString(R.string.history_screen_formatted_date));
	     
	     viewWrapper.getDateTv().setText(sdf.format(msgDate));
	     
	     SimpleDateFormat sdf_time = new SimpleDateFormat(mHistoryActivity.getResources().getString(R.string.history_screen_formatted_time));
	     
	     
	     SimpleDateFormat myFormat = new SimpleDateFormat(mHistoryActivity.getResources().getString(R.string.history_screen_formatted_time));
	     viewWrapper.getTimeTv().setText(myFormat.format(msgDate));
	     
	     // Reset to visible first because a recycled row may be invisible from an entry whose
	     // status matched neither code.
	     viewWrapper.getMsgStatusIv().setVisibility(View.VISIBLE);
	     if (historyDataArrayList.get(position).getStatus() == GlobalConstants.MessageDeliveryStatusCode.NOTDELIVERED.getCode()) {
			 viewWrapper.getMsgStatusIv().setImageResource(R.drawable.sync_not_delivered_img);
		 } else if (historyDataArrayList.get(position).getStatus() == GlobalConstants.MessageDeliveryStatusCode.DELIVERED.getCode()) {
			 viewWrapper.getMsgStatusIv().setImageResource(R.drawable.sync_delivered_img);
		 } else
			 viewWrapper.getMsgStatusIv().setVisibility(View.INVISIBLE);
     } 
     
     
     else if (mHistoryActivity.currentButtonPressed == 2){
    	 	 // Track mode puts the time span in the message field. For example, a start formatted
    	 	 // as 10:00 and an end formatted as 11:30 give "10:00 - 11:30". An ending time of 0
    	 	 // marks a session that is still open and gives "10:00...", and the current time that
    	 	 // endDate then holds is formatted but not shown.
    	 	 Date startDate = new Date();
			 startDate.setTime(historyDataArrayList.get(position).getStartingUnixTime());
			 SimpleDateFormat sdf = new SimpleDateFormat(mHistoryActivity.getResources().getString(R.string.history_screen_formatted_date));
		     viewWrapper.getDateTv().setText(sdf.format(startDate));
		     
		     SimpleDateFormat sdf_time1 = new SimpleDateFormat(mHistoryActivity.getResources().getString(R.string.history_screen_formatted_time));
		   
		     String startTime = sdf_time1.format(startDate);
		     String finalDate = "";
		     
		     Date endDate = new Date();
		    
		     if(historyDataArrayList.get(position).getEndingUnixTime()!=0)
				 endDate.setTime(historyDataArrayList.get(position).getEndingUnixTime());
		     else
		    	 finalDate = "...";
		     
		     SimpleDateFormat sdf_time2 = new SimpleDateFormat(mHistoryActivity.getResources().getString(R.string.history_screen_formatted_time));
		     String endTime = sdf_time2.format(endDate);
		     if(!finalDate.equals("..."))
		    	 finalDate = " - " + endTime;
		     
		     viewWrapper.getMsgTv().setText(startTime + finalDate);
		     
		     // The separate time field is hidden here, so the date block is centred vertically.
		     viewWrapper.getDateTimeRl().setGravity(Gravity.CENTER_VERTICAL);
		     viewWrapper.getTimeTv().setVisibility(View.GONE);
     }
         
	 		    
     return row;
 }
	 
 /**
  * Adds or removes the tag's position, checking contains first so a position is never stored
  * twice. Then it sets the activity's state: with none checked, delete is disabled and select-all
  * shows; with some checked, delete is enabled; with all checked, e.g. 3 of 3, unSelectAll becomes
  * true and deselect-all shows.
  */
 CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

 @Override
 public void onCheckedChanged(CompoundButton buttonView,
         boolean isChecked) {
     
     if (isChecked) {
         if (!selectedPosition.contains(new Integer(buttonView.getTag().toString())))
         	selectedPosition.add(Integer.parseInt(buttonView.getTag().toString()));
     } else {
         // removeElement takes an Object, so the parsed int is boxed and removed by value, not by
         // index.
         if (selectedPosition.contains(new Integer(buttonView.getTag().toString())))
         	selectedPosition.removeElement(Integer.parseInt(buttonView.getTag().toString()));
     }
     
     
     if (selectedPosition.size() > 0 ) {
    	 	mHistoryActivity.unSelectAll = false;
    	 	mHistoryActivity.selectAllBtn.setBackgroundResource(R.drawable.selector_history_selectall);
			mHistoryActivity.deleteBtn.setEnabled(true);
 			
 			if (selectedPosition.size() == historyDataArrayList.size() ) {
 				mHistoryActivity.unSelectAll = true;
 				mHistoryActivity.selectAllBtn.setBackgroundResource(R.drawable.selector_history_deselectall);
 			} 
	 }
     else {
    	 mHistoryActivity.unSelectAll = false;
    	 mHistoryActivity.selectAllBtn.setBackgroundResource(R.drawable.selector_history_selectall);
    	 mHistoryActivity.deleteBtn.setEnabled(false);
     }
 	}
 };
 
 
 	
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
		return position;
	}
	
	/**
	 * Shows the progress dialog on the calling thread, then builds two parallel arrays on a new
	 * thread: the session id and message time of each selected row, with a null time sent as 0.
	 */
	public void deleteDataFromDataBase(final Handler deleteHandler) {
		mHistoryActivity.showProgressDialog(mHistoryActivity.getResources().getString(R.string.deleting));
		new Thread(new Runnable() {     
			@Override
			public void run() {

				long session_id[] = new long[selectedPosition.size()];
				long msg_Time[] = new long[selectedPosition.size()];
				for (int i = 0; i < msg_Time.length; i++) {
					session_id[i] = historyDataArrayList.get(selectedPosition.get(i)).getSessionId();
					String unixTime = historyDataArrayList.get(selectedPosition.get(i)).getUnixTime();
					msg_Time[i] = unixTime != null ? Long.parseLong(unixTime) : 0;
				}

				// The two arrays are matched by index, so entry i of each describes the same
				// message.
				DatabaseManager.getInstance(mHistoryActivity).m_MessageInfoTable.deleteMessageInfo(session_id, msg_Time);
				selectedPosition.removeAllElements();
				// 4 signals that deletion has finished
				deleteHandler.sendEmptyMessage(4);
			}
		}).start();	
	}
	
	/**
	 * Collects only session ids. A SpotException is printed, and the selection is still cleared
	 * and message 4 still sent, so the handler sees the same completion signal either way.
	 */
	public void deleteTrackDataFromDataBase(final Handler deleteHandler) {
		mHistoryActivity.showProgressDialog(mHistoryActivity.getResources().getString(R.string.deleting));
		new Thread(new Runnable() {     
			@Override
			public void run() {

				long trackSessionId[] = new long[selectedPosition.size()];
				for (int i = 0; i < trackSessionId.length; i++)
					trackSessionId[i] = historyDataArrayList.get(selectedPosition.get(i)).getSessionId();
				try {
					DatabaseManager.getInstance(mHistoryActivity).m_TrackingSessionInfoTable.deleteTrackingSessionInfo(trackSessionId);
				} catch (SpotException e) {
					e.printStackTrace();
				}
				selectedPosition.removeAllElements();
				// 4 signals that deletion has finished
				deleteHandler.sendEmptyMessage(4);
			}
		}).start();	
	}
	

	
	/**
	 * In checkbox mode a click on a row toggles its checkbox, which runs mCheckChangeListener just
	 * as a direct tap would.
	 */
	View.OnClickListener mClickListenerForCheckListItem =  new  View.OnClickListener(){
        
        @Override
        public void onClick(View v) {
            
            if(mHistoryActivity.isCheckBoxVisible){
                CheckBox cbItem = (CheckBox)v.findViewById(R.id.history_checkbox);
                if(cbItem.isChecked())
                    cbItem.setChecked(false);
                else
                    cbItem.setChecked(true);
            }
            
        }
    };
    
}
