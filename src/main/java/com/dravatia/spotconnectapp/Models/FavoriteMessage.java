/*
 * Stores a user's saved message texts in the favorites table, using the SpotModel hooks to turn
 * fields into column values and cursor rows back into objects. Lookups go by pk, by user and text
 * for existence, or by user for a list sorted by text ignoring case.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FavoriteMessage extends SpotModel {

    /**
     * -1 marks an unset user, which attributesForDatabase leaves out of the written columns.
     */
    private int _userPk = -1;
    private String _text;

    public void setText(String text) {
        _text = text;
    }
    public String text() {
        return _text;
    }

    public void setUserPk(int pk) {
        _userPk = pk;
    }
    public int userPk() {
        return _userPk;
    }

    /**
     * Unlike the join-table models, pk is written when set, so a save can carry an explicit key;
     * null text and a -1 user key are omitted.
     */
    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();

        String attr = text();
        if (attr != null) {
            cv.put("text", attr);
        }

        int fk = userPk();
        if (fk != -1) {
            cv.put("user_pk", fk);
        }

        fk = pk();
        if (fk != -1) {
            cv.put("pk", fk);
        }

        return cv;
    }

    @Override
    public String tableName() {
        return "favorites";
    }

    @Override
    protected void hydrateFromRow(Cursor c) {
        // pk
        int index = c.getColumnIndex("pk");
        if (index != -1) {
            setPk(c.getInt(index));
        }

        index = c.getColumnIndex("text");
        if (index != -1) {
            setText(c.getString(index));
        }

        index = c.getColumnIndex("user_pk");
        if (index != -1) {
            setUserPk(c.getInt(index));
        }

    }

    /**
     * A favorite counts as existing when the same user already has a row with identical text,
     * whatever its pk.
     */
    @Override
    protected boolean instanceExistsInDatabase() {
        String query = "SELECT * FROM " + tableName() + " WHERE user_pk = ? AND text = ?;";
        String[] args = new String[] { "" + _userPk, "" + _text };
        ArrayList<FavoriteMessage> messages = FavoriteMessage.messagesFromQuery(query, args);
        return messages.size() > 0;
    }

    /**
     * Returns an instance marked persisted when the inherited refresh finds a row with this pk, or
     * null when it does not.
     */
    public static FavoriteMessage findByPk(int pk) {
        FavoriteMessage message = new FavoriteMessage();
        message.setPk(pk);

        if (message.refreshFromDatabase()) {
            message._persisted = true;
        } else {
            message = null;
        }

        return message;
    }

    /**
     * The try/finally closes the cursor even if hydrating a row throws; no rows gives an empty
     * list.
     */
    public static ArrayList<FavoriteMessage> messagesFromQuery(String query, String[] args) {
        ArrayList<FavoriteMessage> messages = new ArrayList<FavoriteMessage>();

        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);

        try {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                FavoriteMessage message = new FavoriteMessage();
                message.hydrateFromRow(c);

                messages.add(message);
            }
        } finally {
            c.close();
        }

        return messages;
    }

    public static ArrayList<FavoriteMessage> messagesForUser(int userPk) {
        String query = "SELECT * FROM favorites WHERE user_pk = ? ORDER BY text COLLATE NOCASE";
        String[] args = new String[] { "" + userPk };
        return messagesFromQuery(query, args);
    }
}
