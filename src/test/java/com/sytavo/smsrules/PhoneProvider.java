/*
 * Stands in for the phone's SMS and contacts providers, backed by an in-memory SQLite database.
 * Queries choose the table by URI authority: SMS queries add an inbox filter, and contact queries
 * either run the caller's selection or do an exact phone_lookup match. Inserts stamp SMS rows with
 * their box type and conversation thread before storing. Updates and deletes change nothing.
 */
package com.sytavo.smsrules;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's SMS (authority "sms") or contacts ("com.android.contacts") provider, as tests feed
 * it: an in-memory table each. An SMS gets the thread of its address; inbox/sent set its type.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so nothing outlives this provider object.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, thread_id INT, address TEXT, body TEXT,"
                + " date INT, type INT, read INT)");
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                + " has_phone_number INT DEFAULT 1)");
        return true;
    }

    private static boolean isSms(Uri uri) {
        return "sms".equals(uri.getAuthority());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (isSms(uri)) {
            // Only the inbox URI filters on type 1; every other SMS URI, Sent included, matches
            // all rows through the always-true "1". A caller's selection is ANDed on, for example
            // "type=1 AND read=0".
            String where = "inbox".equals(uri.getLastPathSegment()) ? "type=1" : "1";
            return db.query("sms", projection, where + (selection == null ? "" : " AND " + selection), args,
                    null, null, order);
        }
        // A phone lookup matches data1 exactly against the URI's last segment, so "+15551111"
        // finds a contact stored as "+15551111" but not one stored as "555-1111"; the caller's
        // selection, arguments and order are ignored.
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            return db.query("contacts", projection, "data1=?", new String[]{uri.getLastPathSegment()},
                    null, null, null);
        }
        return db.query("contacts", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so that the puts below do not change the caller's ContentValues.
        values = new ContentValues(values);
        if (isSms(uri)) {
            if ("inbox".equals(uri.getLastPathSegment())) values.put("type", 1);
            if ("sent".equals(uri.getLastPathSegment())) values.put("type", 2);
            // An address already in the table reuses its thread; a new address gets the highest
            // thread plus one. The first SMS gets thread 1, and a third address after threads 1
            // and 2 gets thread 3. Addresses compare exactly, so "+15551111" and "15551111" get
            // separate threads.
            Cursor thread = db.rawQuery("SELECT thread_id FROM sms WHERE address=?",
                    new String[]{values.getAsString("address")});
            values.put("thread_id", thread.moveToFirst() ? thread.getLong(0) : 1 + db.compileStatement(
                    "SELECT ifnull(max(thread_id), 0) FROM sms").simpleQueryForLong());
            thread.close();
        }
        // Returns the URI with the new row id appended, "-1" if SQLite rejected the row.
        return Uri.withAppendedPath(uri, "" + db.insert(isSms(uri) ? "sms" : "contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // No rows are ever changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
