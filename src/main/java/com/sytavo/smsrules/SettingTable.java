/*
 * Names the settings table and its one flag column, and holds the SQL to create it with a first
 * row of id 1 and flag 1, and the SQL to drop it.
 */
package com.sytavo.smsrules;

import android.provider.BaseColumns;

class SettingTable
{
    public static final String CREATE_STATEMENT = "CREATE TABLE " + SettingEntry.TABLE_NAME +
            "("+SettingEntry._ID+" INTEGER PRIMARY KEY," +
            SettingEntry.ENABLE_RULES_PROCESSING + " BOOLEAN); " +
            "INSERT INTO "+SettingEntry.TABLE_NAME +" VALUES(1, 1)";

    public static final String DELETE_STATEMENT = "DROP TABLE IF EXISTS " + SettingEntry.TABLE_NAME;

    public SettingTable() {
    }

    public static abstract class SettingEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "settings";
        public static final String ENABLE_RULES_PROCESSING = "enable_rules_processing";

    }
}
