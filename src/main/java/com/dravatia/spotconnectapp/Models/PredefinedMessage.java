/*
 * Maps rows of the predefined_messages table to objects and back, on top of SpotModel, whose save,
 * insert and update logic calls this class's attributesForDatabase, hydrateFromRow and
 * instanceExistsInDatabase. Messages received as com.brisalor.model.PredefinedMessage objects get
 * the owning user's pk in insertMessages and are saved one at a time. purgeStaleMessages then
 * deletes that user's rows whose pk is not in a given list. Every read goes through
 * messagesFromQuery, which runs a raw query and builds one object per row with messageFromCursor.
 * Device lookups join through device_pdm, whose d_index column selects or orders a device's
 * messages.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PredefinedMessage extends SpotModel{

    private String _text;
    /**
     * -1 means no owner has been set; while it holds that value, attributesForDatabase leaves
     * user_pk out of the written values.
     */
    private int    _userPk = -1;

    public void setText(String text){
        _text = text;
    }

    public String text(){
        return _text;
    }

    public void setUserPk(int pk){
        _userPk = pk;
    }

    public int userPk(){
        return _userPk;
    }

    @Override
    protected ContentValues attributesForDatabase(){
        ContentValues cv = new ContentValues();
        String attr;
        int    value;

        // Columns are written only when the field is set, so an update never overwrites a stored
        // column with null from an unset field.
        if(null != (attr = text())){
            cv.put("text", attr);
        }

        if(-1 != (value = userPk())){
            cv.put("user_pk", value);
        }

        // Putting pk into the values means an insert writes the pk taken from the remote message
        // instead of leaving the key to the database.
        if(-1 != (value = pk())){
            cv.put("pk", value);
        }
        return cv;
    }

    @Override
    public String tableName(){
        return "predefined_messages";
    }

    @Override
    protected void hydrateFromRow(Cursor c){
        int index;

        // getColumnIndex returns -1 for a column that is not in the result set, so a query that
        // selects fewer columns leaves the matching fields as they were.
        if(-1 != (index = c.getColumnIndex("pk"))){
            setPk(c.getInt(index));
        }

        if(-1 != (index = c.getColumnIndex("text"))){
            setText(c.getString(index));
        }

        if(-1 != (index = c.getColumnIndex("user_pk"))){
            setUserPk(c.getInt(index));
        }
    }

    @Override
    protected boolean instanceExistsInDatabase(){
        // Looks the row up by the current pk; for a fresh object with pk -1 this searches for pk =
        // -1.
        return findByPk(pk()) != null;
    }

    public void hydrateFromBrisaLorMessage(com.brisalor.model.PredefinedMessage message){
        String  attr;
        int     id;

        if(null != (attr = message.getText())){
            setText(attr);
        }

        // An id of -1 is treated as "no id", so pk stays -1 and SpotModel.save() takes its insert
        // branch.
        if(-1 != (id = message.getId())){
            setPk(id);
        }
    }

    protected static PredefinedMessage messageFromCursor(Cursor c){
        PredefinedMessage message = new PredefinedMessage();
        message.hydrateFromRow(c);
        return message;
    }

    public static ArrayList<PredefinedMessage> insertMessages(ArrayList<com.brisalor.model.PredefinedMessage> inMessages,
                                                              User user){
        ArrayList<PredefinedMessage> messages = new ArrayList<>();

        for(com.brisalor.model.PredefinedMessage message : inMessages){
            PredefinedMessage newMessage = new PredefinedMessage();
            newMessage.hydrateFromBrisaLorMessage(message);
            // The owner is always the given user, whatever the remote message carries.
            newMessage.setUserPk(user.pk());

            // A message whose save() fails is dropped without notice, so the result can be shorter
            // than inMessages.
            if(newMessage.save()){
                messages.add(newMessage);
            }
        }

        return messages;
    }

    public static int purgeStaleMessages(ArrayList<PredefinedMessage> foundMessages, User user){
        // The pks are formatted into the SQL text and only the user pk is bound; for messages with
        // pks 4 and 9 the clause becomes "user_pk = ? AND pk NOT IN (4,9)". Returns the number of
        // deleted rows.
        String ids          = SpotModel.formatListIds(foundMessages);
        String clauseFormat = "user_pk = ? AND pk NOT IN (%s)";
        String whereClause  = String.format(clauseFormat, ids);
        String[] args       = {"" + user.pk()};
        SQLiteDatabase databaseInstance = _writableDatabase();
        return databaseInstance.delete("predefined_messages", whereClause, args);
    }

    public static PredefinedMessage findByPk(int pk){
        PredefinedMessage message = new PredefinedMessage();
        message.setPk(pk);

        // refreshFromDatabase selects by pk; marking the result persisted makes a later save()
        // update the row instead of inserting it.
        if(message.refreshFromDatabase()){
            message._persisted = true;
        }else{
            message = null;
        }

        return message;
    }

    private static ArrayList<PredefinedMessage> messagesFromQuery(String query, String[]args){
        ArrayList<PredefinedMessage> messages = new ArrayList<>();
        SQLiteDatabase databaseInstance = _readableDatabase();

        Cursor c = databaseInstance.rawQuery(query, args);
        // On an empty result moveToFirst is false, so the caller gets an empty list, never null.
        if(c.moveToFirst()){
            PredefinedMessage message = PredefinedMessage.messageFromCursor(c);
            messages.add(message);

            while(c.moveToNext()){
                message = PredefinedMessage.messageFromCursor(c);
                messages.add(message);
            }
        }
        c.close();

        return messages;
    }

    public static ArrayList<PredefinedMessage> messagesForUser(User user){
        String query = "SELECT * FROM predefined_messages WHERE user_pk = ?;";
        String[] args = {"" + user.pk()};
        return messagesFromQuery(query, args);
    }

    /**
     * Find a predefined message which is active on a given device with a given index
     */
    public static PredefinedMessage messageForDeviceWithIndex(int devicePk, int index){
        String query = "SELECT A.*  " +
                "FROM predefined_messages as A " +
                "INNER JOIN device_pdm as B ON B.pdm_pk = A.pk " +
                "WHERE B.device_pk = ? AND B.d_index = ?";
        String[] args = {"" + devicePk, "" + index};
        ArrayList<PredefinedMessage> mesgs = messagesFromQuery(query, args);
        // If several links share the device and index, only the first row returned is used.
        return mesgs.size() > 0 ? mesgs.get(0) : null;
    }

    /**
     * Messages come back in ascending d_index order.
     */
    public static ArrayList<PredefinedMessage> messagesForDevice(Device device){
        String query = "SELECT A.*  " +
                "FROM predefined_messages as A " +
                "INNER JOIN device_pdm as B ON B.pdm_pk = A.pk " +
                "WHERE B.device_pk = ? ORDER BY B.d_index ASC";
        String[] args = {"" + device.pk()};
        return messagesFromQuery(query, args);
    }

    /**
     * Returns this user's messages that have no device_pdm link to the given device.
     */
    public static ArrayList<PredefinedMessage> messagesForUserExcludingDevice(User user, Device device){
        String query = "SELECT * FROM predefined_messages " +
                       "WHERE user_pk = ? AND pk NOT IN (" +
                            " SELECT pdm_pk FROM device_pdm WHERE device_pk = ?" +
                       ");";
        String[] args = {"" + user.pk(), "" + device.pk()};
        return messagesFromQuery(query, args);
    }

    public static ArrayList<PredefinedMessage> all(){
        String query = "SELECT * FROM predefined_messages";
        // Null args is passed because the query has no placeholders.
        return messagesFromQuery(query, null);
    }
}
