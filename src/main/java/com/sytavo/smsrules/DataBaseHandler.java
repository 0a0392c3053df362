package com.sytavo.smsrules;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, holding the rules and settings tables.
 */
class DataBaseHandler extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "sms_rules.db";
    // Version 2 renamed the alert sound 'hosptial' to 'hospital'.
    static final int DATABASE_VERSION = 2;

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RuleListTable.CREATE_STATEMENT);
        db.execSQL(SettingTable.CREATE_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL(RuleListTable.UPDATE_STATEMENT);
        }
    }
}
