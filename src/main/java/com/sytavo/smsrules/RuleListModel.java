/*
 * Stores and reads SMS rules in the rules_list SQLite table through a DataBaseHandler, and picks
 * the rules that apply to an incoming sender. Inserts first call hasRecord, so a rule is rejected
 * when its valid_sender and pattern already exist together; updates do not repeat that check.
 * getAllRules returns every rule in one of four sort orders, while findRules filters the rows in
 * Java by sender. Each method opens its own connection from the helper rather than holding one in
 * a field.
 */
package com.sytavo.smsrules;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import com.sytavo.smsrules.RuleListTable.RuleListEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

class RuleListModel {

    /**
     * Each model builds its own helper from the context it is given, and every method takes a
     * fresh connection from it.
     */
    private final DataBaseHandler dbHelper;
    /**
     * Used only by insertRule to show the duplicate-rule toast.
     */
    private final Context ct;

    public RuleListModel(Context context)
    {
        this.ct = context;
        dbHelper = new DataBaseHandler(context);
    }

    /**
     * Adds one rule and returns its new row id, or -1 in three cases: a rule with the same
     * valid_sender and pattern already exists, SQLite's insert reports failure, or opening or
     * inserting throws. The flag only controls whether the duplicate case is shown to the user;
     * failures are printed and otherwise silent, so callers must check for -1.
     */
    public long insertRule(RuleList obj_rule,Boolean shw_duplicate_toast){

        if(!hasRecord(obj_rule.get_valid_sender(), obj_rule.get_pattern()))
        {
            // Fixed-width, zero-padded fields from year down to second make string order equal
            // time order, which lets getAllRules sort created_at as text; for example 09:05:00
            // sorts before 10:00:00 because '0' precedes '1'.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CANADA);
            Date date = new Date();

            // Create a new map of values where column names are the keys
            ContentValues values = new ContentValues();
            values.put(RuleListTable.RuleListEntry.SENDER, obj_rule.get_sender());
            // valid_sender is taken from the rule as given; the duplicate check compares this
            // column, not the raw sender.
            values.put(RuleListTable.RuleListEntry.VALID_SENDER, obj_rule.get_valid_sender());
            values.put(RuleListTable.RuleListEntry.PATTERN, obj_rule.get_pattern());
            values.put(RuleListTable.RuleListEntry.IS_VIBRATE,obj_rule.get_is_vibrate());
            values.put(RuleListTable.RuleListEntry.VIBRATE_DURATION, obj_rule.get_vibrate_duration());
            values.put(RuleListTable.RuleListEntry.IS_ALERT, obj_rule.get_is_alert());
            values.put(RuleListTable.RuleListEntry.ALERT_SOUND, obj_rule.get_alert_sound());
            values.put(RuleListTable.RuleListEntry.ALERT_DURATION, obj_rule.get_alert_duration());
            values.put(RuleListTable.RuleListEntry.CREATED_AT, dateFormat.format(date));

            long rowid = -1;

            // try-with-resources closes the database even when insert throws, and rowid then stays
            // -1.
            try(android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase()){
                rowid =  db.insert(RuleListTable.RuleListEntry.TABLE_NAME, null, values);
            }catch (Exception e){
                System.out.println(e.toString());
            }

            return rowid;
        }
        else{
            if(shw_duplicate_toast) {
                Toast.makeText(ct, "ERROR : Same Rule Already Exists", Toast.LENGTH_LONG).show();
            }
            return -1;
        }
    }

    /**
     * Returns every rule with id, sender, pattern and the vibrate and alert settings; valid_sender
     * and created_at are not read. Only the fixed clauses in this switch reach the SQL, so an
     * unknown key such as "name_asc" falls back to newest first.
     */
    public ArrayList<RuleList> getAllRules(String sort_order)
    {
        String order = "created_at DESC";

        switch (sort_order){

            case "date_desc":
                order = "created_at DESC";
                break;

            case "date_asc":
                order = "created_at ASC";
                break;

            case "sender_desc":
                order = "sender DESC";
                break;

            case "sender_asc":
                order = "sender ASC";
                break;

            default:
                order = "created_at DESC";
                break;
        }

        ArrayList<RuleList> rules_arr = new ArrayList<>();

        // The column order here fixes the cursor indexes 0 to 7 read below, and it must match the
        // argument order of the RuleList constructor.
        String selectQuery = "SELECT  "+ RuleListEntry._ID +","
                                +RuleListEntry.SENDER+","
                                +RuleListEntry.PATTERN+","
                                +RuleListEntry.IS_VIBRATE+","
                                +RuleListEntry.VIBRATE_DURATION+","
                                +RuleListEntry.IS_ALERT+","
                                +RuleListEntry.ALERT_SOUND+","
                                +RuleListEntry.ALERT_DURATION+" FROM "+ RuleListEntry.TABLE_NAME+" Order By "+order;

        @SuppressLint("Recycle") SQLiteDatabase db = dbHelper.getReadableDatabase();
        @SuppressLint("Recycle")
        Cursor cursor = db.rawQuery(selectQuery, null);
        // look options values in the Cursor
        try
        {
            // moveToFirst is false on an empty table, so an empty list is returned rather than
            // null.
            if(cursor != null && !cursor.isClosed() && cursor.moveToFirst())
            {
                do
                {
                    rules_arr.add(new RuleList(cursor.getInt(0), cursor.getString(1), cursor.getString(2)
                            , cursor.getInt(3), cursor.getInt(4)
                            , cursor.getInt(5), cursor.getString(6)
                            , cursor.getInt(7)));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
        }
        finally {
            db.close();
            try
            {
                // requireNonNull turns a null cursor into an exception that the catch below
                // prints, instead of letting it escape the method.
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

        //return rules list
        return rules_arr;
    }

    /**
     * Deletes the rule with this primary key and returns true only if a row was removed; an
     * unknown key or any exception gives false.
     */
    public Boolean removeItem(int pKey)
    {
        Boolean result = false;
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            result =  db.delete(RuleListEntry.TABLE_NAME, RuleListEntry._ID + "=? ",new String[]{Integer.toString(pKey)}) > 0;
        }catch (Exception e){
            System.out.println(e);
        }

        return result;
    }

    /**
     * True when at least one row has exactly this valid_sender and pattern. SQLite's default text
     * equality is used, so case must match, and both values are bound as arguments rather than
     * spliced into the SQL.
     */
    private boolean hasRecord(String sender, String pattern)
    {
        boolean matched = false;

        String sql = "SELECT * FROM "+RuleListEntry.TABLE_NAME+
                " WHERE "+RuleListEntry.VALID_SENDER+"=? "+
                " AND "+RuleListEntry.PATTERN+"=?";

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        @SuppressLint("Recycle")
        Cursor cursor = db.rawQuery(sql, new String[]{ sender,pattern});

        // Only whether a first row exists matters; its contents are never read.
        if(cursor != null && !cursor.isClosed() && cursor.moveToFirst())
        {
            matched = true;
        }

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

        return matched;
    }

    //rules whose sender is empty or matches the given sender
    public ArrayList<RuleList> findRules(String text)
    {
        // Every row is loaded and tested in Java, since the phone-number comparison below uses
        // PhoneNumberUtils and cannot be written in the query.
        ArrayList<RuleList> rules_arr = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selectQuery = "SELECT  "+ RuleListEntry._ID +","
                +RuleListEntry.SENDER+","
                +RuleListEntry.PATTERN+","
                +RuleListEntry.IS_VIBRATE+","
                +RuleListEntry.VIBRATE_DURATION+","
                +RuleListEntry.IS_ALERT+","
                +RuleListEntry.ALERT_SOUND+","
                +RuleListEntry.ALERT_DURATION+" FROM "+ RuleListEntry.TABLE_NAME;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // look options values in the Cursor
        if(cursor != null && !cursor.isClosed() && cursor.moveToFirst())
        {
            // The first character of the incoming sender chooses the test: a letter means a sender
            // name compared case-insensitively, so "bank" matches a stored "BANK"; anything else,
            // such as a number starting with "+" or a digit, is compared as a phone number.
            if(Character.isAlphabetic(text.charAt(0)))
            {
                do
                {
                    if (cursor.getString(1).isEmpty()
                            || cursor.getString(1).toLowerCase().contentEquals(text.toLowerCase()))
                    {
                        rules_arr.add(new RuleList(cursor.getInt(0)
                                , cursor.getString(1)
                                , cursor.getString(2)
                                , cursor.getInt(3)
                                , cursor.getInt(4)
                                , cursor.getInt(5)
                                , cursor.getString(6)
                                , cursor.getInt(7)
                        ));
                    }
                }while (cursor.moveToNext());
            }
            else
            {
                do
                {
                    // PhoneNumberUtils.compare allows formatting differences between the stored
                    // sender and the incoming address, so a number saved with spaces or dashes can
                    // still match.
                    if (cursor.getString(1).isEmpty()
                            || PhoneNumberUtils.compare(cursor.getString(1), text))
                    {
                        rules_arr.add(new RuleList(cursor.getInt(0)
                                , cursor.getString(1)
                                , cursor.getString(2)
                                , cursor.getInt(3)
                                , cursor.getInt(4)
                                , cursor.getInt(5)
                                , cursor.getString(6)
                                , cursor.getInt(7)
                        ));
                    }
                }while (cursor.moveToNext());
            }

        }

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

        db.close();

        //return rules list
        return rules_arr;
    }

    /**
     * Overwrites every editable column of the row PKey, valid_sender included. It skips the
     * duplicate check done by insertRule.
     */
    public Boolean upDateRule(int PKey,String sender, String pattern, int vibrate, int vibrate_duration
            , int alert, String alert_sound, int alert_duration)
    {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] args = new String[]{String.valueOf(PKey)};

        // New values for the rule columns
        ContentValues values = new ContentValues();
        values.put(RuleListTable.RuleListEntry.SENDER, sender);
        // valid_sender is recomputed from the new sender, so the column hasRecord compares stays
        // in step with it.
        values.put(RuleListTable.RuleListEntry.VALID_SENDER, Helper.formatToValidSender(sender));
        values.put(RuleListTable.RuleListEntry.PATTERN, pattern);
        values.put(RuleListTable.RuleListEntry.IS_VIBRATE, vibrate);
        values.put(RuleListTable.RuleListEntry.VIBRATE_DURATION, vibrate_duration);
        values.put(RuleListTable.RuleListEntry.IS_ALERT, alert);
        values.put(RuleListTable.RuleListEntry.ALERT_SOUND, alert_sound);
        values.put(RuleListTable.RuleListEntry.ALERT_DURATION, alert_duration);

        // _ID is the primary key, so at most one row changes; true means a row with that id
        // existed.
        boolean is_update = (db.update(RuleListTable.RuleListEntry.TABLE_NAME, values, RuleListEntry._ID+" = ?", args)) > 0;

        db.close();

        return is_update;
    }

}
