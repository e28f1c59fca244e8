/*
 * Binds a list of predefined messages to a list view, holding ids and texts in parallel arrays
 * where ids -1 and -2 mark header rows. Rows after the -2 header count as user messages and rows
 * before it count as device messages. In delete mode each row gets a checkbox whose listener keeps
 * two parallel vectors (selected ids and their origin) in step and updates the screen's select-all
 * and delete buttons; otherwise a row shows a next icon. The delete, demote and promote methods
 * show a progress dialog, run CommunicationManager or DatabaseManager calls on a new thread and
 * report back through a Handler message's arg1.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.CustomProgressDialog;
import com.velretor.spotconnect.app.ui.activity.PreDefMsgScreen;
import com.velretor.spotconnect.app.ui.activity.TypeAndSendActivity;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Adapter that reads and writes fields of the owning PreDefMsgScreen directly, such as its layout
 * mode flag, buttons and progress dialog.
 */
public class PreDefMsgScreenDataBinder extends BaseAdapter {
    private PreDefMsgScreen mPreDefMsgScreen;
    /**
     * Holds message ids, not row positions, of the checked rows; entry i pairs with entry i of
     * selectedMessageFrom.
     */
    private Vector<Integer> selectedPosition = new Vector<Integer>();
    /**
     * Origin of each selected id: messageFromUser (1) for locally stored messages,
     * messageFromDevice (2) for messages on the device.
     */
    public Vector<Integer> selectedMessageFrom = new Vector<Integer>();

    TreeMap<Integer, String> Messages;
    Object[] keys;
    /**
     * messageId and messagesText are parallel: row i shows messagesText[i] and stands for
     * messageId[i].
     */
    int[] messageId;
    String[] messagesText;

    private final int messageFromUser = 1;
    private final int messageFromDevice = 2;
    /**
     * Row index of the first user message; it stays -1 when no -2 header exists, so every row
     * passes the ">= userMessagesStartFrom" test in the checkbox listener and counts as a user
     * message.
     */
    int userMessagesStartFrom = -1;

    /**
     * Constructor taking the messages as a map keyed by message id
     *
     * @param _mFavoriteActivity
     * @param messages           arrays
     */
    public PreDefMsgScreenDataBinder(PreDefMsgScreen _mFavoriteActivity,
                                     TreeMap<Integer, String> messages) {
        mPreDefMsgScreen = _mFavoriteActivity;
        Messages = messages;
        // A TreeMap key set iterates in ascending order, so rows follow id order; keys {-2, -1, 5,
        // 9} put the -2 header at row 0 and set userMessagesStartFrom to 1.
        keys = Messages.keySet().toArray();
        messageId = new int[keys.length];
        messagesText = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            messageId[i] = (Integer) keys[i];

            // Id -2 marks the header after which the user's messages begin
            if (messageId[i] == -2)
                userMessagesStartFrom = i + 1;

            messagesText[i] = Messages.get(keys[i]);
        }
    }

    /**
     * Constructor taking parallel lists of message ids and message texts
     *
     * @param _mFavoriteActivity
     * @param msgId
     * @param messages
     */
    public PreDefMsgScreenDataBinder(PreDefMsgScreen _mFavoriteActivity,
                                     Vector<Integer> msgId,
                                     Vector<String> messages) {
        mPreDefMsgScreen = _mFavoriteActivity;
        messageId = new int[msgId.size()];
        // The two lists are read as parallel; the loop walks msgId and takes the text at the same
        // index.
        messagesText = new String[messages.size()];
        for (int i = 0; i < msgId.size(); i++) {
            messageId[i] = msgId.get(i);

            // Id -2 marks the header after which the user's messages begin
            if (messageId[i] == -2)
                userMessagesStartFrom = i + 1;

            messagesText[i] = messages.get(i);
        }
    }

    public int getCount() {
        return messagesText.length;
    }

    public Object getItem(int position) {
        return messagesText[position];
    }

    public long getItemId(int position) {
        // The row position doubles as the item id; the message id lives in messageId instead.
        return position;
    }

    /**
     * For reseting the set of selected item
     */
    public void deSelectAll() {

        selectedPosition.removeAllElements();
        selectedMessageFrom.removeAllElements();

        // Invalidating rather than just notifying makes the list rebuild its rows, so every
        // visible checkbox is redrawn unchecked.
        notifyDataSetInvalidated();
    }

    /**
     * Selects every non-header row in one pass, rebuilding both vectors from scratch so they stay
     * the same length.
     */
    public void setSelectedAll(boolean isSelected) {
        selectedPosition.removeAllElements();
        selectedMessageFrom.removeAllElements();

        boolean isUseMessageStart = false;

        for (int i = 0; i < messageId.length; i++) {
            // The flag turns on at the -2 header, so rows before it are tagged as device messages
            // and rows from it onward as user messages.
            if (!isUseMessageStart)
                if (messageId[i] == -2)
                    isUseMessageStart = true;

            if (messageId[i] != -1 && messageId[i] != -2) {
                selectedPosition.add(messageId[i]);

                if (isUseMessageStart)
                    selectedMessageFrom.add(messageFromUser);
                else
                    selectedMessageFrom.add(messageFromDevice);
            }
        }


        notifyDataSetInvalidated();
    }

    public android.view.View getView(int position, View convertView, ViewGroup parent) {
        ImageView ivNextIcon;
        View view;
        CheckBox cbItem;
        // Header rows get a fresh list_title view each time; they are never recycled.
        if (messageId[position] == -1 || messageId[position] == -2) {
            view = mPreDefMsgScreen.getLayoutInflater().inflate(R.layout.list_title, null);
        } else {
            if (mPreDefMsgScreen.isLayoutForDelete) {
                // A recycled view is reused only if its tag, the message id set at the end of
                // getView, is not a header id, since a header layout has no checkbox.
                if (convertView == null
                        || Integer.parseInt(String.valueOf(convertView.getTag())) == -1
                        || Integer.parseInt(String.valueOf(convertView.getTag())) == -2) {
                    view = mPreDefMsgScreen.getLayoutInflater().inflate(R.layout.checked_list_items, null);
                    cbItem = (CheckBox) view.findViewById(R.id.checke_list_items_checkbox);
                    // Newly inflated rows get a fixed background colour.
                    view.setBackgroundColor(0xFFE9F8FB);
                    view.setOnClickListener(mClickListenerForCheckListItem);
                    cbItem.setOnCheckedChangeListener(mCheckChangeListener);
                } else {
                    view = convertView;
                    cbItem = (CheckBox) view.findViewById(R.id.checke_list_items_checkbox);
                }

                cbItem.setFocusable(true);
                // The tag carries the row position so the change listener can look up messageId;
                // it is set before setChecked because setChecked fires the listener when the state
                // changes.
                cbItem.setTag(position);

                // Checked state comes from the selection, not from the recycled view; the
                // listener's contains checks keep this from adding duplicate ids.
                if (selectedPosition.contains(messageId[position])) {
                    cbItem.setChecked(true);
                } else {
                    cbItem.setChecked(false);
                }

            } else {
                if (convertView == null
                        || Integer.parseInt(String.valueOf(convertView.getTag())) == -1
                        || Integer.parseInt(String.valueOf(convertView.getTag())) == -2) {
                    view = mPreDefMsgScreen.getLayoutInflater().inflate(R.layout.assist_list, null);
                    ivNextIcon = (ImageView) view.findViewById(R.id.check);
                    // Newly inflated rows get the next drawable; recycled rows keep theirs.
                    ivNextIcon.setBackgroundDrawable(mPreDefMsgScreen.getResources().getDrawable(R.drawable.next));
                    view.setBackgroundColor(0xFFE9F8FB);
                } else {
                    view = convertView;
                    ivNextIcon = (ImageView) view.findViewById(R.id.check);
                    ivNextIcon.setTag(position);
                }
                ivNextIcon.setTag(position);
            }
        }


        // Every row layout used here, headers included, is expected to contain the listLabel text
        // view.
        TextView tvTitle = (TextView) view.findViewById(R.id.listLabel);
        tvTitle.setText(getItem(position).toString());
        // Tagging the view with its message id lets the recycling checks above tell header views
        // from item views.
        view.setTag(messageId[position]);

        return view;
    }

    public int getSelectedMsgCount() {
        return selectedPosition.size();
    }

    /**
     * Delete selected messages.
     *
     * @param mHandler
     */
    public void deleteSelectedMessages(final Handler mHandler) {

        // The delete button stays disabled while the background work runs.
        mPreDefMsgScreen.btnDeletePredefinedMessage.setEnabled(false);
        // The screen's dialog is created once and reused on later deletes.
        if (mPreDefMsgScreen.progressDialog == null) {
            mPreDefMsgScreen.progressDialog = new CustomProgressDialog(mPreDefMsgScreen);
            mPreDefMsgScreen.progressDialog.getWindow().setBackgroundDrawable(mPreDefMsgScreen.getResources().getDrawable(android.R.color.transparent));
        }
        mPreDefMsgScreen.progressDialog.setMessage(mPreDefMsgScreen.getResources().getString(R.string.deleting));
        mPreDefMsgScreen.progressDialog.show();

        // Network and database calls run off the UI thread; the result comes back only through
        // mHandler.
        new Thread() {
            public void run() {
                int[] message_id = new int[selectedPosition.size()];

                for (int position = 0; position < message_id.length; position++) {
                    // Each selected id goes to the device call or the local call depending on the
                    // origin stored at the same index.
                    message_id[position] = Integer.parseInt(selectedPosition.get(position).toString());
                    try {
                        if (selectedMessageFrom.get(position) == messageFromDevice)
                            // If message is to be removed from device
                            CommunicationManager.getInstance(mPreDefMsgScreen, null).removeDevicePredefinedMessage(message_id[position]);
                        else if (selectedMessageFrom.get(position) == messageFromUser)
                            // If message is to be removed from spot connect screen(i.e. local database)
                            CommunicationManager.getInstance(mPreDefMsgScreen, null).deletePredefinedMessage(message_id[position]);
                    } catch (SpotException e) {
                        // A failed delete marks that entry of the local array with -100, and the
                        // loop goes on to the next id.
                        message_id[position] = -100;
                        e.printStackTrace();
                    }
                }

                // Sent once after the loop, with arg1 0 whatever the individual results were.
                Message msg = new Message();
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Removes the message from the unite and then from the local database. The handler gets arg1 0 on
     * success and 1 if the local database delete fails.
     *
     * @param mHandler
     * @param msgId
     */
    public void deleteMessageBasedOnMsgId(final Handler mHandler, final int msgId) {
        mPreDefMsgScreen.btnDeletePredefinedMessage.setEnabled(false);
        // Unlike deleteSelectedMessages, this always builds a new dialog and replaces the screen's
        // field.
        mPreDefMsgScreen.progressDialog = new CustomProgressDialog(mPreDefMsgScreen);
        mPreDefMsgScreen.progressDialog.setMessage(mPreDefMsgScreen.getResources().getString(R.string.demoting));
        mPreDefMsgScreen.progressDialog.getWindow().setBackgroundDrawable(mPreDefMsgScreen.getResources().getDrawable(android.R.color.transparent));
        mPreDefMsgScreen.progressDialog.show();

        new Thread() {
            public void run() {

                // A device-side failure is only printed, so the local delete below still runs.
                try {
                    // Delete message from unite
                    CommunicationManager.getInstance(mPreDefMsgScreen, null).removeDevicePredefinedMessage(msgId);

                } catch (SpotException e) {
                    e.printStackTrace();
                }

                // arg1 reflects only the local database delete: 0 when it succeeds, 1 when it
                // throws.
                try {
                    // Delete message from local database
                    DatabaseManager.getInstance(mPreDefMsgScreen).m_PredefinedMsgTable.deletePredefinedMessage(msgId);

                    Message msg = new Message();
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);

                } catch (SpotException e) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);

                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Adds an existing message to the unite. The handler gets arg1 0 on success and 1 on failure.
     *
     * @param mHandler
     * @param msgId
     */
    public void moveMessageBasedOnMsgId(final Handler mHandler, final int msgId) {
        mPreDefMsgScreen.btnDeletePredefinedMessage.setEnabled(false);
        mPreDefMsgScreen.progressDialog = new CustomProgressDialog(mPreDefMsgScreen);
        mPreDefMsgScreen.progressDialog.setMessage(mPreDefMsgScreen.getResources().getString(R.string.promoting));
        mPreDefMsgScreen.progressDialog.getWindow().setBackgroundDrawable(mPreDefMsgScreen.getResources().getDrawable(android.R.color.transparent));
        mPreDefMsgScreen.progressDialog.show();

        new Thread() {
            public void run() {
                try {
                    // Add message from local data base to unite.
                    CommunicationManager.getInstance(mPreDefMsgScreen, null).addExistingPredefinedMessagesToDevice(msgId, 1);

                    Message msg = new Message();
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);

                } catch (SpotException e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Reads the row position from the clicked view's tag and opens TypeAndSendActivity with that
     * row's id and text under the modify-favorite action, awaiting a result with request code 0.
     */
    View.OnClickListener mItemClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("message_id", messageId[Integer.parseInt(v.getTag().toString())]);
            bundle.putString("message", getItem(Integer.parseInt(v.getTag().toString())).toString());

            Intent intent = new Intent(mPreDefMsgScreen, TypeAndSendActivity.class);
            intent.setAction(mPreDefMsgScreen.getResources().getString(R.string.action_modify_favorite_message));
            intent.putExtras(bundle);

            mPreDefMsgScreen.startActivityForResult(intent, 0);
        }
    };

    View.OnClickListener mClickListenerForCheckListItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicking anywhere on the row flips the checkbox, which in turn fires
            // mCheckChangeListener.
            CheckBox cbItem = (CheckBox) v.findViewById(R.id.checke_list_items_checkbox);

            if (cbItem.isChecked()) {
                cbItem.setChecked(false);
            } else {
                cbItem.setChecked(true);
            }
        }
    };

    CheckBox.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag holds the row position, so messageId[tag] is the id that is added or
            // removed.
            if (isChecked) {
                if (!selectedPosition.contains(messageId[Integer.parseInt(buttonView.getTag().toString())])) {
                    // Add to the selected list
                    selectedPosition.add(messageId[Integer.parseInt(buttonView.getTag().toString())]);

                    // Origin is chosen by row position; with userMessagesStartFrom 3, row 2 is
                    // tagged device and row 3 user.
                    if (Integer.parseInt(buttonView.getTag().toString()) >= userMessagesStartFrom)
                        selectedMessageFrom.add(messageFromUser);
                    else
                        selectedMessageFrom.add(messageFromDevice);
                }
            } else {
                // The origin entry is removed first, using the id's index, because that index is
                // gone once the id itself is removed; this keeps the two vectors aligned.
                if (selectedPosition.contains(new Integer(messageId[Integer.parseInt(buttonView.getTag().toString())]))) {
                    // Remove from selected list
                    selectedMessageFrom.remove(selectedPosition.indexOf(new Integer(messageId[Integer.parseInt(buttonView.getTag().toString())])));
                    selectedPosition.removeElement(messageId[Integer.parseInt(buttonView.getTag().toString())]);
                }
            }
            selectAllDeSelectAll();
        }

        /**
         * Check for select all/ Deselect all button
         */
        private void selectAllDeSelectAll() {
            // Any selection enables delete and shows the select-all image unless it is already
            // shown.
            if (selectedPosition.size() > 0) {
                // For delete button
                mPreDefMsgScreen.btnDeletePredefinedMessage.setEnabled(true);

                if (!mPreDefMsgScreen.isSelectAllDisplayed) {
                    mPreDefMsgScreen.isSelectAllDisplayed = true;
                    mPreDefMsgScreen.btnSelectAllPredefinedMessage
                            .setBackgroundResource(R.drawable.selector_selectall_btn);

                }
                // Treats the list as having two header rows; with 7 rows, selecting 5 switches the
                // button to its deselect-all image.
                if (selectedPosition.size() == messagesText.length - 2) {
                    mPreDefMsgScreen.isSelectAllDisplayed = false;
                    mPreDefMsgScreen.btnSelectAllPredefinedMessage
                            .setBackgroundResource(R.drawable.selector_deselectall_btn);
                }

            } else {
                // An empty selection resets the button to select-all and disables delete.
                mPreDefMsgScreen.isSelectAllDisplayed = true;
                mPreDefMsgScreen.btnSelectAllPredefinedMessage
                        .setBackgroundResource(R.drawable.selector_selectall_btn);

                mPreDefMsgScreen.btnDeletePredefinedMessage.setEnabled(false);
            }
        }
    };
}
