/*
 * Base class for the SQLite-backed models. Each subclass supplies a table name, column values, row
 * hydration and an existence check, and this class turns them into insert, update, refresh and
 * delete calls on the database obtained from SpotApplication's DatabaseManager. Each model tracks
 * its primary key, with -1 meaning unknown, and a _persisted flag. save() chooses between insert
 * and update from those two values and the subclass check, then sets the flag on success.
 * refreshFromDatabase copies the first matching row into the object through hydrateFromRow.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravatia.spotconnectapp.Application.SpotApplication;

import java.util.ArrayList;

public abstract class SpotModel {

    protected int     _pk = -1;
    protected boolean _persisted = false;

    /**
     * Equal means same runtime class and same pk, so two unsaved objects of one class, both with
     * pk -1, compare equal.
     */
    public boolean equals(SpotModel obj){
        boolean classesMatch  = getClass() == obj.getClass();
        boolean haveSamePk    = pk() == obj.pk();
        return classesMatch && haveSamePk;
    }

    public boolean hasValidPk(){
        return pk() != -1;
    }

    public int pk(){
        return _pk;
    }

    public void setPk(int pk){
        _pk = pk;
    }

    protected static SQLiteDatabase _writableDatabase(){
        DatabaseManager instance = SpotApplication.getDatabaseManager();
        return instance.getWritableDatabase();
    }

    protected static SQLiteDatabase _readableDatabase(){
        DatabaseManager instance = SpotApplication.getDatabaseManager();
        return instance.getReadableDatabase();
    }

    /**
     * Example: a new object with pk -1 and no row inserts. With a pk already set (say 42), no row
     * and not persisted, it inserts with that pk. Otherwise it updates, which returns false when
     * no row has the pk.
     */
    public boolean save(){
        boolean exists = instanceExistsInDatabase();
        boolean result;
        if((exists == false) && (pk() == -1)){
            result = insert();
        }else if((_persisted == false) && (exists == false)){
            result = insert();
        }else{
            result = updateDatabase();
        }

        if(result){
            _persisted = true;
        }
        return result;
    }

    protected boolean updateDatabase(){
        boolean updated = true;
        ContentValues cv = attributesForDatabase();
        int affectedRows;

        // Empty values return false without touching the database; zero affected rows means no row
        // carries this pk.
        if(cv.size() > 0){
            SQLiteDatabase databaseInstance = _writableDatabase();
            String clause = "pk = ?";
            String[] args = {"" + pk()};
            affectedRows = databaseInstance.update(tableName(), cv, clause, args);
            if(affectedRows <= 0){
                updated = false;
            }
        }else{
            updated = false;
        }

        return updated;
    }

    protected boolean insert(){
        int rowId;
        // If the row has no attributes, we don't want to insert anything
        ContentValues cv = attributesForDatabase();
        boolean hasValidPk = false;

        if(cv.size() > 0){
            SQLiteDatabase databaseInstance = _writableDatabase();
            // SQLiteDatabase.insert returns -1 on failure and the pk is then left as it was; the
            // result is whether pk is anything other than -1 afterwards.
            rowId = (int) databaseInstance.insert(tableName(), null, cv);
            if(rowId != -1){
                setPk(rowId);
            }
            hasValidPk = hasValidPk();
        }
        return hasValidPk;
    }

    protected boolean refreshFromDatabase(){
        // Subclasses can override this to look rows up by another column, as User does with
        // username.
        String query = "SELECT * FROM " + tableName() + " WHERE pk = ?;";
        String[] args = {"" + pk()};
        return refreshFromDatabase(query, args);
    }

    protected boolean refreshFromDatabase(String query, String[] args){
        boolean ret = false;
        SQLiteDatabase databaseInstance = _readableDatabase();

        Cursor c = databaseInstance.rawQuery(query, args);
        try{
            if(c.moveToFirst()){
                hydrateFromRow(c);
                ret = true;
            }
        }finally{
            c.close();
        }

        return ret;
    }

    abstract protected void hydrateFromRow(Cursor c);
    abstract protected String tableName();
    abstract protected boolean instanceExistsInDatabase();
    abstract protected ContentValues attributesForDatabase();

    /**
     * Renders pks as comma-separated text for IN clauses, e.g. pks 3, 7 and 12 give "3,7,12" and
     * an empty list gives an empty string.
     */
    public static String formatListIds(ArrayList<? extends SpotModel> objs){
        String ids = "";
        int lastIndex = objs.size() - 1;

        if(lastIndex >= 0){
            SpotModel lastObj = objs.get(lastIndex);

            for(SpotModel obj : objs){
                ids = ids + obj.pk();
                if(obj != lastObj){
                    ids = ids + ",";
                }
            }
        }

        return ids;
    }

    /**
     * Deletes by pk only; returns false when no row matched.
     */
    public boolean delete(){
        String clause = "pk = ?";
        String[] args = {"" + pk()};
        SQLiteDatabase databaseInstance = _writableDatabase();

        int affectedRows = databaseInstance.delete(tableName(), clause, args);
        return affectedRows > 0;
    }

    public boolean isPersisted(){
        return _persisted;
    }
}
