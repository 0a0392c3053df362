/*
 * Reads and writes the rules-processing flag kept in the settings table. getValues returns the
 * flag from the first row, and when the table is empty it inserts a row holding 1, so callers get
 * 1 by default; updateProcessing later overwrites the flag.
 */
package com.sytavo.smsrules;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;

class SettingModel {

    private final DataBaseHandler dbHelper;

    public SettingModel(Context context)
    {
        dbHelper = new DataBaseHandler(context);
    }

    /**
     * Column index 1 is enable_rules_processing because SettingTable creates _ID first; if reading
     * throws, the default 1 is returned.
     */
    public int getValues()
    {
        int processing = 1;

        String selectQuery = "SELECT * FROM "+SettingTable.SettingEntry.TABLE_NAME;

        @SuppressLint("Recycle") SQLiteDatabase db = dbHelper.getReadableDatabase();

        @SuppressLint("Recycle") Cursor cursor = db.rawQuery(selectQuery, null);

        try
        {
            if(cursor != null && !cursor.isClosed() && cursor.moveToNext()) {

                processing =  cursor.getInt(1);
            }
            else{

                // A second, writable connection adds the default row so that updateProcessing has
                // a row to change on later calls.
                SQLiteDatabase db2 = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(SettingTable.SettingEntry.ENABLE_RULES_PROCESSING, processing);
                db2.insert(SettingTable.SettingEntry.TABLE_NAME, null, values);
                db2.close();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            db.close();
            try
            {
                if(!Objects.requireNonNull(cursor).isClosed())
                {
                    cursor.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        //return processing
        return processing;
    }

    public void updateProcessing(int value)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SettingTable.SettingEntry.ENABLE_RULES_PROCESSING,value);

        // A null where clause updates every row, which is the single flag row getValues ensures;
        // on an empty table nothing changes.
        db.update(SettingTable.SettingEntry.TABLE_NAME, values, null, null);

        db.close();
    }
}
