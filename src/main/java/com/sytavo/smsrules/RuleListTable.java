/*
 * Defines the rules_list table: its column names, the SQL that creates and drops it, and an UPDATE
 * that rewrites one stored alert_sound value. RuleListModel builds all of its queries from the
 * RuleListEntry names, so a column renamed here changes every query there.
 */
package com.sytavo.smsrules;

import android.provider.BaseColumns;

final class RuleListTable
{
    /**
     * An INTEGER PRIMARY KEY column is SQLite's rowid alias, the value insert returns. SQLite does
     * not enforce the declared VARCHAR lengths, and the BOOLEAN columns hold the 0 or 1 integers
     * the model writes.
     */
    public static final String CREATE_STATEMENT = "CREATE TABLE " + RuleListEntry.TABLE_NAME +
            "("+RuleListEntry._ID+" INTEGER PRIMARY KEY," +
            RuleListEntry.SENDER + " VARCHAR(50)," +
            RuleListEntry.VALID_SENDER + " VARCHAR(20)," +
            RuleListEntry.PATTERN + " VARCHAR(100)," +
            RuleListEntry.IS_VIBRATE + " BOOLEAN," +
            RuleListEntry.VIBRATE_DURATION + " INT,"+
            RuleListEntry.IS_ALERT + " BOOLEAN,"+
            RuleListEntry.ALERT_SOUND + " VARCHAR(20),"+
            RuleListEntry.ALERT_DURATION + " INT,"+
            RuleListEntry.CREATED_AT + " DATETIME)";

    public static final String DELETE_STATEMENT = "DROP TABLE IF EXISTS " + RuleListEntry.TABLE_NAME;


    /**
     * Sets alert_sound to 'hospital' on every row whose value is 'hosptial'; rows with any other
     * sound are untouched.
     */
    public static final String UPDATE_STATEMENT = "UPDATE "+RuleListEntry.TABLE_NAME+" SET "+RuleListEntry.ALERT_SOUND+" = 'hospital' "+
            "WHERE "+RuleListEntry.ALERT_SOUND+" = 'hosptial'";
    public RuleListTable() {
    }

    /**
     * Implements BaseColumns to inherit the _ID column name that every query uses as the key.
     */
    public static abstract class RuleListEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "rules_list";
        public static final String SENDER = "sender";
        public static final String VALID_SENDER = "valid_sender";
        public static final String PATTERN = "pattern";
        public static final String IS_VIBRATE = "is_vibrate";
        public static final String VIBRATE_DURATION = "vibrate_duration";
        public static final String IS_ALERT = "is_alert";
        public static final String ALERT_SOUND = "alert_sound";
        public static final String ALERT_DURATION = "alert_duration";
        public static final String CREATED_AT = "created_at";
    }
}
